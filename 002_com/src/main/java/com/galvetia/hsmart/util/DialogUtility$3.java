package com.galvetia.hsmart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

final class DialogUtility$3 implements Runnable {
    private final Context context;
    private final String message;

    DialogUtility$3(Context context, String message) {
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
