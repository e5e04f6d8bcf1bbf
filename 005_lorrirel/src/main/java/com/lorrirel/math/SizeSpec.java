/*
 * Bundles a target Size with a ScaleMode and an Alignment. MathUtils.rectScaledSpec reads the
 * three fields to scale a rect into the size and then position it. Equality needs all three to
 * match.
 */
package com.lorrirel.math;

/**
 * Type for holding a size, scaleMode and alignment.
 * Use as a struct. Private import class.
 */
public class SizeSpec {
    public final Size size;
    public final ScaleMode scaleMode;
    public final Alignment alignment;

    public SizeSpec(Size size, ScaleMode scaleMode, Alignment alignment) {
        this.size = size;
        this.scaleMode = scaleMode;
        this.alignment = alignment;
    }

    /**
     * This constructor wraps width and height in a new Size.
     */
    public SizeSpec(double width, double height, ScaleMode scaleMode, Alignment alignment) {
        this(new Size(width, height), scaleMode, alignment);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizeSpec)) {
            return false;
        }
        SizeSpec s = (SizeSpec)o;
        // The enum fields are compared by reference with !=, which is enough because each enum
        // constant has one instance.
        if (s.alignment != alignment) {
            return false;
        }
        if (s.scaleMode != scaleMode) {
            return false;
        }
        return s.size.equals(size);
    }

    @Override
    public int hashCode() {
        // The hash uses only the three fields equals checks. The enum hashes are identity based,
        // so the value is stable only within one run.
        int h = 7;
        h = h * 31 + size.hashCode();
        h = h * 19 + scaleMode.hashCode();
        h = h * 17 + alignment.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "( size=" + size + " scaleMode=" + scaleMode + " alignment=" + alignment + " )";
    }
}
