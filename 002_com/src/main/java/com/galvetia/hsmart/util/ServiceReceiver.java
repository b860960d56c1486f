package com.galvetia.hsmart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.view.LoginActivity;

public class ServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Every call-state change, including the state reported right after listening starts,
		// opens LoginActivity. Each received broadcast adds one more listener.
		tm.listen(new PhoneStateListener() {
			@Override
			public final void onCallStateChanged(int state, String incomingNumber) {
				Logger.d("DEBUG=======================", "incomingNumber:"+incomingNumber);
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				super.onCallStateChanged(state, incomingNumber);	
			}
		},PhoneStateListener.LISTEN_CALL_STATE);
	}

}
