package com.galvetia.hsmart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

final class DialogUtility$4 implements Runnable {
    private final Activity activity;
    private final String message;
    private final DialogInterface.OnClickListener listener;

    DialogUtility$4(Activity activity, String message, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.message = message;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
      localBuilder.setMessage(message).setPositiveButton(DialogUtility.BUTTON_OK, listener)
          .setNegativeButton(DialogUtility.BUTTON_CANCEL, new DialogInterface.OnClickListener()
          {
            public final void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          }).create().show();
    }
}
