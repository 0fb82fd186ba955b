// Stand-in for the zxing Android client's camera settings (com.google.zxing.client.android.camera):
// no build of it is served. The stand-in has no camera, so there is nothing to configure; the
// app only declares a field of this type.
package com.google.zxing.client.android.camera;

/**
 * Camera settings of the capture screen.
 */
public final class CameraConfigurationManager {
}
