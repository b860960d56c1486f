package com.galvetia.hsmart.core.task;

import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.IResponseListener;

/**
 * Task 추상 클래스
 * <p> Task 클래스 상속 추상 클래스 </p>
 *
 * @see AbstractBaseTask
 */
public abstract class AbstractTask extends AbstractBaseTask{

	/**
	 * Built from toString() so log lines identify this task instance.
	 */
	private final String TAG = this.toString();
	
	/*
	 * 데이터 처리 후 후처리 작업을 수행한다.
	 *
	 * @param Response 응답객체
	 */
	@Override
	protected void onPostExecute(Response response) {
		// response check and after process
		if (response != null) {
			// A null response notifies no listener at all.
			notifyListener(!response.isError());
		}
	}

	/**
	 * 응답 처리
	 *
	 * @param isSuccess 데이터 처리 결과(성공여부)
	 */
	protected void notifyListener(boolean isSuccess) {
		IResponseListener listener = getResponseListener();
		Logger.d(TAG, "AbstractCommand::notifyListener => " + isSuccess + " => " + listener);
		
		if(listener != null) {
			if (isSuccess) {
				// Passes the task's stored response, not the onPostExecute argument.
				listener.onSuccess(getResponse());
			} else {
				listener.onError(getResponse());
			}
		}
		
	}

}
