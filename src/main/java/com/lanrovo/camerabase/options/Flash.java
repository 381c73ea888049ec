package com.lanrovo.camerabase.options;

/**
 * Flash modes. The string values are those of Camera.Parameters.FLASH_MODE_*.
 */
public enum Flash {
    OFF("off"),
    ON("on"),
    AUTO("auto"),
    TORCH("torch");

    private final String value;

    Flash(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    /**
     * Returns null for a string that names no mode.
     */
    public static Flash fromValue(String value) {
        for (Flash flash : values()) {
            if (flash.value.equals(value)) {
                return flash;
            }
        }
        return null;
    }
}
