/*
 * Starts an AsyncTask through plain execute(args), which leaves the choice of executor to
 * AsyncTask's default.
 */
package com.google.zxing.client.android.core.common.executor;

import android.os.AsyncTask;

public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public final void execute(AsyncTask task, Object... args) {
    task.execute(args);
  }

}
