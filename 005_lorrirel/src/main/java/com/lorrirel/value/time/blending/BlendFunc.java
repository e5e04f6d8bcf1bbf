package com.lorrirel.value.time.blending;

/**
 * In BlendFuncs, a ratio of 0 returns v1 and a ratio of 1 returns v2.
 */
public interface BlendFunc<V> {
    /**
     * Blend two values into one, based on the provided ratio
     * @param ratio The ratio to combine the values at
     * @param v1 The first value
     * @param v2 The value to blend towards
     * @return The blended value
     */
    V blend(double ratio, V v1, V v2);
}
