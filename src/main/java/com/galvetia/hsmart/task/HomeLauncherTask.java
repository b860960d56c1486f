/*
 * Brings the home activity to the front from the requesting activity, using the class the
 * application returns for Smart2ProcessController.HOME_ACTIVITY. It returns null and sets no
 * response.
 */
package com.galvetia.hsmart.task;

import android.content.Intent;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.util.RUtil;

public class HomeLauncherTask extends BaseTask {

	private final String logTag = this.toString();

	@Override
	protected Object doInBackground(Object... params) {

		Logger.d(logTag, "doInBackground");

		Request request = this.getRequest();
		Smart2ProcessController controller = (Smart2ProcessController) request.getSrcActivity().getApplication();

		@SuppressWarnings("rawtypes")
		Class homeActClass = controller.getActivityClass(Smart2ProcessController.HOME_ACTIVITY);
		Intent intent = new Intent(request.getSrcActivity(), homeActClass);

		// Together, CLEAR_TOP and SINGLE_TOP finish the activities above an existing home instance
		// and reuse that instance instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Both calls run on the UI thread, and the transition override comes right after
		// startActivity so that it applies to this switch.
		request.getSrcActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				request.getSrcActivity().startActivity(intent);
				request.getSrcActivity().overridePendingTransition(
						RUtil.getR(request.getSrcActivity(), "anim",
								"zoom_enter"),
						RUtil.getR(request.getSrcActivity(), "anim",
								"zoom_exit")
				);
			}
		});
		
		return null;
	}
}
