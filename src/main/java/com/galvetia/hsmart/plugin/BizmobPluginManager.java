/*
 * Keeps one plugin instance per class name for a WebView screen and drives the screen's shared
 * progress dialog. Plugins are loaded by fully qualified class name, created through their
 * no-argument constructor, cached under that name, and handed the activity and WebView. The dialog
 * methods cast the activity to BaseActivity and keep its dlg field in step: setMessageDlg creates
 * or updates the dialog, and dismissDlg removes every progress dialog id and clears dlg. Dialog
 * work is posted to the UI thread, while the null checks run on the calling thread.
 */
package com.galvetia.hsmart.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.view.AbstractActivity;
import com.galvetia.hsmart.core.view.BaseActivity;

import java.util.HashMap;

public class BizmobPluginManager {

    /**
     * Must be a BaseActivity for setMessageDlg and dismissDlg, which cast it.
     */
    private Activity ctx;
    private WebView webview;
    /**
     * Cache keyed by the exact class name string passed to addPlugin.
     */
    private HashMap<String, BizmobPlugin> plugins = new HashMap<String, BizmobPlugin>();

    public BizmobPluginManager(Activity ctx, WebView webview) {
        this.ctx = ctx;
        this.webview = webview;
    }

    // adding
    public BizmobPlugin addPlugin(String plugin) {
        // A class name that cannot be loaded prints an error and returns null instead of throwing.
        try {
            Class<?> c = getClassByName(plugin);
            return this.addPlugin(plugin, c);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();

            System.out.println("Error adding plugin " + plugin + ".");

            return null;
        }
    }

    private Class<?> getClassByName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    private BizmobPlugin addPlugin(String plugin, Class<?> c) {
        // A name already cached returns the existing instance, so repeated adds never create a
        // second one.
        if(this.plugins.containsKey(plugin))
            return this.getPlugin(plugin);

        try {
            // Needs an accessible no-argument constructor. A class that is not a BizmobPlugin
            // fails the cast and, like any other failure here, yields null.
            BizmobPlugin pluginInstance = (BizmobPlugin)c.newInstance();

            this.plugins.put(plugin, pluginInstance);

            pluginInstance.setContext(ctx);
            pluginInstance.setView(webview);

            return pluginInstance;
        } catch (Exception e) {
            e.printStackTrace();

            System.out.println("Error adding plugin " + plugin + ".");

            return null;
        }
    }

    // get a plugin
    public BizmobPlugin getPlugin(String className) {
        return this.plugins.get(className);
    }

    public void setMessageDlg(final String message, final boolean cancelable) {

        Logger.d("BizmobPluginManager", "setMessageDlg ------------------->");
        final Activity activity = this.ctx;
        // No dialog yet: show the default progress dialog (the cancelable id when asked), then
        // copy it into dlg so later calls take the update branch.
        if (((BaseActivity) activity).getDlg() == null) {  // show
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showDialog(cancelable ? AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE : AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
                    ProgressDialog dlg = ((BaseActivity) activity).getDlg();
                    if (dlg != null) {
                        dlg.setMessage(message);
                        dlg.show();
                    }
                    ((BaseActivity) activity).dlg = dlg;
                    Logger.d("BizmobPluginManager", "set New MessageDlg -------------------> "
                            + ((BaseActivity) activity).getDlg() + "  " + dlg);
                }
            });
        } else { // update
            // A dialog already exists, so only its message is replaced and it is shown again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("BizmobPluginManager", "set MessageDlg -------------------> "
                            + ((BaseActivity) activity).getDlg());
                    if (((BaseActivity) activity).getDlg() != null) {
                        ((BaseActivity) activity).getDlg().setMessage(message);
                        ((BaseActivity) activity).getDlg().show();
                    }
                }
            });
        }
    }

    public void dismissDlg() {
        final BaseActivity activity = (BaseActivity) this.ctx;
        try {
            Logger.d("BizmobPluginManager", "dismissDlg ------------------->" + 2);
            // Blocks the calling thread for 200 ms before checking dlg; if no dialog was set,
            // nothing is removed.
            Thread.sleep(200);
            if (activity.dlg == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes every progress dialog id, whichever of them was shown, then clears
                    // dlg so the next setMessageDlg creates a new dialog.
                    activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT);
                    activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_DEFAULT_CANCELABLE);
                    activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR);
                    activity.removeDialog(AbstractActivity.DIALOG_ID_PROGRESS_BAR_CANCELABLE);
                    activity.dlg = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before the posted removal may have happened, so the logged dlg can still be the old
        // dialog.
        Logger.d("BizmobPluginManager", "dismissDlg ------------------->" + activity.dlg);

    }

}
