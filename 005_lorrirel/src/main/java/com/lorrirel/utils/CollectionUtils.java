/*
 * Static helpers apply caller-supplied callbacks to arrays, collections and maps, and map, filter
 * and sortedList build fresh ArrayList or HashMap results. The callback interfaces are the
 * extension points. group turns items into a key-to-list map, and mergeGroups can then join two
 * such maps key by key. insertSorted and the remove helpers change the list passed in.
 */
package com.lorrirel.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    public interface MapFunc<A, B> {
        B map(A item);
    }

    public interface FilterFunc<A> {
        boolean filter(A item);
    }

    public interface FoldFunc<From, Accu> {
        Accu fold(Accu accu, From item);
    }

    public static <A, B> List<B> map(A[] list, MapFunc<A, B> f) {
        List<B> result = new ArrayList<B>();
        for (A obj : list) {
            B mapped = f.map(obj);
            result.add(mapped);
        }
        return result;
    }

    public static <A, B> List<B> map(Collection<A> list, MapFunc<A, B> f) {
        List<B> result = new ArrayList<B>();
        for (A obj : list) {
            B mapped = f.map(obj);
            result.add(mapped);
        }
        return result;
    }

    /**
     * Despite the name this does not flatten anything: it maps each element and drops null
     * results. For example, mapping [1,2,3] with odd numbers kept and even numbers turned into
     * null gives [1,3].
     */
    public static <A, B> List<B> flatMap(Collection<A> list, MapFunc<A, B> f) {
        List<B> result = new ArrayList<B>();
        for (A obj : list) {
            B mapped = f.map(obj);
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }

    /**
     * The result is a HashMap, so the input map's iteration order is not kept.
     */
    public static <K, A, B> Map<K, B> map(Map<K, A> m, MapFunc<A, B> f) {
        Map<K, B> result = new HashMap<K, B>();
        for (Map.Entry<K, A> e : m.entrySet()) {
            B mapped = f.map(e.getValue());
            result.put(e.getKey(), mapped);
        }
        return result;
    }

    /**
     * Keys whose mapped value is null are left out of the result instead of being stored with
     * null.
     */
    public static <K, A, B> Map<K, B> flatMap(Map<K, A> m, MapFunc<A, B> f) {
        Map<K, B> result = new HashMap<K, B>();
        for (Map.Entry<K, A> e : m.entrySet()) {
            B mapped = f.map(e.getValue());
            if (mapped != null) {
                result.put(e.getKey(), mapped);
            }
        }
        return result;
    }

    public static <A> List<A> filter(Collection<A> list, FilterFunc<A> f) {
        List<A> result = new ArrayList<A>();
        for (A obj : list) {
            if (f.filter(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    public static <From, Accu> Accu foldLeft(Collection<From> list, Accu initial, FoldFunc<From, Accu> f) {
        Accu accu = initial;
        for (From obj : list) {
            accu = f.fold(accu, obj);
        }
        return accu;
    }

    /**
     * Walks from the end with a list iterator, so the callback still takes (accu, item) but sees
     * the items last to first. For [a,b] the result is f(f(initial, b), a).
     */
    public static <From, Accu> Accu foldRight(List<From> list, Accu initial, FoldFunc<From, Accu> f) {
        ListIterator<From> it = list.listIterator(list.size());
        Accu accu = initial;
        while (it.hasPrevious()) {
            accu = f.fold(accu, it.previous());
        }
        return accu;
    }

    /**
     * Returns null both for an empty list and when the first element itself is null.
     */
    public static <T> T firstObject(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public static <T> T lastObject(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Removes from the given list, returning null for an empty list instead of the exception that
     * List.remove would throw.
     */
    public static <T> T removeFirstObject(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.remove(0);
    }

    public static <T> T removeLastObject(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        return list.remove(list.size() - 1);
    }

    public static <T> List<T> sortedList(Collection<T> objects, Comparator<? super T> comparator) {
        // Sorts a copy, so the input stays untouched; Collections.sort is stable, so equal
        // elements keep their input order.
        List<T> list = new ArrayList<>(objects);
        Collections.sort(list, comparator);
        return list;
    }

    public static <T extends Comparable<? super T>> List<T> sortedList(Collection<T> objects) {
        List<T> list = new ArrayList<>(objects);
        Collections.sort(list);
        return list;
    }

    /**
     * A linear scan that returns the first key whose value equals the given one. Among duplicate
     * values, which key wins depends on the map's iteration order. A null value never matches.
     */
    public static <T,E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value != null && value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Binary search for the first element that compares greater than elem, so elem lands after any
     * equal elements; the list must already be sorted. Inserting 2 into [1,2,3]: mid 1 compares
     * equal so left becomes 2, then mid 2 is greater so right becomes 2, and the result is
     * [1,2,2,3].
     */
    public static <E extends Comparable<? super E>> void insertSorted(List<E> values, E elem) {
        int left = 0;
        int right = values.size();
        while (left < right) {
            int mid = (left + right) / 2;
            int result = values.get(mid).compareTo(elem);
            if (result > 0) {
                right = mid;
            } else {
                left = mid + 1;
            }
        }
        values.add(left, elem);
    }

    /**
     * Runs the same search as the Comparable version, with the order given by the comparator.
     */
    public static <E> void insertSorted(List<E> values, E elem, Comparator<? super E> comparator) {
        int left = 0;
        int right = values.size();
        while (left < right) {
            int mid = (left + right) / 2;
            int result = comparator.compare(values.get(mid), elem);
            if (result > 0) {
                right = mid;
            } else {
                left = mid + 1;
            }
        }
        values.add(left, elem);
    }

    /**
     * Returns the first match or null; null is also returned when the matching item is itself
     * null.
     */
    public static <T> T findObject(Iterable<T> items, FilterFunc<T> filterFunc) {
        for (T itm : items) {
            if (filterFunc.filter(itm)) {
                return itm;
            }
        }
        return null;
    }

    public interface GroupKeyFunc<G, T> {
        public G getGroupKeyFunc(T item);
    }

    /**
     * Items keep their encounter order within each group list. Because the map is a HashMap, the
     * order of the groups themselves is not kept, and a null key is allowed.
     */
    public static <G,T> Map<G, List<T>> group(Iterable<T> items, GroupKeyFunc<G, T> groupKeyFunc) {
        Map<G, List<T>> res = new HashMap<>();
        for (T item : items) {
            G group = groupKeyFunc.getGroupKeyFunc(item);
            List<T> inGroup = res.get(group);
            if (inGroup == null) {
                inGroup = new ArrayList<>();
                res.put(group, inGroup);
            }
            inGroup.add(item);
        }
        return res;
    }

    public interface GroupMergeFunc2<R,G,T1,T2> {
        public R mergeGroup(R result, G key, List<T1> v1, List<T2> v2);
    }

    public static <R,G,T1,T2> R mergeGroups(
            Map<G, ? extends List<T1>> g1,
            Map<G, ? extends List<T2>> g2,
            R initialResult,
            GroupMergeFunc2<R,G,T1,T2> mergeFunc) {
        // The union of keys means each key from either map is visited once. For a key present in
        // only one map, the other list argument is passed as null.
        Set<G> allKeys = new HashSet<>();
        allKeys.addAll(g1.keySet());
        allKeys.addAll(g2.keySet());
        R res = initialResult;
        for (G key : allKeys) {
            List<T1> v1 = g1.get(key);
            List<T2> v2 = g2.get(key);
            // The result is threaded through the calls in HashSet iteration order.
            res = mergeFunc.mergeGroup(res, key, v1, v2);
        }
        return res;
    }

}
