/*
 * Keeps items keyed by the instant each one reports through getMoment, in first-insertion order.
 * Because it is a LinkedHashMap, a repeated moment replaces the stored item but keeps its original
 * position. The constructors fill it from lists or other DateLists, optionally screening items
 * with a DateListFilter. Some queries walk keys in insertion order (previous, next, first, last,
 * getOlderAt), others sort them chronologically (nearest previous or next, range get). Every query
 * copies the keys first.
 */
package com.lorrirel.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.DateTime;

/**
 *
 * Map with dates (instants) as keys.
 * The order is the insertion order of the items.
 *
 * @param <T> List value type holding its associated date (instant).
 */
public class DateList<T extends DateList.DateListSelector> extends LinkedHashMap<DateTime,T>
{
    /**
     * Items sharing a moment collapse to one entry: the last item wins, at the position of the
     * first.
     */
    public DateList(List<T> items) {
        for (T item : items) {
            put(item.getMoment(), item);
        }
    }

    public DateList(DateListFilter<T> filter, List<T> items) {
        for (T item : items) {
            if (filter.select(item)) {
                put(item.getMoment(), item);
            }
        }
    }

    /**
     * Lists are merged in argument order, so a later list's item replaces an earlier one's for an
     * equal key.
     */
    public DateList(DateList<T>... argument) {
        for (DateList<T> items : argument) {
            putAll(items);
        }
    }

    public DateList(DateListFilter<T> filter, DateList<T>... argument) {
        for (DateList<T> items : argument) {
            for (T item : items.values()) {
                if (filter.select(item)) {
                    put(item.getMoment(), item);
                }
            }
        }
    }


    /**
     * Gets the last key (in list order) that is older than the given date.
     *
     * @param moment reference date.
     */
    public DateTime getOlderAt(DateTime moment) {
        // Walks keys in insertion order, not time order: with keys inserted 10:00, 08:00, 12:00
        // and moment 11:00, index ends at 1 and 08:00 is returned, not 10:00; null if no key is
        // strictly earlier.
        ArrayList<DateTime> list = new ArrayList<>(keys());
        Integer index = null;
        for (int i = 0; i < list.size(); i++) {
            DateTime at = list.get(i);
            if (at.isBefore(moment)) {
                index = i;
            }
        }
        if (index == null) {
            return null;
        } else {
            return list.get(index);
        }
    }

    public DateTime getFirstMoment() {
        List<DateTime> keys = new ArrayList<DateTime>(keys());
        return (keys!=null && keys.size()>0)? keys.get(0):null;
    }


    public boolean hasPrevMoment(DateTime moment) {
        return (getPrevMoment(moment)!=null);
    }

    /**
     * Gives the neighbour in insertion order, found with equals, so moment must be an actual key;
     * null when it is absent or is the first key.
     */
    public DateTime getPrevMoment(DateTime moment) {
        ArrayList<DateTime> list = new ArrayList<>(keys());
        if (!list.contains(moment)) {
            return null;
        }

        int index = list.indexOf(moment) - 1;
        return (index>=0 && index < list.size()) ? list.get(index) : null;
    }

    /**
     * Sorts ascending, then walks backwards, so the first key strictly before moment is the latest
     * such key; with keys 10:00, 08:00, 12:00 and moment 11:00 it gives 10:00.
     */
    public DateTime getNearestPrevMoment(DateTime moment) {
        TreeSet<DateTime> keys = new TreeSet<DateTime>(keys());
        for (DateTime dateTime : keys.descendingSet()) {
            if (moment.isAfter(dateTime)) {
                return dateTime;
            }
        }
        return null;
    }

    public DateTime getNearestNextMoment(DateTime moment) {
        TreeSet<DateTime> keys = new TreeSet<DateTime>(keys());
        for (DateTime dateTime : keys) {
            if (moment.isBefore(dateTime)) {
                return dateTime;
            }
        }
        return null;
    }

    public TreeMap<DateTime,T> get(DateTime from, DateTime to) {
        TreeMap<DateTime,T> result = new TreeMap<>();
        for (DateTime at : keys()) {
            // Both bounds are inclusive and compared by instant with isEqual; if from is after to,
            // only keys equal to a bound can match.
            if (at.isEqual(from) || at.isEqual(to) || ((at.isAfter(from) && at.isBefore(to)))) {
                result.put(at, get(at));
            }
        }
        return result;
    }

    public boolean has(DateTime from, DateTime to) {
        TreeMap<DateTime,T> items = get(from,to);
        return(items!=null && items.size()>0);
    }

    public DateTime getNextMoment(DateTime moment) {
        ArrayList<DateTime> list = new ArrayList<>(keys());
        if (!list.contains(moment)) {
            return null;
        }

        int index = list.indexOf(moment) + 1;
        return (index>=0 && index < list.size()) ? list.get(index) : null;
    }

    public boolean hasNextMoment(DateTime moment) {
        return (getNextMoment(moment)!=null);
    }

    public DateTime getLastMoment() {
        List<DateTime> keys = keys();
        return (keys!=null && keys.size()>0)? keys.get(keys.size()-1):null;
    }

    public List<DateTime> keys() {
        return new ArrayList<DateTime>(keySet());
    }

    public interface DateListSelector {
        DateTime getMoment();
    }

    public interface DateListFilter<T> {
        boolean select(T item);
    }
}
