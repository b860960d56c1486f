package com.galvetia.hsmart.core.upload;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;

/**
 * 업로드 관련 인터페이스
 * <p> UploadCommand에 대한 인터페이스 </p>
 */
public interface IUpload {

	/**
	 * Results are written into the given Response.
	 */
	public void syncUpload(Request req, Response res) throws Exception;

	/**
	 * Takes no Response, so results are not returned through this call.
	 */
	public void asyncUpload(Request req) throws Exception;

}
