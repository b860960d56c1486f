/*
 * Opens the device's first back-facing camera through the no-argument Camera.open().
 */
package com.google.zxing.client.android.core.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public final Camera open() {
    return Camera.open();
  }

}
