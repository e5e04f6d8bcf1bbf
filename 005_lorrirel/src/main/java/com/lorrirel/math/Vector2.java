/*
 * Holds an immutable float x, y pair built only through with. It compares by value, and equals and
 * hashCode agree on NaN and signed zero.
 */
package com.lorrirel.math;

import java.io.Serializable;

/**
 * Immutable 2-d float vector.
 */
public class Vector2 implements Serializable {

    public final static Vector2 ZERO = new Vector2(0f, 0f);

    private final float x;
    private final float y;

    private Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2 with(float x, float y) {
        return new Vector2(x, y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain Vector2.
        if (o == null || getClass() != o.getClass()) return false;

        Vector2 that = (Vector2) o;

        // Float.compare, as in SimpleTransform2.
        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // floatToIntBits agrees with Float.compare: all NaNs share one bit pattern and 0f differs
        // from -0f, so equal vectors always hash alike.
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
