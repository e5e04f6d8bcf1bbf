package com.lorrirel.math;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Combinatorics {

    /**
     * All subsets of items with minCardinality..maxCardinality elements (maxCardinality is capped
     * at the number of items), smaller subsets first. The elements of each subset follow order,
     * and each subset is a new list.
     */
    public static <T> List<List<T>> powerset(List<? extends T> items, int minCardinality, int maxCardinality,
                                             Comparator<? super T> order) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(order);
        int max = Math.min(maxCardinality, sorted.size());
        List<List<T>> result = new ArrayList<>();
        for (int k = Math.max(minCardinality, 0); k <= max; k++) {
            addCombinations(sorted, k, 0, new ArrayList<>(), result);
        }
        return result;
    }

    private static <T> void addCombinations(List<T> items, int k, int start, List<T> current, List<List<T>> result) {
        if (current.size() == k) {
            result.add(new ArrayList<>(current));
            return;
        }
        // Stop early when too few items remain to fill the subset.
        for (int i = start; i <= items.size() - (k - current.size()); i++) {
            current.add(items.get(i));
            addCombinations(items, k, i + 1, current, result);
            current.remove(current.size() - 1);
        }
    }
}
