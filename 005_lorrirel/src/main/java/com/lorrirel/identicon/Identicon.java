package com.lorrirel.identicon;

/**
 * An identicon, composed of the {@link Identicon#getKey() key} and {@link Identicon#getRendered() rendered result}.
 *
 * @param <RP> the renderer parameters type (must match with the concrete {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
 *             being used)
 * @param <R> type of {@link Identicon#getRendered() rendered result}
 */
@SuppressWarnings("WeakerAccess")
public class Identicon<RP, R>
{
    /**
     * The cache stores each identicon under this key, so the code and params reported here are the
     * ones it was rendered from.
     */
    private final IdenticonKey<RP> mKey;
    private final R mRendered;

    /**
     * Constructor
     * @param key identicon key
     * @param rendered rendered identicon
     */
    public Identicon(IdenticonKey<RP> key, R rendered)
    {
        // Both values are kept as given; neither is checked for null.
        mKey = key;
        mRendered = rendered;
    }

    /**
     * Gets the key of the identicon.
     *
     * @return a reference to the {@link IdenticonKey}
     */
    public IdenticonKey<RP> getKey() {
        return mKey;
    }

    /**
     * Gets the code used to render the identicon as specified by the key
     *
     * @return identicon code as derived from the underlying data
     *
     * @see IdenticonKey#getCode()
     */
    public int getCode()
    {
        // Delegates to the key, so the reported code and params can never disagree with it.
        return mKey.getCode();
    }

    /**
     * Gets the renderer parameters used to render the identicon as specified by the key
     *
     * @return renderer parameters
     *
     * @see IdenticonKey#getRendererParams()
     */
    public RP getRendererParams()
    {
        return mKey.getRendererParams();
    }

    /**
     * Gets the rendered identicon.
     *
     * @return reference to the rendered identicon
     */
    public R getRendered() {
        return mRendered;
    }

    @Override
    public String toString()
    {
        return "{key: " + mKey + ", rendered: " + mRendered + "}";
    }
}
