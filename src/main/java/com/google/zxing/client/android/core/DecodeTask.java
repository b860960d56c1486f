/*
 * Decodes one preview frame on an AsyncTask worker and reports back on the main thread.
 * doInBackground reads the frame's luminance plane and tries every format MultiFormatReader
 * supports. onPostExecute passes the Result, or null, to CaptureActivity.onDecodeDone, which
 * decides whether to ask for another frame.
 */
package com.google.zxing.client.android.core;

import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes one camera preview frame (YUV, luminance plane first) off the main thread and hands
 * the result, or null when nothing was found, back to the CaptureActivity.
 */
final class DecodeTask extends AsyncTask<Object, Object, Result> {

  private final CaptureActivity activity;
  private final byte[] data;
  private final int width;
  private final int height;

  DecodeTask(CaptureActivity activity, byte[] data, int width, int height) {
    this.activity = activity;
    this.data = data;
    this.width = width;
    this.height = height;
  }

  @Override
  protected Result doInBackground(Object... args) {
    PlanarYUVLuminanceSource source =
        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    try {
      return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // Any ReaderException, not only a missing code, counts as no code in this frame.
      return null;
    }
  }

  @Override
  protected void onPostExecute(Result result) {
    activity.onDecodeDone(result);
  }

}
