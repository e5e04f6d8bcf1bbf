package com.lorrirel.identicon.cache;

import com.lorrirel.identicon.Identicon;
import com.lorrirel.identicon.IdenticonKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU cache that evicts entries after a given limit is reached.
 *
 * This class is thread-safe (all methods synchronize on the internal map).
 *
 * @param <RP> the renderer parameters type (must match with the {@link com.lorrirel.identicon.renderer.IdenticonRenderer}
 *                         being used)
 * @param <R> type of {@link Identicon#getRendered() rendered result}
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LRUCache<RP, R> implements IdenticonCache<RP, R>
{
    // Same values as the HashMap defaults.
    private static final int DEFAULT_INITIAL_CAPACITY = 16;
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;


    private static class LRUCacheMap<K, V> extends LinkedHashMap<K, V>
    {
        private final int mMaxSize;

        private LRUCacheMap(int maxSize, int initialCapacity, float loadFactor)
        {
            // true selects access order: get moves an entry to the end, so eviction drops the
            // least recently read entry, not the oldest insert.
            super(initialCapacity, loadFactor, true);
            mMaxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
            // Checked after every put; removes one eldest entry once size exceeds the limit. With
            // maxSize 3, a fourth distinct key evicts the least recently used one. With maxSize 0
            // or less, every put is dropped at once.
            return size() > mMaxSize;
        }
    }


    /**
     * An access-ordered {@link LinkedHashMap} with a maximum size. When the size exceeds
     * the defined maximum size, the least recently used entry is being
     * removed from this map.
     */
    private final LRUCacheMap<IdenticonKey<RP>, Identicon<RP, R>> mMap;

    /**
     * Constructs a new cache with the given parameters.
     *
     * @param maxSize maximum number of entries in the cache
     * @param initialCapacity see {@link java.util.HashMap#HashMap(int, float) HashMap} documentation
     * @param loadFactor see {@link java.util.HashMap#HashMap(int, float) HashMap} documentation
     */
    public LRUCache(int maxSize, int initialCapacity, float loadFactor)
    {
        mMap = new LRUCacheMap<>(maxSize, initialCapacity, loadFactor);
    }

    /**
     * Constructs a new cache with the given maximum size. Other parameters are selected as defined
     * by various constants from {@link java.util.HashMap HashMap} (see source code of this class).
     *
     * @param maxSize maximum number of entries in the cache
     */
    public LRUCache(int maxSize)
    {
        this(maxSize, DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    /**
     * Gets a cached identicon.
     *
     * @param key the identicon key (see {@link IdenticonKey#from(int, Object) from} for creation)
     * @return the {@link Identicon} (or {@code null} if not present in the cache)
     */
    @Override
    public Identicon<RP, R> get(IdenticonKey<RP> key)
    {
        synchronized (mMap)
        {
            // Even reads take the lock, because an access-ordered get relinks entries.
            return mMap.get(key);
        }
    }

    /**
     * Puts an {@link Identicon identicon} in the cache. The identicon's {@link Identicon#getKey() key}
     * is used internally.
     *
     * @param identicon the identicon to cache
     */
    @Override
    public void put(Identicon<RP, R> identicon)
    {
        synchronized (mMap)
        {
            // A put with an existing key replaces the identicon and counts as an access.
            mMap.put(identicon.getKey(), identicon);
        }
    }

    /**
     * Removes a single identicon from the cache.
     *
     * @param identiconKey the identicon to remove from the cache
     */
    @Override
    public void remove(IdenticonKey<RP> identiconKey)
    {
        synchronized (mMap)
        {
            mMap.remove(identiconKey);
        }
    }

    /**
     * Clears the whole cache.
     */
    @Override
    public void clear()
    {
        synchronized (mMap)
        {
            mMap.clear();
        }
    }
}
