package com.lorrirel.identicon.renderer;

/**
 * Base class for identicon renderers.
 *
 * <p>This class maps the provided identicon-code to some bits that are used to select the
 * pixels as well as the palette and style.
 */
public abstract class BaseRenderer<RP, R> implements IdenticonRenderer<RP, R>
{
    private final int mNumBits;
    private final int mNumPalettes;
    private final int mNumStyles;

    private final int mMaxPixelsRunLength;


    /**
     * Constructor
     *
     * @param numBits number of bits needed, dependent on the identicon's shape
     * @param numPalettes number of palettes used to render the identicon
     * @param numStyles number of styles used to render the identicon
     * @param maxPixelsRunLength maximum number of equal bits in a row (not applied if zero or less)
     */
    public BaseRenderer(int numBits, int numPalettes, int numStyles, int maxPixelsRunLength)
    {
        mNumBits = numBits;
        mNumPalettes = numPalettes;
        mNumStyles = numStyles;
        mMaxPixelsRunLength = maxPixelsRunLength;
    }


    /**
     * Renders the identicon.
     *
     * @param code code to render the identicon for
     * @param params renderer-specific parameters
     * @return the rendered identicon
     */
    public R render(int code, final RP params)
    {
        // A fresh array of exactly numBits entries is made per call, as the subclass render relies
        // on that length.
        boolean[] bits = new boolean[mNumBits];
        deriveBits(code, bits, mMaxPixelsRunLength);

        // Palette and style use the same code with different moduli. For example, code 7 with 4
        // palettes and 2 styles gives palette 3 and style 1.
        int palette = deriveBoundValue(code, mNumPalettes);
        int style = deriveBoundValue(code, mNumStyles);

        return render(bits, palette, style, params);
    }


    /**
     * Renders a new identicon. Subclasses must implement it.
     * @param bits the bits array for this operation - ensured to be as long as required
     * @param palette the palette id to render the identicon for - ensured to be reduced to the
     *                range of 0 .. {@link #getNumPalettes()} - 1
     * @param style the style id to render the identicon for - ensured to be reduced to the
     *                range of 0 .. {@link #getNumStyles()} - 1
     * @param params parameters that define the render result for a specific pattern.
     * @return the rendered identicon
     */
    protected abstract R render(final boolean[] bits, int palette, int style, final RP params);


    /**
     * @return the number of bits used by this renderer.
     */
    protected int getNumBits()
    {
        return mNumBits;
    }


    /**
     * Gets the number of palettes used for rendering
     * @return the number of palettes
     */
    protected int getNumPalettes()
    {
        return mNumPalettes;
    }


    /**
     * Gets the number of styles used for rendering
     * @return the number of styles
     */
    protected int getNumStyles()
    {
        return mNumStyles;
    }


    /**
     * Gets the maximum number of pixels until they need to be switched - this is not applied
     * if it is zero or less.
     *
     * @return the maximum pixels run length
     */
    protected int getMaxPixelsRunLength()
    {
        return mMaxPixelsRunLength;
    }


    /**
     * Derives a value of the range of {@code 0} .. {@code maxValue - 1}, hence a positive value.
     *
     * @param source the source that provides the number that is supposed to be used to derive a num
     * @param maxValue the exclusive upper bound of the derived value
     * @return a value between 0 and {@code maxValue - 1}
     */
    public static int deriveBoundValue(int source, int maxValue)
    {
        // This check also avoids the ArithmeticException that % 0 would throw.
        if (maxValue < 1)
            throw new IllegalArgumentException("maxValue must be > 0");

        // Java's % keeps the dividend's sign, so -7 % 4 is -3 and abs maps it to 3. The remainder
        // is always below maxValue, so abs cannot overflow.
        return Math.abs(source % maxValue);
    }


    /**
     * Derives a bit array from an int value (presumably a hash-value)
     * @param source the source that provides bits to be mapped to flags
     * @param bits the array to fill
     * @param maxRunLength maximum number of equal bits in a row (not applied if zero or less)
     */
    public static void deriveBits(int source, boolean[] bits, int maxRunLength)
    {
        if (bits == null)
            throw new IllegalArgumentException("bits must nut be null");

        boolean currentRunBit = false;
        int currentRunLength = 0;

        // int arithmetic wraps silently here and in the multiplication below.
        int currentSource = source + 17;
        currentSource ^= 0x4c9f893d;

        for (int i = 0; i < bits.length; i++)
        {
            int bitIdx = i % 32;
            // Each 32 bits consume one int. From bit 32 on, the value is multiplied again, so bits
            // 32..63 come from the first product.
            if (bitIdx == 0) // create next bit-stream value
            {
                if (i > 0)
                {
                    currentSource *= 1285523773;
                }
            }

            // Masking with 1 makes the sign-extending shift harmless.
            boolean bit = ((currentSource >> bitIdx) & 0x01) == 1;
            if (maxRunLength > 0)
            {
                // The first bit opens the first run.
                if (i == 0)
                    currentRunBit = bit;

                ++currentRunLength;
                // Example with maxRunLength 2: input 1,1,1 gives 1,1,0, and the flipped bit starts
                // a new run of length 1.
                if (bit == currentRunBit
                        && currentRunLength > maxRunLength)
                {
                    bit = !bit;
                }

                if (bit != currentRunBit)
                {
                    currentRunBit = bit;
                    currentRunLength = 1;
                }
            }

            bits[i] = bit;
        }
    }
}
