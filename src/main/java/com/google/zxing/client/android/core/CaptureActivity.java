/*
 * Runs one QR/bar code scan. onCreate keeps the callback name and puts up a SurfaceView, and
 * surfaceCreated opens and configures the camera and asks for a single preview frame.
 * onPreviewFrame hands that frame to a DecodeTask, and onDecodeDone either asks for the next frame
 * or returns the text as the activity result. Only one frame is in flight at a time, because each
 * request is one-shot. The camera field is shared by these callbacks: surfaceDestroyed releases
 * and nulls it, and the frame and decode callbacks do nothing once it is null.
 */
package com.google.zxing.client.android.core;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvetia.hsmart.core.log.Logger;
import com.google.zxing.Result;
import com.google.zxing.client.android.core.camera.exposure.DefaultExposureInterface;
import com.google.zxing.client.android.core.camera.open.OpenCameraManager;
import com.google.zxing.client.android.core.common.executor.AsyncTaskExecInterface;
import com.google.zxing.client.android.core.common.executor.HoneycombAsyncTaskExecInterface;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Shows the camera preview and decodes preview frames until a QR/bar code is found. The decoded
 * text goes back to the page that QrCodeTask started this from (action QR_BAR_CODE).
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback,
    Camera.PreviewCallback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  private final AsyncTaskExecInterface taskExec = new HoneycombAsyncTaskExecInterface();
  private Camera camera;
  private String callback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    callback = getIntent().getStringExtra("callback");

    SurfaceView surfaceView = new SurfaceView(this);
    surfaceView.getHolder().addCallback(this);
    setContentView(surfaceView);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Without a camera nothing can be scanned, so the activity ends with no result set.
    camera = new OpenCameraManager().build().open();
    if (camera == null) {
      Logger.e(TAG, "no camera");
      finish();
      return;
    }
    try {
      camera.setPreviewDisplay(holder);
    } catch (IOException e) {
      Logger.e(TAG, "setPreviewDisplay::" + e);
    }
    Camera.Parameters parameters = camera.getParameters();
    // Continuous focus is set only when the device lists it; otherwise the camera's default focus
    // mode stays.
    if (parameters.getSupportedFocusModes() != null
        && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    new DefaultExposureInterface().setExposure(parameters, false);
    camera.setParameters(parameters);
    camera.startPreview();
    // Armed after startPreview; this starts the loop of frame, decode and re-arm.
    camera.setOneShotPreviewCallback(this);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera frameCamera) {
    // A frame that arrives after surfaceDestroyed is dropped.
    if (camera == null) {
      return;
    }
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The task needs the preview width and height to read the byte array as a luminance plane.
    taskExec.execute(new DecodeTask(this, data, size.width, size.height));
  }

  void onDecodeDone(Result result) {
    // The decode may finish after the camera was released, and then nothing is done.
    if (camera == null) {
      return;
    }
    if (result == null) {
      // 못 찾으면 다음 프레임
      camera.setOneShotPreviewCallback(this);
      return;
    }
    Logger.d(TAG, "decoded::" + result.getBarcodeFormat() + "::" + result.getText());

    Intent intent = new Intent();
    intent.putExtra("action", "QR_BAR_CODE");
    // The callback name from the starting intent is handed back with the text, so the receiving
    // screen knows which page function to call.
    intent.putExtra("callback", callback);
    // 페이지에서 javascript:callback(message) 로 불리므로 문자열 리터럴로 넘긴다
    intent.putExtra("message", JSONObject.quote(result.getText()));
    setResult(RESULT_OK, intent);
    finish();
  }

}
