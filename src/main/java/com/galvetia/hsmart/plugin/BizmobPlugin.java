/*
 * Contract for plugins hosted by a WebView activity: the host hands over its Activity and WebView,
 * then forwards lifecycle calls and activity results.
 */
package com.galvetia.hsmart.plugin;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * The plugin manager calls setContext and setView right after creating a plugin.
 */
public interface BizmobPlugin {
    public void setContext(Activity ctx);
    public void setView(WebView webview);
    
    public void onPause();
    public void onResume();
    public void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent intent);
}
