/*
 * Turns an integer slider factor into the value each effect uses, with simple linear maps; the
 * factor's range is not checked. Example for saturation: 0 gives 0.5 and 100 gives 1.5.
 */
package com.cydelor.advanceditor.photoedit.enhance;

/**
 * Utility class that calculates the actual effect value
 */

public class EnhanceValueUtil {

    public static float toBrightness(int factor) {
        // Example: 0 gives -0.5, 50 gives 0.5 and 100 gives 1.5.
        return factor / 50f - 0.5f;
    }

    public static float toContrast(int factor) {
        return factor / 50f;
    }

    public static float toSaturation(int factor) {
        return 0.5f + factor / 100f * 1f;
    }

    public static float toVignette(int factor) {
        return factor / 100f;
    }

    // Inverts the factor and maps it piecewise onto 2000-6600 and 6600-40000
    public static float toTemperature(int factor) {
        // A higher factor gives a lower temperature: 0 gives 40000, 50 gives 6600 and 100 gives
        // 2000.
        factor = 100-factor;
        float temperature;
        if (factor > 50) {
            factor -= 50;
            temperature = 6600f + factor / 50f * 33400f;
        } else {
            temperature = 2000f + factor / 50f * 4600f;
        }
        return temperature;
    }

    public static float toSharpen(int factor) {
        // Example: 0 gives 0 and 100 gives 2.
        return 0.0f + factor / 100f * 2f;
    }

    public static float toFade(int factor) {
        return factor / 100f;
    }

}
