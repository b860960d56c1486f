/*
 * Gives callers outside this package a DefaultOpenCameraInterface through the public
 * OpenCameraInterface type.
 */
package com.google.zxing.client.android.core.camera.open;

/**
 * Hands out the package's OpenCameraInterface implementation, which is not visible outside
 * this package.
 */
public final class OpenCameraManager {

  public OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }

}
