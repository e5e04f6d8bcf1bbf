package com.lorrirel.identicon;

import com.lorrirel.identicon.cache.IdenticonCache;
import com.lorrirel.identicon.cache.LRUCache;
import com.lorrirel.identicon.cache.NoCache;
import com.lorrirel.identicon.renderer.IdenticonRenderer;

import java.nio.charset.Charset;

/**
 * Factory for easy creation of {@link Identicon}s.
 *
 * <p>Identicons are rendered from a code. When created from data, the code is computed from the
 * data and an optional (application specific) salt. The renderer parameters (which are fully
 * renderer-specific) modify the final render result.
 *
 * @param <RP> the renderer parameters type (must match with the {@link IdenticonRenderer}).
 * @param <R> the rendered result of the identicon
 *
 */
@SuppressWarnings("WeakerAccess")
public class IdenticonFactory<RP, R>
{
    /**
     * Charset to be used when strings are converted to bytes.
     */
    private static final Charset DEFAULT_DATA_CHARSET = Charset.forName("UTF-8");


    /**
     * The salt - an optional, application-specific salt that is included when identicon codes
     * are computed from data.
     */
    private final byte[] mSalt;

    /**
     * Converts the 32-bit code to the identicon.
     */
    private final IdenticonRenderer<RP, R> mRenderer;

    /**
     * Identicon cache.
     */
    private final IdenticonCache<RP, R> mCache;


    /**
     * Constructs a new instance of {@link IdenticonFactory}.
     *
     * @param salt Optional application-specific salt (see {@link #getSalt() getSalt}) - may be {@code null}
     * @param renderer used to render the identicon
     * @param cache The {@link IdenticonCache cache} to use; {@code null} for no cache
     */
    public IdenticonFactory(byte[] salt,
                            IdenticonRenderer<RP, R> renderer,
                            IdenticonCache<RP, R> cache)
    {
        mSalt = salt;
        mRenderer = renderer;
        // A null cache becomes NoCache, so create never has to check for a missing cache.
        mCache = cache != null ? cache : new NoCache<RP, R>();
    }


    /**
     * Constructs a new instance of {@link IdenticonFactory}.
     *
     * @param salt Optional application-specific salt (see {@link #getSalt() getSalt}) - may be {@code null}
     * @param renderer used to render the identicon
     * @param cacheSize the number of entries that the identicon cache should hold (see {@link LRUCache#LRUCache(int) LRUCache});
     *                  no cache is used if it is zero or less
     */
    public IdenticonFactory(byte[] salt,
                            IdenticonRenderer<RP, R> renderer,
                            int cacheSize)
    {
        // A size of zero or less selects no cache. For example, 0 or -5 lead to NoCache rather
        // than an LRUCache that would evict every entry at once.
        this(salt, renderer, cacheSize > 0 ? new LRUCache<RP, R>(cacheSize) : null);
    }


    /**
     * Constructs a new instance of {@link IdenticonFactory} without any cache.
     *
     * @param salt Optional application-specific salt (see {@link #getSalt() getSalt}) - may be {@code null}
     * @param renderer used to render the identicon
     */
    public IdenticonFactory(byte[] salt, IdenticonRenderer<RP, R> renderer)
    {
        this(salt, renderer, null);
    }


    /**
     * Constructs a new instance of {@link IdenticonFactory} without any salt.
     *
     * @param renderer used to render the identicon
     * @param cacheSize the number of entries that the identicon cache should hold (see {@link LRUCache#LRUCache(int) LRUCache})
     */
    public IdenticonFactory(IdenticonRenderer<RP, R> renderer, int cacheSize)
    {
        // A null salt is passed on to the code computation for data-based create calls.
        this(null, renderer, cacheSize);
    }


    /**
     * Constructs a new instance of {@link IdenticonFactory} without any salt (see {@link #getSalt() getSalt})
     * and without any cache ({@link NoCache NoCache}).
     *
     * @param renderer used to render the identicon
     */
    public IdenticonFactory(IdenticonRenderer<RP, R> renderer)
    {
        this(null, renderer);
    }


