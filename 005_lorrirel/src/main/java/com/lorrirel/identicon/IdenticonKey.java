package com.lorrirel.identicon;

/**
 * Key that uniquely identifies an identicon that can be used as a hash-key as well.
 *
 * @param <RP> the renderer parameters type (must match with the {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
 *                         being used)
 *
 * @see IdenticonKey#equals(Object)
 * @see IdenticonKey#hashCode()
 */
@SuppressWarnings("WeakerAccess")
public class IdenticonKey<RP>
{
    /**
     * A key used in a hash map must keep its params unchanged, or lookups stop finding it.
     */
    private final int mCode;
    private final RP mRendererParams;

    /**
     * Constructor
     * @param code identicon code
     * @param rendererParams renderer parameters that change the rendering of the identicon and are also sustained
     *                       in the {@link com.lorrirel.identicon.cache.IdenticonCache}. May be {@code null}
     */
    private IdenticonKey(int code, RP rendererParams)
    {
        mCode = code;
        mRendererParams = rendererParams;
    }

    /**
     * Creates a new identicon {@code key}.
     *
     * @param code identicon code
     * @param rendererParams renderer parameters that change the rendering of the identicon and are also sustained
     *                       in the {@link com.lorrirel.identicon.cache.IdenticonCache}. May be {@code null}
     * @param <RP> the renderer parameters type (must match with the {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
     *                         being used)
     * @return a new identicon {@code key}
     */
    public static <RP> IdenticonKey<RP> from(int code, RP rendererParams)
    {
        // Always returns a new instance, so compare keys with equals, not ==.
        return new IdenticonKey<>(code, rendererParams);
    }

    public int getCode()
    {
        return mCode;
    }

    public RP getRendererParams()
    {
        return mRendererParams;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        // Requiring the exact same class keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        IdenticonKey<?> that = (IdenticonKey<?>) o;

        if (mCode != that.mCode)
            return false;

        //noinspection SimplifiableIfStatement
        if (mRendererParams != null ? !mRendererParams.equals(that.mRendererParams) : that.mRendererParams != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combined the same way equals compares: null params add 0. For example, code 5 with null
        // params hashes to 31 * 5 = 155.
        int result = mCode;
        result = 31 * result + (mRendererParams != null ? mRendererParams.hashCode() : 0);
        return result;
    }


    @Override
    public String toString()
    {
        return "{code: " + mCode +
                ", rendererParams: " + mRendererParams + "}";
    }
}
