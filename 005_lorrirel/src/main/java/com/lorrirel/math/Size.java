/*
 * Width and height held in final double fields, with equality and hashing defined on the exact bit
 * patterns of the two values. Sizes are the dimensions MathUtils scales and that Rect and SizeSpec
 * hold.
 */
package com.lorrirel.math;

/**
 * Description of size of axis aligned rect.
 * Use as a struct. Private import class.
 */
public class Size {
    public final static Size ZERO = new Size(0, 0);

    public final double width;
    public final double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size s = (Size)o;
        // Comparing bits rather than using == makes NaN equal to NaN, and makes 0.0 differ from
        // -0.0.
        return
                Double.doubleToLongBits(width) == Double.doubleToLongBits(s.width) &&
                Double.doubleToLongBits(height) == Double.doubleToLongBits(s.height);
    }

    @Override public int hashCode() {
        long bitsWidth = Double.doubleToLongBits(width);
        long bitsHeight = Double.doubleToLongBits(height);
        int h = 7;
        // Folding the high 32 bits of each double into the low 32 uses the same bits that equals
        // compares, so equal sizes hash alike.
        h = h * 17 + (int)(bitsWidth ^ (bitsWidth >>> 32));
        h = h * 31 + (int)(bitsHeight ^ (bitsHeight >>> 32));
        return h;
    }

    @Override
    public String toString() {
        return "( width=" + width + " height=" + height + " )";
    }
}
