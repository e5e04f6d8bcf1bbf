/*
 * Axis-aligned rectangle kept as an origin Point and a Size in public final fields, with edges and
 * center computed from them on each call. Equality and hashing delegate to Point and Size, so two
 * rects with equal origin and size match. MathUtils builds and returns these when it scales,
 * aligns, insets or rotates rects.
 */
package com.lorrirel.math;

/**
 * Description of axis aligned rect.
 * Use as a struct. Private import class.
 */
public class Rect {
    public static final Rect ZERO = new Rect(Point.ZERO, Size.ZERO);

    public final Point origin;
    public final Size size;

    private Object mCenter;

    public Rect(Point origin, Size size) {
        this.origin = origin;
        this.size = size;
    }

    public Rect(double x, double y, double width, double height) {
        this(new Point(x, y), new Size(width, height));
    }

    public double getLeft() {
        return origin.x;
    }

    public double getTop() {
        return origin.y;
    }

    /**
     * With origin (10, 20) and size (30, 40), right is 40 and bottom is 60.
     */
    public double getRight() {
        return origin.x + size.width;
    }

    public double getBottom() {
        return origin.y + size.height;
    }

    /**
     * For the same rect the center is (10 + 15, 20 + 20) = (25, 40).
     */
    public double getCenterX() {
        return origin.x + 0.5 * size.width;
    }

    public double getCenterY() {
        return origin.y + 0.5 * size.height;
    }

    public Point getCenter() {
        return new Point(getCenterX(), getCenterY());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect)o;
        if (!r.origin.equals(origin)) {
            return false;
        }
        return r.size.equals(size);
    }

    @Override
    public int hashCode() {
        int h = 7;
        // The hash is built only from origin and size, the same two fields equals compares, so
        // equal rects hash alike.
        h = h * 17 + origin.hashCode();
        h = h * 31 + size.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "( origin=" + origin + " size=" + size + " )";
    }
}
