/*
 * Whether a camera session takes still pictures or records video; CameraController defaults to
 * PICTURE.
 */
package com.lanrovo.camerabase.options;

public enum SessionType {
    PICTURE,
    VIDEO
}
