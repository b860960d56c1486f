/*
 * Implements the exposure hook as a no-op that leaves camera parameters unchanged.
 */
package com.google.zxing.client.android.core.camera.exposure;

import android.hardware.Camera;

public final class DefaultExposureInterface implements ExposureInterface {

  @Override
  public final void setExposure(Camera.Parameters parameters, boolean lightOn) {
  }

}
