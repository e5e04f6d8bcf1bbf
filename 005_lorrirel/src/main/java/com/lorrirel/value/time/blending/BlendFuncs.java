/*
 * Blends primitive numbers as (1 - ratio) * v1 + ratio * v2, so ratio 0 gives v1 and ratio 1 gives
 * v2.
 */
package com.lorrirel.value.time.blending;

public class BlendFuncs {
    public static float blend(double ratio, float v1, float v2) {
        return (float)((1.0 - ratio) * v1 + ratio * v2);
    }

    public static double blend(double ratio, double v1, double v2) {
        return ((1.0 - ratio) * v1 + ratio * v2);
    }

    public static int blend(double ratio, int v1, int v2) {
        // Rounds to the nearest integer: ratio 0.5 between 1 and 2 gives 1.5, which rounds to 2.
        return (int) Math.round((1.0 - ratio) * v1 + ratio * v2);
    }

    public static long blend(double ratio, long v1, long v2) {
        return Math.round((1.0 - ratio) * v1 + ratio * v2);
    }
}
