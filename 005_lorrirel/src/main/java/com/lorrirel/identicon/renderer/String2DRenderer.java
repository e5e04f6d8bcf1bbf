package com.lorrirel.identicon.renderer;

/**
 * Renders a simple identicon with the size of {@link #mWidth} and {@link #mHeight} rendered
 * as {@link String} instance.
 */
@SuppressWarnings("WeakerAccess")
public class String2DRenderer extends BaseRenderer<Object, String>
{
    private final int mNumBitsPerRow;
    private final int mWidth;
    private final int mHeight;
    private static final String SHADES = ".-=#@";


    protected String2DRenderer(int numBits, int width, int height)
    {
        // One palette, one style, and no run-length limit.
        super(numBits, 1, 1, 0);

        // Must match the row stride with() used to compute numBits; the constructor does not check
        // it.
        mNumBitsPerRow = (width / 2) + 1;
        mWidth = width;
        mHeight =  height;
    }

    /**
     * Creates a new {@link String2DRenderer} instance and with the same {@code width} and
     * {@code height}.
     *
     * @param size both width and height
     * @return a new {@link String2DRenderer} instance
     */
    public static String2DRenderer with(int size)
    {
        return with(size, size);
    }


    /**
     * Creates a new {@link String2DRenderer} instance and for the given {@code width} and
     * {@code height}.
     *
     * @param width width of the identicon
     * @param height height of the identicon
     * @return a new {@link String2DRenderer} instance
     */
    public static String2DRenderer with(int width, int height)
    {
        // Odd sizes put a bit on every even coordinate, including both edges, so odd coordinates
        // always have a neighbouring bit at +1. For example, width 5 uses bit columns 0..2.
        if (width < 1 || (width & 0x01) == 0)
            throw new IllegalArgumentException("width must be odd and > 0");

        if (height < 1 || (height & 0x01) == 0)
            throw new IllegalArgumentException("height must be odd and > 0");

        int numBitsPerRow = (width / 2) + 1;
        int numBitsPerCol = (height / 2) + 1;

        // For example, 5 by 5 gives 3 * 3 = 9 bits.
        int numBits = numBitsPerCol * numBitsPerRow;
        return new String2DRenderer(numBits, width, height);
    }


    @Override
    protected String render(final boolean[] bits, int palette, int style, final Object params)
    {
        // One extra character per row is reserved for the newline.
        StringBuilder s = new StringBuilder(mHeight * (1 + mWidth));

        for (int y = 0; y < mHeight; ++y)
        {
            for (int x = 0; x < mWidth; ++x)
            {
                int bitX = x / 2;
                int bitY = y / 2;

                boolean bit00 = bits[bitX + (bitY * mNumBitsPerRow)]; // x:0 y:0
                float value00 = bit00 ? 1 : 0;

                // Even coordinates sit on a bit; odd ones lie between two bits and average them.
                boolean exactX = (x & 0x01) == 0;
                boolean exactY = (y & 0x01) == 0;

                float value;
                if (exactX)
                {
                    if (exactY)
                    {
                        value = value00; // only (x:0 y:0) is used within this 2x2 field
                    }
                    else
                    {
                        boolean bit01 = bits[bitX + ((bitY + 1) * mNumBitsPerRow)]; // (x:0 y:1)
                        float value01 = bit01 ? 1 : 0;

                        value = (value00 + value01) * 0.5f; // just x:0 is considered
                    }
                }
                else
                {
                    if (exactY)
                    {
                        boolean bit10 = bits[(bitX + 1) + ((bitY) * mNumBitsPerRow)]; // (x:1 y:0)
                        float value10 = bit10 ? 1 : 0;

                        value = (value00 + value10) * 0.5f; // just y:0 is considered
                    }
                    else
                    {
                        boolean bit01 = bits[bitX + ((bitY + 1) * mNumBitsPerRow)]; // (x:0 y:1)
                        boolean bit10 = bits[(bitX + 1) + ((bitY) * mNumBitsPerRow)]; // (x:1 y:0)
                        boolean bit11 = bits[(bitX + 1) + ((bitY + 1) * mNumBitsPerRow)]; // (x:1 y:1)

                        float value01 = bit01 ? 1 : 0;
                        float value10 = bit10 ? 1 : 0;
                        float value11 = bit11 ? 1 : 0;

                        value = (value00 + value01 + value10 + value11) * 0.25f; // apply linear gradient (x:0, x:1) and (y:0, y:1)
                    }
                }


                // value is 0, 0.25, 0.5, 0.75 or 1, so val is 0..4 and always indexes SHADES. For
                // example, two of four bits set gives 0.5, which is index 2, '='.
                int val = Math.round(value * 4.0f);

                s.append(SHADES.charAt(val));
            }

            s.append("\n");
        }

        return s.toString();
    }
}
