/*
 * Starts tasks on AsyncTask's shared thread pool through executeOnExecutor, an API 11 call, so
 * several tasks may run at once.
 */
package com.google.zxing.client.android.core.common.executor;

import android.os.AsyncTask;

public final class HoneycombAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public final void execute(AsyncTask task, Object... args) {
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
  }

}
