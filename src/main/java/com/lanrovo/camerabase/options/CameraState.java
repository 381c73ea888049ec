/*
 * The steps a camera controller moves through, from idle or stopped preview to focusing and
 * capture.
 */
package com.lanrovo.camerabase.options;

public enum CameraState {
    STATE_IDLE,
    STATE_PREVIEW_STOPPED,
    STATE_FOCUSING,
    STATE_FOCUSED,
    STATE_CAPTURE_AFTER_FOCUSED,
    STATE_SNAPSHOT_IN_PROGRESS
}
