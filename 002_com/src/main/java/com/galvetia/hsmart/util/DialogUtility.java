package com.galvetia.hsmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtility {

	static String BUTTON_OK = "확 인";
	static String BUTTON_CANCEL = "취소";
	
	public static void alert(Context context, String msg){
		new AlertDialog.Builder(context)
		.setMessage(msg)
		.setNeutralButton(BUTTON_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	public static void alertNoneTitle(final Context context, final String message){
		((Activity)context).runOnUiThread(new DialogUtility$3(context, message));
	}
	
	public static void alertNoneTitle(final Context context, final CharSequence message){
        ((Activity)context).runOnUiThread(new DialogUtility$2(context, message));
    }
	
	public static void alertNoneTitle(final Activity context, final String message, final DialogInterface.OnClickListener listener){
		context.runOnUiThread(new DialogUtility$4(context, message, listener));
	}
}
