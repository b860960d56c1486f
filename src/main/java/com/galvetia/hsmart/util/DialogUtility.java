/*
 * Shows simple modal AlertDialogs with a message and fixed button labels. alert builds its dialog
 * right away on the calling thread. Each alertNoneTitle overload instead wraps the same work in a
 * small Runnable and posts it with runOnUiThread, so it can be called from a background thread as
 * long as the context is an Activity.
 */
package com.galvetia.hsmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtility {

	/**
	 * Shared labels for every dialog here, so changing one changes all matching buttons at once.
	 */
	static String BUTTON_OK = "확 인";
	static String BUTTON_CANCEL = "취소";
	
	/**
	 * Must be called on the UI thread, because the dialog is built and shown immediately.
	 */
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
	
	/**
	 * The Context is cast to Activity, so any other kind of Context throws ClassCastException
	 * before anything is posted.
	 */
	public static void alertNoneTitle(final Context context, final String message){
		((Activity)context).runOnUiThread(new AlertShower(context, message));
	}
	
	public static void alertNoneTitle(final Context context, final CharSequence message){
        ((Activity)context).runOnUiThread(new CharSequenceAlertShower(context, message));
    }
	
	/**
	 * Shows a two-button confirm: the caller's listener handles the OK click, and cancel only
	 * dismisses the dialog.
	 */
	public static void alertNoneTitle(final Activity context, final String message, final DialogInterface.OnClickListener listener){
		context.runOnUiThread(new ConfirmShower(context, message, listener));
	}

	/**
	 * Holds its arguments until the UI thread runs it. It behaves like AlertShower except that it
	 * takes CharSequence text, so styled text can be shown.
	 */
	private static final class CharSequenceAlertShower implements Runnable {
	    private final Context context;
	    private final CharSequence message;

	    CharSequenceAlertShower(Context context, CharSequence message) {
	        this.context = context;
	        this.message = message;
	    }
    
	    @Override
	    public final void run() {
	        new AlertDialog.Builder(context).setMessage(message)
	            .setNeutralButton(DialogUtility.BUTTON_OK, new DialogInterface.OnClickListener() {
	                    public final void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	            .show();
	    }
	}

	private static final class AlertShower implements Runnable {
	    private final Context context;
	    private final String message;

	    AlertShower(Context context, String message) {
	        this.context = context;
	        this.message = message;
	    }
    
	    @Override
	    public final void run() {
	        new AlertDialog.Builder(context).setMessage(message)
	            .setNeutralButton(DialogUtility.BUTTON_OK, new DialogInterface.OnClickListener() {
	                    public final void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	            .show();
	    }
	}

	private static final class ConfirmShower implements Runnable {
	    private final Activity activity;
	    private final String message;
	    private final DialogInterface.OnClickListener listener;

	    ConfirmShower(Activity activity, String message, DialogInterface.OnClickListener listener) {
	        this.activity = activity;
	        this.message = message;
	        this.listener = listener;
	    }
    
	    @Override
	    public final void run() {
	      new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(DialogUtility.BUTTON_OK, listener)
	          .setNegativeButton(DialogUtility.BUTTON_CANCEL, new DialogInterface.OnClickListener()
	          {
	            public final void onClick(DialogInterface dialog, int which)
	            {
	              dialog.dismiss();
	            }
	          }).create().show();
	    }
	}
}
