package com.galvetia.hsmart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/** BroadcastReceiver for the ACTION_NEW_OUTGOING_CALL command. */
public class MyReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Without extras there is no number to show, so the broadcast is ignored.
		if (extras == null) {
			return;
		}
		String phoneNumberStr =
				intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		Log.i("OutgoingCallBroadcastReceiver", phoneNumberStr);
		Log.i("OutgoingCallBroadcastReceiver", extras.toString());
		Toast.makeText(context, "Detect Calls sample application\nOutgoing number: " + phoneNumberStr, Toast.LENGTH_LONG).show();
		// The number goes on unchanged, so the dialed call is placed after the toast.
		setResultData(phoneNumberStr);
	}
}
