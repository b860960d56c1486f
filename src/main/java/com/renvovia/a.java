/*
 * Keeps the Activity passed to the constructor, plus a boolean flag that starts false.
 */
package com.renvovia;

import android.app.Activity;

public final class a {
    Activity a;
    boolean b = false;

    public a(Activity activity) {
        a = activity;
    }
}
