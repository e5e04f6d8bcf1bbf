/*
 * Immutable map from quality to KnowledgeInfo for one creating peer, kept free of empty entries so
 * that isEmpty, getQualities and equals see only qualities holding numbers. Every change copies
 * into a fresh EnumMap and wraps it, leaving the receiver untouched. add merges per quality and
 * returns this when nothing new arrives, while intersection and difference walk only this map's
 * qualities and look up the other side through get, which yields an empty info for a missing
 * quality.
 */
package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The record numbers known of one creating peer, per quality. Qualities without numbers are not
 * kept, so getQualities() lists only non-empty ones.
 */
public final class KnowledgeInfoByQuality {

    private static final KnowledgeInfoByQuality NONE = new KnowledgeInfoByQuality(new EnumMap<>(Quality.class));

    private final Map<Quality, KnowledgeInfo> mInfos;

    /**
     * Takes ownership of the EnumMap: each caller builds a fresh one and keeps no reference, so
     * the unmodifiable view cannot change underneath.
     */
    private KnowledgeInfoByQuality(EnumMap<Quality, KnowledgeInfo> infos) {
        mInfos = Collections.unmodifiableMap(infos);
    }

    public static KnowledgeInfoByQuality none() {
        return NONE;
    }

    public Set<Quality> getQualities() {
        return mInfos.keySet();
    }

    /**
     * KnowledgeInfo.none() for a quality without numbers.
     */
    public KnowledgeInfo get(Quality quality) {
        KnowledgeInfo info = mInfos.get(quality);
        return info != null ? info : KnowledgeInfo.none();
    }

    public boolean isEmpty() {
        return mInfos.isEmpty();
    }

    public boolean contains(Quality quality, long recordNumber) {
        return get(quality).contains(recordNumber);
    }

    /**
     * True when the record number is known at any quality.
     */
    public boolean contains(long recordNumber) {
        for (KnowledgeInfo info : mInfos.values()) {
            if (info.contains(recordNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this when the union equals the old info; for example with 1-5 known at a quality,
     * adding 3 leaves it equal, so RecordKnowledge.add can detect no change by identity.
     */
    public KnowledgeInfoByQuality add(Quality quality, DiscreteRangeSet recordNumbers) {
        KnowledgeInfo old = get(quality);
        KnowledgeInfo info = old.add(KnowledgeInfo.with(recordNumbers));
        return info.equals(old) ? this : with(quality, info);
    }

    /**
     * Folds other in quality by quality; the result stays this when none of its numbers are new.
     */
    public KnowledgeInfoByQuality add(KnowledgeInfoByQuality other) {
        KnowledgeInfoByQuality res = this;
        for (Map.Entry<Quality, KnowledgeInfo> e : other.mInfos.entrySet()) {
            res = res.add(e.getKey(), e.getValue().getRecordNumbers());
        }
        return res;
    }

    /**
     * Qualities present only in other cannot be in the intersection, so iterating this map alone
     * is enough.
     */
    public KnowledgeInfoByQuality intersection(KnowledgeInfoByQuality other) {
        EnumMap<Quality, KnowledgeInfo> infos = new EnumMap<>(Quality.class);
        for (Map.Entry<Quality, KnowledgeInfo> e : mInfos.entrySet()) {
            putIfNotEmpty(infos, e.getKey(), e.getValue().intersection(other.get(e.getKey())));
        }
        return new KnowledgeInfoByQuality(infos);
    }

    /**
     * A quality present only in other has nothing here to remove, so it is skipped.
     */
    public KnowledgeInfoByQuality difference(KnowledgeInfoByQuality other) {
        EnumMap<Quality, KnowledgeInfo> infos = new EnumMap<>(Quality.class);
        for (Map.Entry<Quality, KnowledgeInfo> e : mInfos.entrySet()) {
            putIfNotEmpty(infos, e.getKey(), e.getValue().difference(other.get(e.getKey())));
        }
        return new KnowledgeInfoByQuality(infos);
    }

    private KnowledgeInfoByQuality with(Quality quality, KnowledgeInfo info) {
        EnumMap<Quality, KnowledgeInfo> infos = new EnumMap<>(Quality.class);
        infos.putAll(mInfos);
        putIfNotEmpty(infos, quality, info);
        return new KnowledgeInfoByQuality(infos);
    }

    /**
     * Removing on empty keeps the rule that no stored info is empty, which equals relies on: an
     * empty entry would make equal knowledge compare unequal.
     */
    private static void putIfNotEmpty(Map<Quality, KnowledgeInfo> infos, Quality quality, KnowledgeInfo info) {
        if (info.isEmpty()) {
            infos.remove(quality);
        } else {
            infos.put(quality, info);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mInfos.equals(((KnowledgeInfoByQuality) o).mInfos);
    }

    @Override
    public int hashCode() {
        return mInfos.hashCode();
    }

    @Override
    public String toString() {
        return mInfos.toString();
    }
}
