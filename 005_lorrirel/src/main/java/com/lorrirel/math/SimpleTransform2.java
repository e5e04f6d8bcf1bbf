/*
 * Immutable transform holding a uniform scale, a rotation in radians and a Vector2 translation.
 * The constructor is private, so every instance comes from the with factories, which return the
 * shared IDENTITY for a no-op transform. The set methods never modify this; they return this when
 * the value is unchanged and otherwise build a new transform through with, so callers must keep
 * the returned value. toMatrix converts to an AffineMatrix2, and fromPointMapping goes the other
 * way through AffineMatrix2.
 */
package com.lorrirel.math;

import java.io.Serializable;

/**
 * Simple rotation, translation, and scale transform in 2
 * dimensional space.
 */
public class SimpleTransform2 implements Serializable {

    /**
     * Scale 1, rotation 0 and zero translation leave every point unchanged.
     */
    public final static SimpleTransform2 IDENTITY = new SimpleTransform2(1f, 0f, Vector2.ZERO);

    private final float scale;
    private final float rotation;
    private final Vector2 translation;

    private SimpleTransform2(float scale, float rotation, Vector2 translation) {
        this.scale = scale;
        this.rotation = rotation;
        this.translation = translation;
    }

    public static SimpleTransform2 with(float scale, float rotation, Vector2 translation) {
        // The checks are exact, so a scale of 0.9999999 or a tiny leftover rotation yields a new
        // instance. Because Float.compare orders -0f below 0f, a rotation of -0f is not treated as
        // zero either.
        if (Float.compare(scale, 1.0f) == 0 && translation.equals(Vector2.ZERO) &&
            (Float.compare(rotation, 0f) == 0 ||
             Float.compare(rotation + (float) Math.PI * 2, 0f) == 0 ||
             Float.compare(rotation - (float) Math.PI * 2, 0f) == 0
            )) { // Check for rotations = 0 and +/- 2 PI.
            return IDENTITY;
        }
        return new SimpleTransform2(scale, rotation, translation);
    }

    public static SimpleTransform2 with(float scale, float rotation, float translationX, float translationY) {
        return with(scale, rotation, Vector2.with(translationX, translationY));
    }

    /**
     * Create a 2-d transform that is a translation of toPoint - fromPoint.
     */
    public static SimpleTransform2 translation(Vector2 from, Vector2 to) {
        // For example, from (1, 2) and to (4, 6) gives scale 1, rotation 0 and translation (3, 4).
        return with(1f, 0f, to.getX() - from.getX(), to.getY() - from.getY());
    }

    /**
     * Create a SimpleTransform2 equivalent to the transformation that maps srcA to destA and srcB to destB.
     */
    static public SimpleTransform2 fromPointMapping(Vector2 srcA, Vector2 destA, Vector2 srcB, Vector2 destB) {
        // AffineMatrix2.fromPointMapping takes both source coordinates before both destination
        // coordinates, so the arguments are reordered here.
        return AffineMatrix2.fromPointMapping(srcA.getX(), srcA.getY(), srcB.getX(), srcB.getY(), destA.getX(), destA.getY(), destB.getX(), destB.getY()).toSimpleTransform();
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public Vector2 getTranslation() {
        return translation;
    }

    public SimpleTransform2 setScale(float scale) {
        // Float.compare treats NaN as equal to NaN and -0f as different from 0f, so the equality
        // check in equals gives the same result.
        if (Float.compare(this.scale, scale) == 0) {
            return this;
        }
        return SimpleTransform2.with(scale, rotation, translation);
    }

    public SimpleTransform2 setRotation(float rotation) {
        if (Float.compare(this.rotation, rotation) == 0) {
            return this;
        }
        return SimpleTransform2.with(scale, rotation, translation);
    }

    public SimpleTransform2 setTranslation(Vector2 translation) {
        if (this.translation.equals(translation)) {
            return this;
        }
        return SimpleTransform2.with(scale, rotation, translation);
    }

    public AffineMatrix2 toMatrix() {
        // Any transform equal to IDENTITY, not only the shared instance, gets the shared identity
        // matrix.
        if (this.equals(IDENTITY)) {
            return AffineMatrix2.IDENTITY;
        }
        return AffineMatrix2.simpleTransform(scale, rotation, translation.getX(), translation.getY());
    }

    @Override
    public String toString() {
        return "{" +
                "scale=" + scale +
                ", rotation=" + rotation +
                ", translation=" + translation +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleTransform2 that = (SimpleTransform2) o;

        if (Float.compare(that.scale, scale) != 0) return false;
        if (Float.compare(that.rotation, rotation) != 0) return false;
        return translation.equals(that.translation);

    }

    @Override
    public int hashCode() {
        // Because -0f != +0.0f is false, both zeros hash as 0. Equals tells them apart, but equal
        // objects still get equal hashes.
        int result = (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + (rotation != +0.0f ? Float.floatToIntBits(rotation) : 0);
        result = 31 * result + translation.hashCode();
        return result;
    }
}
