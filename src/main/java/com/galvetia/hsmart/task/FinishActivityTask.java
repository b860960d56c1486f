/*
 * Closes the request's source activity, asks the JVM to run garbage collection and logs the stop.
 * It returns null and stores no Response.
 */
package com.galvetia.hsmart.task;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.log.Logger;

/**
 * 현재 액티비티 종료 Task
 * 
 * 
 */
public class FinishActivityTask extends BaseTask {
	private final String tag = this.toString();

	@Override
	protected Object doInBackground(Object... params) {

		Request request = getRequest();

		Logger.d(tag, "doInBackground");
		Logger.d(tag, "srcActivity::" + request.getSrcActivity());
		request.getSrcActivity().finish();

		System.gc();
		Logger.d(tag, request.getSrcActivity() + "::stopped");

		return null;
	}
}
