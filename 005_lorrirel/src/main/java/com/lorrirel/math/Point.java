package com.lorrirel.math;

/**
 * Description of a point in 2-d space.
 * Use as a struct. Private import class.
 */
public class Point {
    public final static Point ZERO = new Point(0, 0);

    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point)o;
        // Bit comparison like Size, so equal points hash alike.
        return
                Double.doubleToLongBits(x) == Double.doubleToLongBits(p.x) &&
                Double.doubleToLongBits(y) == Double.doubleToLongBits(p.y);
    }

    @Override public int hashCode() {
        long bitsX = Double.doubleToLongBits(x);
        long bitsY = Double.doubleToLongBits(y);
        int h = 7;
        h = h * 17 + (int)(bitsX ^ (bitsX >>> 32));
        h = h * 31 + (int)(bitsY ^ (bitsY >>> 32));
        return h;
    }

    @Override
    public String toString() {
        return "( x=" + x + " y=" + y + " )";
    }
}
