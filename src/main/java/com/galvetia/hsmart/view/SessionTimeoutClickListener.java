/*
 * Handles the confirm click of a session-timeout dialog: it dismisses the dialog and, only when
 * the response data mentions ERR000, sends MainActivity back to the controller's start activity
 * with a Logout extra.
 */
package com.galvetia.hsmart.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvetia.hsmart.controller.Smart2ProcessController;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;

final class SessionTimeoutClickListener implements DialogInterface.OnClickListener
{
	
private final Response response;
final MainActivity mainActivity;

	SessionTimeoutClickListener(MainActivity mainActivity, Response response)
	{
		this.mainActivity = mainActivity;
		this.response = response;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (response.getData().toString().contains("ERR000"))
		{
				mainActivity.runOnUiThread(new Runnable()
				{

					@Override
					public final void run()
					{
						Intent intent = new Intent(mainActivity, mainActivity.getController().getActivityClass(Smart2ProcessController.START_ACTIVITY));
						intent.putExtra("Logout", true);
						Logger.d(mainActivity.TAG, "Session Time out Logout");
						// CLEAR_TOP with SINGLE_TOP reuses an instance of the start activity
						// already in the stack and delivers the intent to its onNewIntent, where
						// LoginActivity clears the password and the download flag.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mainActivity.startActivity(intent);
					}
				});
		}
	}
}
