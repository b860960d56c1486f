/*
 * Declares a single method that opens a Camera and returns it.
 */
package com.google.zxing.client.android.core.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();

}
