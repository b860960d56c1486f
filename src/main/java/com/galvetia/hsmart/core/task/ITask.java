package com.galvetia.hsmart.core.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.view.IResponseListener;

/**
 * Task 인터페이스
 */
public interface ITask {

	/**
	 * 요청객체를 반환한다.
	 *
	 * @return  요청객체
	 */
	public Request getRequest();
	/**
	 * 요청객체를 설정한다.
	 *
	 * @param request 요청객체
	 */
	public void setRequest(Request request);

	/**
	 * 응답객체를 반환한다.
	 *
	 * @return 응답객체
	 */
	public Response getResponse();
	/**
	 * 응답객체를 설정한다.
	 *
	 * @param response  응답객체
	 */
	public void setResponse(Response response);

	/**
	 * 응답리스너를 반환한다.
	 *
	 * @return 응답리스너
	 */
	public IResponseListener getResponseListener();
	/**
	 * 응답리스너를 설정한다.
	 *
	 * @param listener 응답리스너
	 */
	public void setResponseListener(IResponseListener listener);

	/**
	 * 종료 설정
	 *
	 * @param bTerminated 종료 여부
	 */
	public void setTerminated(boolean bTerminated);
	/**
	 * 종료 조회
	 *
	 * @return 종료 여부(true/false)
	 */
	public boolean isTerminated();

}
