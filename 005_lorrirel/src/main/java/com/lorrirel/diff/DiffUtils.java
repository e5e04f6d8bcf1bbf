package com.lorrirel.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiffUtils
{
    /**
     * Converts an array of any elements to DiffSurrogates.
     * Every element is wrapped with the given function.
     *
     * @param wrapFunc Function to wrap the given elements
     * @param arr the elements to convert
     * @return the list containing the DiffSurrogates
     */
    @SafeVarargs
    public static <D extends DiffSurrogate, T> List<D> surrogateList(DiffSurrogateFunc<D,T> wrapFunc, T ... arr)
    {
        return surrogateList(wrapFunc, Arrays.asList(arr));
    }

    /**
     * Converts a list of any elements to DiffSurrogates.
     * Every element is wrapped with the given function.
     *
     * @param wrapFunc Function to wrap the given elements
     * @param list the elements to convert
     * @return the list containing the DiffSurrogates
     */
    public static <D extends DiffSurrogate, T> List<D> surrogateList(DiffSurrogateFunc<D,T> wrapFunc, List<T> list)
    {
        List<D> res = new ArrayList<>(list.size());
        for (T element : list) {
            res.add(wrapFunc.wrapDiffable(element));
        }
        return res;
    }


    /**
     * Creates a map where the keys are the DiffSurrogate keys of the list elements. The elements themselves are the mapped values.
     */
    public static Map<Object,?> elementMap(List<?> list)
    {
        // Null or empty input yields an immutable empty map.
        if (list == null || list.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Object, Object> map = new HashMap<>();
        // On duplicate keys the last element wins.
        for (Object elem : list) {
            map.put(key(elem), elem);
        }
        return map;
    }

    public static Object key(Object element)
    {
        // A plain object acts as its own key.
        return (element instanceof DiffSurrogate) ? ((DiffSurrogate) element).getKey() : element;
    }

    public static boolean equalValues(Object a, Object b)
    {
        // Either side may be the surrogate; if neither is, a must be non-null.
        if ((a instanceof DiffSurrogate)) {
            return ((DiffSurrogate) a).hasEqualValue(b);
        } else if (b instanceof DiffSurrogate) {
            return ((DiffSurrogate) b).hasEqualValue(a);
        } else {
            return a.equals(b);
        }
    }

    @SuppressWarnings("unchecked")
    public static <E> E value(Object element)
    {
        // The cast is unchecked, so a wrong E fails only where the result is used.
        return (element instanceof DiffSurrogate) ? (E) ((DiffSurrogate) element).getValue() : (E) element;
    }
}
