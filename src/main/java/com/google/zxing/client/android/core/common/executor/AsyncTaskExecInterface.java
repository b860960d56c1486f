/*
 * Declares how an AsyncTask is started with its arguments, so implementations can choose the
 * executor.
 */
package com.google.zxing.client.android.core.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  void execute(AsyncTask task, Object... args);

}
