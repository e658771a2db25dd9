/*
 * Rounds a float to the nearest int, with ties going toward positive infinity.
 */
package math;

public class PixelUtil {
    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
