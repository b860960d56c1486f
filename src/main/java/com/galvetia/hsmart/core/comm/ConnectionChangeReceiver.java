/*
 * Handles a broadcast by logging the intent and its extras, then asks the system connectivity
 * service for the active network and for the mobile network. It shows a short toast naming the
 * type of each one that is present, and keeps nothing between broadcasts.
 */
package com.galvetia.hsmart.core.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.galvetia.hsmart.core.log.Logger;

/*
 * 이 클래스는 Connection Change 이벤트를 받는 클래스이다. 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Log tag taken once from this object's toString when the receiver is constructed.
	 */
	private final String			logTag = toString();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(logTag, "intent::"+intent);
		Bundle bundle = intent.getExtras();
		Logger.d(logTag, "bundle::"+bundle);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(ni != null){
			Toast.makeText(context, "Active Network Type : " +
					ni.getTypeName(), Toast.LENGTH_SHORT).show();
		}
		if(mobNetInfo != null){
			Toast.makeText(context, "Mobile Network Type : " +
					mobNetInfo.getTypeName(), Toast.LENGTH_SHORT).show();
		}
	}

	
}
