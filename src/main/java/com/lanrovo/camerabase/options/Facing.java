package com.lanrovo.camerabase.options;

/**
 * Camera facing. The values are those of Camera.CameraInfo.facing.
 */
public enum Facing {
    BACK(0),
    FRONT(1);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns null for a value that is no facing.
     */
    public static Facing fromValue(int value) {
        for (Facing facing : values()) {
            if (facing.value == value) {
                return facing;
            }
        }
        return null;
    }
}
