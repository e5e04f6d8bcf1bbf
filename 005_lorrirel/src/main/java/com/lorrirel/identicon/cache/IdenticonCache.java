package com.lorrirel.identicon.cache;

import com.lorrirel.identicon.Identicon;
import com.lorrirel.identicon.IdenticonKey;

/**
 * Manages the identicon cache.
 *
 * @param <RP> the renderer parameters type (must match with the {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
 *                         being used)
 * @param <R> type of {@link Identicon#getRendered() rendered result}
 */
public interface IdenticonCache<RP, R>
{
    /**
     * Gets a cached identicon.
     *
     * @param key the identicon key (see {@link IdenticonKey#from(int, Object) from} for creation)
     * @return the {@link Identicon} (or {@code null} if not present in the cache)
     */
    Identicon<RP, R> get(IdenticonKey<RP> key);

    /**
     * Puts an {@link Identicon identicon} in the cache. The identicon's {@link Identicon#getKey() key}
     * is used internally.
     *
     * @param identicon the identicon to cache
     */
    void put(Identicon<RP, R> identicon);

    /**
     * Removes a single identicon from the cache.
     *
     * @param identiconKey the identicon to remove from the cache
     */
    void remove(IdenticonKey<RP> identiconKey);

    /**
     * Clears the whole cache.
     */
    void clear();
}
