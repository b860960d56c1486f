/*
 * Base for the app's background tasks: it holds the Request, Response, IResponseListener and
 * BaseProcessController that callers set before execute, plus a terminated flag. Subclasses do
 * their work in doInBackground and return a Response. The final onPostExecute(Object) casts that
 * result and forwards it to the abstract onPostExecute(Response) on the UI thread.
 */
package com.galvetia.hsmart.core.task;

import android.os.AsyncTask;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.controller.BaseProcessController;
import com.galvetia.hsmart.core.view.IResponseListener;

/**
 * Task 기반 클래스
 * <p> 요청/응답/리스너를 가지는 AsyncTask. 결과는 onPostExecute(Response)로 넘긴다. </p>
 */
public abstract class AbstractBaseTask extends AsyncTask<Object, Object, Object> implements ITask {

	private Request request;
	private Response response;
	private IResponseListener listener;
	private BaseProcessController controller;
	private boolean terminated = false;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public IResponseListener getResponseListener() {
		return listener;
	}

	public void setResponseListener(IResponseListener listener) {
		this.listener = listener;
	}

	public void setTerminated(boolean bTerminated) {
		this.terminated = bTerminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public BaseProcessController getController() {
		return controller;
	}

	public void setController(BaseProcessController controller) {
		this.controller = controller;
	}

	/*
	 * doInBackground의 결과(Response)를 onPostExecute(Response)로 넘긴다.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// The cast assumes doInBackground returned a Response or null; any other type throws
		// ClassCastException here. A null result, which AppUpdateManager and AuthTask return on
		// some paths, is passed on as null.
		onPostExecute((Response) result);
	}

	protected abstract void onPostExecute(Response response);
}
