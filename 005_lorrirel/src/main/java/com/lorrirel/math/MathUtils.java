package com.lorrirel.math;

/**
 * Math related utilities. Some are higher level constructs around basic math and data types.
 */
public class MathUtils {
    /**
     * Utility method to scale the size to fit into target while preserving the input aspect ratio.
     *
     * @param size      size to scale to maximum that will fit within target
     * @param target    size of output rect
     * @return size scaled to fit in target.
     */
    public static Size sizeAspectFit(Size size, Size target) {
        double width = size.width;
        double height = size.height;

        // A zero size dimension makes the factor Infinity, or NaN when the target dimension is
        // also zero; no exception is thrown.
        final double fx = target.width / size.width;
        final double fy = target.height / size.height;
        // Use minimum f to preserve aspect ratio.
        if (fx < fy) {
            // Example: 200x100 into 100x100 gives fx = 0.5 and fy = 1, so the result is 100x50 and
            // fits both sides.
            width *= fx;
            height *= fx;
        } else {
            width *= fy;
            height *= fy;
        }

        return new Size(width, height);
    }

    /**
     * Utility method to scale the size to fill target while preserving the input aspect ratio.
     * The output may be larger than the target size in which case an enclosing rectangle of aspect
     * fit can be used to clip the contents.
     *
     * @param size      size to scale so that its smallest dimension fills out the target
     * @param target    size of output rect
     * @return size scaled to fill target.
     */
    public static Size sizeAspectFill(Size size, Size target) {
        double width = size.width;
        double height = size.height;

        final double fx = target.width / size.width;
        final double fy = target.height / size.height;
        // Taking the larger factor makes both sides at least as large as the target. Example:
        // 200x100 into 100x100 gives fx = 0.5 and fy = 1, so the result is 200x100 and overflows
        // the width by 100. Equal factors take the else branch with the same outcome.
        if (fx > fy) {
            width *= fx;
            height *= fx;
        } else {
            width *= fy;
            height *= fy;
        }

        return new Size(width, height);
    }

    /**
     * Return a size that is scaled to the targetWidth with the aspect ratio preserved.
     */
    public static Size sizeAspectScaleToWidth(Size size, double targetWidth) {
        // Example: 200x100 scaled to width 50 gives f = 0.25 and a result of 50x25. A zero source
        // width makes the height Infinity or NaN.
        final double f = targetWidth / size.width;
        return new Size(targetWidth, size.height * f);
    }

    /**
     * Return a size that is scaled to the targetHeight with the aspect ratio preserved.
     */
    public static Size sizeAspectScaleToHeight(Size size, double targetHeight) {
        // A zero source height makes the width Infinity or NaN.
        final double f = targetHeight / size.height;
        return new Size(size.width * f, targetHeight);
    }

    /**
     * Returns a size resulting from scaling the input rect according to the scaleMode.
     *
     * @param size      size to scale to fit into bounds rect
     * @param boundsSize dimensions of bounding rect, the outputSize will be constrained to this size according to the scaleMode.
     * @param scaleMode  rules for scaling
     *
     * @return size of resulting scaled input size.
     */
    public static Size sizeScaled(Size size, Size boundsSize, ScaleMode scaleMode) {
        // A null scaleMode throws NullPointerException from the switch. NONE and FILL return the
        // given instances themselves, and FILL ignores the aspect ratio.
        switch(scaleMode) {
            case NONE:
                return size;
            case FILL:
                return boundsSize;
            case ASPECT_FILL:
                return sizeAspectFill(size, boundsSize);
            case ASPECT_FIT:
                return sizeAspectFit(size, boundsSize);
            default:
                // Reached for any constant not listed above.
                throw new RuntimeException("invalid scaleMode=" + scaleMode + " / not implemented.");
        }
    }

    /**
     * Return a rect of the provided size and aligned with the boundsSize.
     *
     * @param rectSize size of the rect
     * @param boundsSize size of the bounding rect, used to determine the position according to the alignment
     * @param alignment dictates the position of the output rect relative to the bounds rect
     * @return aligned rect from input
     */
    public static Rect rectAligned(Size rectSize, Size boundsSize, Alignment alignment) {
        // Both origins stay 0, meaning left or top, for any alignment not matched below.
        double originX = 0d;
        double originY = 0d;

        // Horizontal placement: the top, center and bottom column is centered, and the right
        // column is flush with the right edge.
        switch (alignment) {
            case TOP:
            case CENTER:
            case BOTTOM:
                // Goes negative when the rect is wider than the bounds, as after ASPECT_FILL, so
                // the rect overhangs both sides equally. Example: width 50 in bounds 100 gives x =
                // 25.
                originX = 0.5 * (boundsSize.width - rectSize.width);
                break;
            case TOP_RIGHT:
            case RIGHT:
            case BOTTOM_RIGHT:
                originX = boundsSize.width - rectSize.width;
        }

        // Vertical placement: the top row keeps y = 0 and the bottom row gets the largest y, so y
        // grows downward.
        switch (alignment) {
            case LEFT:
            case CENTER:
            case RIGHT:
                originY = 0.5 * (boundsSize.height - rectSize.height);
                break;
            case BOTTOM_LEFT:
            case BOTTOM:
            case BOTTOM_RIGHT:
                originY = boundsSize.height - rectSize.height;
                break;
        }

        return new Rect(new Point(originX, originY), rectSize);
    }

