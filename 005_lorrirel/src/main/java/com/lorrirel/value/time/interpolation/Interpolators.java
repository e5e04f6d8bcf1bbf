/*
 * Static factories for the interpolators: hold and nearest need no blend function, while linear
 * and cosine take a BlendFunc and a repeatBounds flag, and the typed variants pass the matching
 * BlendFuncs overload.
 */
package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.blending.BlendFunc;
import com.lorrirel.value.time.blending.BlendFuncs;

public class Interpolators {
    
    public static <V> Hold<V> hold() {
        return new Hold<>();
    }

    public static <V> Nearest<V> nearest() {
        return new Nearest<>();
    }

    public static <V> Linear<V> linear(BlendFunc<V> blend, boolean repeatBounds) {
        return new Linear<>(blend, repeatBounds);
    }

    public static Linear<Float> linearFloat(boolean repeatBounds) {
        // The Linear<Float> return type selects the float overload of BlendFuncs::blend, so Float
        // values are unboxed for the call, and a null sample value throws a NullPointerException.
        return Interpolators.linear(BlendFuncs::blend, repeatBounds);
    }

    public static Linear<Double> linearDouble(boolean repeatBounds) {
        return Interpolators.linear(BlendFuncs::blend, repeatBounds);
    }

    public static Linear<Integer> linearInt(boolean repeatBounds) {
        // The int overload rounds each blended value, so a result is never fractional.
        return Interpolators.linear(BlendFuncs::blend, repeatBounds);
    }

    public static Linear<Long> linearLong(boolean repeatBounds) {
        return Interpolators.linear(BlendFuncs::blend, repeatBounds);
    }


    public static <V> Cosine<V> cosine(BlendFunc<V> blend, boolean repeatBounds) {
        return new Cosine<>(blend, repeatBounds);
    }

    public static Cosine<Float> cosineFloat(boolean repeatBounds) {
        return Interpolators.cosine(BlendFuncs::blend, repeatBounds);
    }

    public static Cosine<Double> cosineDouble(boolean repeatBounds) {
        return Interpolators.cosine(BlendFuncs::blend, repeatBounds);
    }

    /**
     * Same rounding as linearInt, applied after the cosine easing of the ratio.
     */
    public static Cosine<Integer> cosineInt(boolean repeatBounds) {
        return Interpolators.cosine(BlendFuncs::blend, repeatBounds);
    }

    public static Cosine<Long> cosineLong(boolean repeatBounds) {
        return Interpolators.cosine(BlendFuncs::blend, repeatBounds);
    }
}
