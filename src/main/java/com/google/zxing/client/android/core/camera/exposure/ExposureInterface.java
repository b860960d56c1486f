/*
 * Declares one hook that adjusts camera parameters depending on whether the light is on.
 */
package com.google.zxing.client.android.core.camera.exposure;

import android.hardware.Camera;

public interface ExposureInterface {

  void setExposure(Camera.Parameters parameters, boolean lightOn);

}
