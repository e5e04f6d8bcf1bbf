package com.lorrirel.math;

import java.io.Serializable;

/**
 * Immutable 2x3 affine matrix mapping (x, y) to (m00 x + m01 y + m02, m10 x + m11 y + m12).
 */
public class AffineMatrix2 implements Serializable {

    public final static AffineMatrix2 IDENTITY = new AffineMatrix2(1f, 0f, 0f, 0f, 1f, 0f);

    private final float m00, m01, m02;
    private final float m10, m11, m12;

    private AffineMatrix2(float m00, float m01, float m02, float m10, float m11, float m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    /**
     * Scale and rotation (radians, counter-clockwise for y up) about the origin, then translation.
     */
    public static AffineMatrix2 simpleTransform(float scale, float rotation, float tx, float ty) {
        float cos = (float) (scale * Math.cos(rotation));
        float sin = (float) (scale * Math.sin(rotation));
        return new AffineMatrix2(cos, -sin, tx, sin, cos, ty);
    }

    /**
     * The similarity (scale, rotation and translation) that maps srcA to dstA and srcB to dstB.
     * Equal source points give a matrix of NaN or Infinity.
     */
    public static AffineMatrix2 fromPointMapping(float srcAx, float srcAy, float srcBx, float srcBy,
                                                 float dstAx, float dstAy, float dstBx, float dstBy) {
        // As complex numbers: dst = a * src + t, so a = (dstB - dstA) / (srcB - srcA).
        double sx = srcBx - srcAx;
        double sy = srcBy - srcAy;
        double dx = dstBx - dstAx;
        double dy = dstBy - dstAy;
        double len2 = sx * sx + sy * sy;
        double ar = (dx * sx + dy * sy) / len2;
        double ai = (dy * sx - dx * sy) / len2;
        double tx = dstAx - (ar * srcAx - ai * srcAy);
        double ty = dstAy - (ai * srcAx + ar * srcAy);
        return new AffineMatrix2((float) ar, (float) -ai, (float) tx, (float) ai, (float) ar, (float) ty);
    }

    /**
     * Splits a similarity matrix into scale, rotation and translation.
     */
    public SimpleTransform2 toSimpleTransform() {
        float scale = (float) Math.hypot(m00, m10);
        float rotation = (float) Math.atan2(m10, m00);
        return SimpleTransform2.with(scale, rotation, m02, m12);
    }

    @Override
    public String toString() {
        return "[" + m00 + " " + m01 + " " + m02 + "; " + m10 + " " + m11 + " " + m12 + "]";
    }
}
