/*
 * Declares download operations: a synchronous download that fills a given response, an overload
 * taking a file-move flag, and an asynchronous download given only the request.
 */
package com.galvetia.hsmart.core.download;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;

/**
 * 다운로드 관련 인터페이스
 * <p> DownloadCommand에 대한 인터페이스 </p>
 */
public interface IDownload {

	public void syncDownload(Request req, Response res) throws Exception;

	public void syncDownload(Request req, Response res, boolean bFileMove) throws Exception;

	public void asyncDownload(Request req) throws Exception;

}