    /**
     * Return a rect of the input dimensions scaled to the provided bounds dimensions and aligned with the bounds.
     * The method combines sizeScaled and rectAligned.
     *
     * @param rectSize size of the rect to scale and align
     * @param boundsSize size of the bounds within which the rect is scaled and aligned
     * @param scaleMode  rules for scaling rect to bounds
     * @param alignment dictates the position of the rect relative to the bounds
     * @return rect resulting from the scaling and aligning of the the inputs
     */
    public static Rect rectScaled(Size rectSize, Size boundsSize, ScaleMode scaleMode, Alignment alignment) {
        // Scaling comes first because the alignment offsets depend on the final size.
        Size scaledSize = sizeScaled(rectSize, boundsSize, scaleMode);
        return rectAligned(scaledSize, boundsSize, alignment);
    }

    public static Rect rectScaledSpec(Size rectSize, SizeSpec sizeSpec) {
        // All three spec fields are passed through unchanged.
        return rectScaled(rectSize, sizeSpec.size, sizeSpec.scaleMode, sizeSpec.alignment);
    }

    Rect rectExpandToSize(Rect rect, Size size) {
        // Half the size difference on each side keeps the center fixed. Example: width 100 to 60
        // gives insetX = 20; a larger target size gives a negative inset and grows the rect.
        double insetX = (rect.size.width - size.width) / 2;
        double insetY = (rect.size.height - size.height) / 2;
        return rectInset(rect, insetX, insetY);
    }

    /**
     * Returns a rect inset from the given rect by the inset amount.
     *
     * @param rect rect to be inset
     * @param dx   horizontal inset value. If positive, the inset rect is smaller and the origin x is updated by this
     *             amount, if negative the inset rect is larger and the origin is moved outwards to the left by the
     *             magnitude of the input value.
     * @param dy   vertical inset value. If positive, the inset rect is smaller and the origin y is updated by this
     *             amount, if negative the inset rect is larger and the origin is moved upwards by the magnitude of the
     *             input value.
     * @return new rect that is an inset version of the input
     */
    public static Rect rectInset(Rect rect, double dx, double dy) {
        // Each side moves by the inset, so width and height shrink by twice dx and dy. A large
        // inset yields a negative size, which is not clamped.
        return new Rect(rect.origin.x + dx, rect.origin.y + dy,
                rect.size.width - dx - dx, rect.size.height - dy - dy);
    }

    public static Rect rectRound(Rect rect) {
        // Origin and size are rounded separately, the origin down and the size up. Example: (0.5,
        // 0.5, 1.2, 1.2) becomes (0, 0, 2, 2).
        return new Rect(
                Math.floor(rect.origin.x),
                Math.floor(rect.origin.y),
                Math.ceil(rect.size.width),
                Math.ceil(rect.size.height));
    }

    public static Size sizeRound(Size size) {
        // Always rounds up, so 10.1 becomes 11; negative values move toward zero.
        return new Size(Math.ceil(size.width), Math.ceil(size.height));
    }

    /**
     * Returns the axis aligned bounds of the rect rotated by radians about its own center; the
     * result keeps the same center.
     */
    public static Rect boundsOfRotatedRect(Rect rect, double radians) {
        double centerX = rect.getCenterX();
        double centerY = rect.getCenterY();

        double halfSizeX = 0.5 * rect.size.width;
        double halfSizeY = 0.5 * rect.size.height;

        // Consider the rect centered on the origin. Transform 2 of the corners.
        // corners 3 and 4 will be the negative of the transformed corners 1 and 2.
        double corner_1_x = halfSizeX;
        double corner_2_x = halfSizeX;

        double corner_1_y = -halfSizeY;
        double corner_2_y = halfSizeY;

        double sin_o = Math.sin(radians);
        double cos_o = Math.cos(radians);

        // Standard 2-d rotation of each corner about the center.
        double xformed_corner_1_x = (corner_1_x * cos_o - corner_1_y * sin_o);
        double xformed_corner_1_y = (corner_1_x * sin_o + corner_1_y * cos_o);

        double xformed_corner_2_x = (corner_2_x * cos_o - corner_2_y * sin_o);
        double xformed_corner_2_y = (corner_2_x * sin_o + corner_2_y * cos_o);

        // Example: a 2x2 square at 45 degrees maps corner 1 to x = sqrt(2) and corner 2 to x = 0,
        // so the new width is 2 * sqrt(2), about 2.83. At 90 degrees a 100x50 rect becomes about
        // 50x100, up to floating point error.
        double newHalfSizeX = Math.max(Math.abs(xformed_corner_1_x), Math.abs(xformed_corner_2_x));
        double newHalfSizeY = Math.max(Math.abs(xformed_corner_1_y), Math.abs(xformed_corner_2_y));

        double newOriginX = centerX - newHalfSizeX;
        double newOriginY = centerY - newHalfSizeY;

        double newWidth = newHalfSizeX * 2;
        double newHeight = newHalfSizeY * 2;

        return new Rect(newOriginX, newOriginY, newWidth, newHeight);
    }
}
