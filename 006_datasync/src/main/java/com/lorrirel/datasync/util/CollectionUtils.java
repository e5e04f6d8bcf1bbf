/*
 * Static helpers over iterables, lists and maps, driven by small callback interfaces (filter, map,
 * fold, compute) that callers pass in, usually as lambdas. Several helpers go through asList,
 * which hands back a List argument itself rather than a copy, so sortedList sorts such an argument
 * in place. The remove helpers change the list they are given, and the computeIfAbsent variants
 * write into the given map. mapEntries and mapValues rebuild an ImmutableMap by repeated put,
 * starting from the empty map.
 */
package com.lorrirel.datasync.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CollectionUtils {

    /**
     * Returned by indexOfObjectPassingTest when no element matches; -1 can never be a real index.
     */
    public static final int NOT_FOUND = -1;

    public interface FilterFunc<A> {
        boolean filter(A obj);
    }

    public interface MapFunc<A, B> {
        B map(A obj);
    }

    /**
     * Works on whole entries, so a callback passed to mapEntries can change the key as well as the
     * value.
     */
    public interface MapEntriesFunc<K, A, B> extends MapFunc<Map.Entry<K, A>, Map.Entry<K, B>> { }

    public interface FoldFunc<From, Accu> {
        /**
         * Takes the running accumulator and the next item and returns the new accumulator;
         * foldLeft and foldRight feed items in opposite orders.
         */
        Accu fold(Accu accu, From item);
    }

    public interface ComputeFunc<E> {
        E compute();
    }

    public interface ComputeFromKeyFunc<K, E> {
        E compute(K key);
    }

    /**
     * Backed by a HashSet, so duplicates collapse and order is not kept: asSet(1, 1, 2) has size
     * 2.
     */
    @SafeVarargs
    public static <T> Set<T> asSet(T... elements) {
        Set<T> res = new HashSet<>();
        Collections.addAll(res, elements);
        return res;
    }

    public static <T> List<T> asList(Iterable<T> it) {
        if (it instanceof List) {
            // The same List instance is returned, so changing the result also changes the caller's
            // list.
            return (List)it;
        } else if (it instanceof Collection) {
            return new ArrayList<>((Collection)it);
        } else {
            List<T> list = new ArrayList<>();
            for (T obj : it) {
                list.add(obj);
            }
            return list;
        }
    }

    public static <T> T randomElement(Iterable<T> it) {
        // A null iterable yields null, and so does an empty one.
        if (it == null) { return null; }
        Collection<T> coll;
        if (it instanceof Collection) {
            coll = (Collection<T>)it;
        } else {
            // Non-collection iterables are copied into a list first, so that their size is known.
            coll = CollectionUtils.asList(it);
        }
        if (coll.isEmpty()) { return null; }
        Random rand = new Random();
        // nextInt(size) yields 0 to size-1; for size 3 the index is 0, 1 or 2.
        int index = rand.nextInt(coll.size());
        if (coll instanceof List) {
            return (T)((List)coll).get(index);
        }
        // Collections without index access, such as sets, are walked until the counter reaches the
        // chosen index.
        int i = 0;
        for (T e : coll) {
            if (i == index) {
                return e;
            }
            i++;
        }
        return null;
    }

    /**
     * Return the index of the first object in the iterable that satisfies
     * the given <i>test</i>.
     */
    public static <A> int indexOfObjectPassingTest(Iterable<A> it, FilterFunc<A> test) {
        // The index counts positions in iteration order.
        int i = 0;
        for (A obj : it) {
            if (test.filter(obj)) { return i; }
            i++;
        }
        // Returns NOT_FOUND when no element passes.
        return NOT_FOUND;
    }

    /**
     * Map the items in the iterable to a new list containing the mapped items.
     * 
     * @param it      The iterable to map.
     * @param f        The function used to map items.
     * @return          A list containing mapped items.
     */
    public static <A, B> List<B> map(Iterable<A> it, MapFunc<A, B> f) {
        List<B> result = new ArrayList<>();
        for (A obj : it) {
            result.add(f.map(obj));
        }
        return result;
    }

    public static <A, B> List<B> flatMap(Iterable<A> it, MapFunc<A, B> f) {
        List<B> result = new ArrayList<>();
        for (A obj : it) {
            B mapped = f.map(obj);
            // Null results are dropped, so the result can be shorter than the input.
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }

    public static <K, A, B> ImmutableMap<K, B> mapEntries(ImmutableMap<K, A> map, MapEntriesFunc<K, A, B> f) {
        ImmutableMap<K, B> res = ImmutableMap.empty();
        for (Map.Entry<K, A> e : map.getEntries()) {
            // Each put returns a map that replaces res, so the result grows one entry at a time.
            res = res.put(f.map(e));
        }
        return res;
    }

    public static <K, A, B> ImmutableMap<K, B> mapValues(ImmutableMap<K, A> map, MapFunc<A, B> f) {
        ImmutableMap<K, B> res = ImmutableMap.empty();
        for (Map.Entry<K, A> e : map.getEntries()) {
            // Keys are kept as they are; only values pass through the callback.
            res = res.put(e.getKey(), f.map(e.getValue()));
        }
        return res;
    }

    public static <A, B> List<B> replace(Iterable<A> it, MapFunc<A, B> f) {
        List<B> result = new ArrayList<>();
        for (A obj : it) {
            B mapped = f.map(obj);
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }

    public static <A> List<A> filter(Iterable<A> it, FilterFunc<A> f) {
        List<A> result = new ArrayList<>();
        for (A obj : it) {
            if (f.filter(obj)) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Processes items first to last: items 1, 2, 3 with initial 0 and f = accu * 10 + item give
     * 123.
     */
    public static <From, Accu> Accu foldLeft(Iterable<From> it, Accu initial, FoldFunc<From, Accu> f) {
        Accu accu = initial;
        for (From obj : it) {
            accu = f.fold(accu, obj);
        }
        return accu;
    }

    public static <From, Accu> Accu foldRight(Iterable<From> it, Accu initial, FoldFunc<From, Accu> f) {
        List<From> list = CollectionUtils.asList(it);
        // The iterator starts past the end and moves backwards, so the same example gives 321.
        ListIterator<From> iterator = list.listIterator(list.size());
        Accu accu = initial;
        while (iterator.hasPrevious()) {
            accu = f.fold(accu, iterator.previous());
        }
        return accu;
    }

    public static <T> T firstObject(Iterable<T> it) {
        Iterator<T> iterator = it.iterator();
        // An empty iterable gives null, which cannot be told apart from a null first element.
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public static <T> T lastObject(Iterable<T> it) {
        // A non-collection iterable is copied in full just to reach its last element.
        List<T> list = CollectionUtils.asList(it);
        if (list.isEmpty()) { return null; }
        return list.get(list.size() -1);
    }

    /**
     * Return and remove the first object in the list.
     */
    public static <T> T removeFirstObject(List<T> list) {
        // An empty list gives null instead of an exception.
        if (list.isEmpty()) { return null; }
        return list.remove(0);
    }

    /**
     * Return and remove the last object in the list.
     */
    public static <T> T removeLastObject(List<T> list) {
        if (list.isEmpty()) { return null; }
        return list.remove(list.size() -1);
    }

    public static <E> void removeObjectsInRange(List<E> c, int from, int length) {
        // The end is clipped to the list size: size 5, from 3, length 4 gives max 5, so two
        // elements are removed; a from at or past the size removes nothing.
        int max = Math.min(c.size(), from + length);
        for (int i = from; i < max; i++) {
            // Always removes at from, because each removal shifts the following elements down by
            // one.
            c.remove(from);
        }
    }

    public static <E> void removeLeadingObjects(List<E> c, int num) {
        removeObjectsInRange(c, 0, num);
    }

    public static <E> List<E> subListInRange(List<E> c, int from, int length) {
        // Not clipped like removeObjectsInRange: List.subList throws when from + length exceeds
        // the size, and the result is a view backed by c.
        return c.subList(from, from + length);
    }

    public static <T> List<T> sortedList(Iterable<T> it, Comparator<? super T> comparator) {
        List<T> list = CollectionUtils.asList(it);
        // When a List was passed, asList returns that same list, so the caller's list is sorted
        // and returned.
        Collections.sort(list, comparator);
        return list;
    }

    public static <T extends Comparable<? super T>> List<T> sortedList(Iterable<T> it) {
        List<T> list = CollectionUtils.asList(it);
        Collections.sort(list);
        return list;
    }

    public static <T> T anyObject(Iterable<T> it) {
        return CollectionUtils.firstObject(it);
    }

    public static String join(String glue, Iterable<?> it) {
        // An empty glue is treated like null, and neither adds a separator: ", " with a, b, c
        // gives "a, b, c", while "" gives "abc".
        glue = !"".equals(glue) ? glue : null;
        StringBuilder sb = new StringBuilder();
        // Stays false until the first element is written, so glue goes only between elements;
        // StringBuilder.append turns null elements into "null".
        boolean addGlue = false;
        for (Object o : it) {
            if (addGlue && glue != null) {
                sb.append(glue);
            }
            sb.append(o);
            addGlue = true;
        }
        return sb.toString();
    }

    public static <T> String join(String glue, T... arr) {
        glue = !"".equals(glue) ? glue : null;
        StringBuilder sb = new StringBuilder();
        boolean addGlue = false;
        for (Object o : arr) {
            if (addGlue && glue != null) {
                sb.append(glue);
            }
            sb.append(o);
            addGlue = true;
        }
        return sb.toString();
    }

    public static <K, E> E computeIfAbsent(Map<K, E> map, K key, ComputeFromKeyFunc<K, E> compute) {
        E e = map.get(key);
        // A key mapped to null counts as absent, so its value is computed again and stored.
        if (e == null) {
            e = compute.compute(key);
            map.put(key, e);
        }
        return e;
    }

    public static <K, E> E computeIfAbsent(Map<K, E> map, K key, ComputeFunc<E> compute) {
        // Adapts a key-less ComputeFunc by ignoring the key.
        return computeIfAbsent(map, key, ignored -> compute.compute());
    }

    public static <K, E> E instantiateIfAbsent(Map<K, E> map, K key, Class<E> clazz) {
        return computeIfAbsent(map, key, ignored -> {
                try {
                    // Runs only when the key is absent and needs an accessible no-arg constructor;
                    // reflection failures are rethrown as IllegalArgumentException naming the
                    // class.
                    return clazz.newInstance();
                } catch (InstantiationException e) {
                    throw new IllegalArgumentException("Failed to instantiate class with default constructor: " + clazz, e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Failed to instantiate class with default constructor: " + clazz + " (constructor not accessible)", e);
                }
        });
    }

}
