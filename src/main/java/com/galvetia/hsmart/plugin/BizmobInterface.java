/*
 * Writes debug entries to the Android log when its methods are called: print tags them with the
 * class's simple name behind a dashed prefix, while hello and helloWithParam use the tag TEST.
 */
package com.galvetia.hsmart.plugin;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class BizmobInterface {
    private Context context;
    private WebView webView;

    public BizmobInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void print(String msg) {
        Log.d(BizmobInterface.class.getSimpleName(), "-----------------------------------" + msg);
    }

    public void hello() {
    	Log.d("TEST", "Hello~ called funtion by JavaScipt");
    }

    public void helloWithParam(String arg) {
    	Log.d("TEST", "Hello~ called funtion by JavaScipt arg:" + arg);
    }

}
