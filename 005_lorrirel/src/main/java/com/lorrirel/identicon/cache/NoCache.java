package com.lorrirel.identicon.cache;

import com.lorrirel.identicon.Identicon;
import com.lorrirel.identicon.IdenticonKey;

/**
 * Does nothing besides causing the identicons being re-generated all the time.
 *
 * @param <RP> the renderer parameters type (must match with the {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
 *                         being used)
 * @param <R> type of {@link Identicon#getRendered() rendered result}
 */
@SuppressWarnings("WeakerAccess")
public class NoCache<RP, R> implements IdenticonCache<RP, R>
{
    /**
     * Always returns {@code null}
     *
     * @param key the identicon key (see {@link IdenticonKey#from(int, Object) from} for creation)
     * @return a {@code null} object
     */
    @Override
    public Identicon<RP, R> get(IdenticonKey<RP> key)
    {
        // Every lookup misses, so IdenticonFactory renders anew on each create call, and
        // identicons for equal keys are distinct instances. For the same reason, put, remove and
        // clear have nothing to act on.
        return null;
    }

    /**
     * Ignores the identicon.
     *
     * @param identicon the identicon to cache
     */
    @Override
    public void put(Identicon<RP, R> identicon)
    {
    }

    /**
     * Does nothing at all
     *
     * @param identiconKey the identicon to remove from the cache
     */
    @Override
    public void remove(IdenticonKey<RP> identiconKey)
    {
    }

    /**
     * Does nothing at all
     */
    @Override
    public void clear()
    {
    }
}