    /**
     * Gets the application-specific salt.
     *
     * <p>The salt is optional and included when identicon codes are computed from data.
     *
     * @return the salt as passed to the {@link #IdenticonFactory(byte[], IdenticonRenderer, IdenticonCache) constructor}
     *          (applied in {@link #create(byte[], Object) create methods})
     */
    public byte[] getSalt()
    {
        // Returns the array instance given to the constructor, not a copy.
        return mSalt;
    }


    /**
     * Gets the internally used {@link IdenticonRenderer}
     *
     * @return the {@link IdenticonRenderer}
     */
    public IdenticonRenderer<RP, R> getRenderer() {
        return mRenderer;
    }


    /**
     * Gets the internally used {@link IdenticonCache}
     *
     * @return the {@link IdenticonCache}
     */
    public IdenticonCache<RP, R> getCache() {
        return mCache;
    }


    /**
     * Creates a new identicon from the given identicon-code and renderer parameters.
     *
     * <p><b>Note:</b> This method ignores the salt.
     *
     * @param code the identicon code (this can be in fact any number, i.e., hash-code)
     * @param rendererParams the renderer parameters (see {@link #getRenderer()}) that change the rendering
     * @return created identicon
     */
    public Identicon<RP, R> create(final int code, final RP rendererParams)
    {
        // The key compares code and params by value, so params types need equals and hashCode to
        // get cache hits across distinct instances.
        IdenticonKey<RP> key = IdenticonKey.from(code, rendererParams);

        Identicon<RP, R> res = mCache.get(key);
        // null means a miss; with NoCache every call misses and renders again.
        if (res == null)
        {
            // Lookup and insert are separate calls, so concurrent callers missing on the same key
            // may both render. The later put replaces the earlier entry.
            R rendered = mRenderer.render(code, rendererParams);
            res = new Identicon<>(key, rendered);
            // The stored identicon carries its own key, which put uses as the map key.
            mCache.put(res);
        }

        return res;
    }


    /**
     * Creates a new identicon with the given identicon-code and for no renderer parameters.
     *
     * <p><b>Note:</b> This method ignores the salt.
     *
     * @param code the identicon code (this can be in fact any number, i.e., hash-code)
     * @return created identicon
     */
    public Identicon<RP, R> create(int code)
    {
        // null params are a valid key part and match other keys with null params.
        return create(code, null);
    }


    /**
     * Creates a new identicon from the given data and renderer parameters.
     *
     * <p>The identicon's code is computed from the data and the salt.
     *
     * <p>The final identicon key is being created from computed identicon code and the provided
     * renderer parameters.
     *
     * @param data a (unique) piece of data out of which the identicon code is to be generated
     * @param rendererParams the renderer parameters (see {@link #getRenderer()}) that change the rendering
     * @return created identicon
     */
    public Identicon<RP, R> create(byte[] data, RP rendererParams)
    {
        // Only data-based paths use the salt; the int overloads render the code exactly as given.
        int code = IdenticonUtils.computeIdenticonCode(data, mSalt);

        return create(code, rendererParams);
    }


    /**
     * Creates a new identicon from the given data and for no renderer parameters.
     *
     * <p>The identicon's code is computed from the data and the salt.
     *
     * <p>The final identicon key is being created from computed identicon code and for no
     * renderer parameters ({@code null}).
     *
     * @param data a (unique) piece of data out of which the identicon code is to be generated
     * @return created identicon
     */
    public Identicon<RP, R> create(byte[] data)
    {
        return create(data, null);
    }


    /**
     * Creates a new identicon for the given data using UTF-8 byte conversion. (see
     * {@link #create(byte[], Object) create}).
     *
     * @param data the data as UTF-8 string
     * @param rendererParams the renderer parameters (see {@link #getRenderer()}) that change the rendering
     * @return a new identicon
     */
    public Identicon<RP, R> create(String data, RP rendererParams)
    {
        // Explicit UTF-8 keeps codes independent of the platform charset; for example, "é" always
        // becomes the two bytes C3 A9. A null string stays null.
        byte[] dataBytes = data != null ? data.getBytes(DEFAULT_DATA_CHARSET) : null;
        return create(dataBytes, rendererParams);
    }


    /**
     * Creates a new identicon for the given data using UTF-8 byte conversion (and no renderer
     * parameters). (see {@link #create(String, Object) create}).
     *
     * @param data the data as UTF-8 string
     * @return a new identicon
     */
    public Identicon<RP, R> create(String data)
    {
        return create(data, null);
    }


}
