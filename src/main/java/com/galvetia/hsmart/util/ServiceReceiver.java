/*
 * Ties call-state changes to LoginActivity through one PhoneStateListener held across broadcasts,
 * so each broadcast swaps in a fresh registration.
 */
package com.galvetia.hsmart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.view.LoginActivity;

public class ServiceReceiver extends BroadcastReceiver {
	/**
	 * Static so it outlives the receiver instance and the next onReceive can find the listener to
	 * unregister.
	 */
	private static PhoneStateListener listener;

	@Override
	public void onReceive(final Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Every call-state change, including the state reported right after listening starts,
		// opens LoginActivity. Each received broadcast replaces the listener of the one before.
		if (listener != null) {
			// Without LISTEN_NONE the old listener keeps firing, so each change would open
			// LoginActivity once per broadcast received.
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		listener = new PhoneStateListener() {
			@Override
			public final void onCallStateChanged(int state, String incomingNumber) {
				Logger.d("DEBUG=======================", "incomingNumber:"+incomingNumber);
				Intent i = new Intent(context, LoginActivity.class);
				// NEW_TASK is required because context here is not an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				super.onCallStateChanged(state, incomingNumber);	
			}
		};
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

}
