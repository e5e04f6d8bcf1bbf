/*
 * Exercises ValueHolder as an observable keyed store. Observers subscribed before any change first
 * get the current state and then one emission per effective change, while equal puts emit nothing.
 * Merges combine with the current value, and ScopedValueHolders hands out one holder per scope
 * key.
 */
package com.lorrirel.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.lorrirel.value.config.ValueHolderConfig;
import com.lorrirel.value.scoped.ScopedValueHolders;

import io.reactivex.observers.TestObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ValueHolderTest {

    @Test
    public void observeKeyedValuesAndFilteredViews() {
        ValueHolder<String, Integer> holder = ValueHolder.empty(Integer.class);
        TestObserver<Optional<Integer>> a = holder.getObservable("a").test();
        TestObserver<List<Integer>> list = holder.getListObservable().test();
        TestObserver<Map<String, Integer>> even = holder.getMapObservable(v -> v % 2 == 0).test();

        holder.put("a", 1);
        holder.put("a", 1); // equal value: no emission
        holder.put(ImmutableMap.of("a", 2, "b", 3));
        // The first merge finds no value for "c" and stores 4, and the second combines 4 and 5
        // into 9.
        holder.merge("c", 4, (key, current, next) -> current + next);
        holder.merge("c", 5, (key, current, next) -> current + next);
        holder.remove("a");

        // Absent at subscription, 1 from the first put, 2 from the map put, absent after remove;
        // the repeated put adds nothing.
        a.assertValues(Optional.absent(), Optional.of(1), Optional.of(2), Optional.absent());
        // Index 0 is the value at subscription, so index 1 is the list after the first put.
        assertEquals(Collections.singletonList(1), list.values().get(1));
        // The filtered view emits on every change even when its contents stay equal: {} at start,
        // {} again after a=1, then {a=2}, c=4 joins, c=9 drops out, and remove empties it.
        even.assertValues(ImmutableMap.of(), ImmutableMap.of(), ImmutableMap.of("a", 2),
                ImmutableMap.of("a", 2, "c", 4), ImmutableMap.of("a", 2), ImmutableMap.of());
        // blockingFirst gives a late subscriber the current state: b=3 and c=9, with "a" gone.
        assertEquals(ImmutableMap.of("b", 3, "c", 9), holder.getMapObservable().blockingFirst());
        assertEquals(Integer.valueOf(9), holder.expectValue("c").blockingGet());
        holder.getValue("a").test().assertValue(Optional.absent());
        // Only c=9 passes the predicate.
        holder.getAnyObservable(v -> v > 5).test().assertValue(Optional.of(9));
    }

    @Test
    public void nullMapValuesAreSkippedByPutAndRemovedByReset() {
        ValueHolder<String, Integer> holder = ValueHolder.empty(Integer.class);
        holder.put("a", 1);
        TestObserver<Optional<Integer>> a = holder.getObservable("a").test();
        Map<String, Integer> values = new HashMap<>();
        values.put("a", null);
        values.put("b", 2);

        // put skips the null entry, so "a" keeps 1 and observer a sees no emission.
        holder.put(values);
        assertEquals(ImmutableMap.of("a", 1, "b", 2), holder.getMapObservable().blockingFirst());
        // reset replaces the whole contents, so "a", mapped to null, is removed while "b" stays.
        holder.reset(values);
        assertEquals(ImmutableMap.of("b", 2), holder.getMapObservable().blockingFirst());
        a.assertValues(Optional.of(1), Optional.absent());
    }

    @Test
    public void scopedHoldersKeepOneHolderPerScope() {
        ScopedValueHolders<String, String, Integer> scoped =
                new ScopedValueHolders<>(ValueHolderConfig.config(String.class, Integer.class));
        ValueHolder<String, Integer> ship1 = scoped.in("ship1");
        assertSame(ship1, scoped.in("ship1"));
        assertNotSame(ship1, scoped.in("ship2"));

        ship1.put("x", 1);
        // Each list element is stored under the key the function computes, here 2 under "y", next
        // to x=1.
        scoped.in("ship1").merge(Arrays.asList(2), v -> "y");
        assertEquals(ImmutableMap.of("x", 1, "y", 2), scoped.in("ship1").getMapObservable().blockingFirst());
        // A scope that was never written to starts empty.
        assertEquals(Collections.emptyList(), scoped.in("ship2").all());
    }
}
