/*
 * Checks that ListDiff builds an edit script between two lists and that applying it to a copy of
 * the source reproduces the destination. It covers surrogate-keyed strings and plain integers.
 */
package com.lorrirel.diff;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListDiffTest {

    /** Keyed by the first letter, valued by the whole string. */
    private static DiffSurrogate byInitial(String s) {
        // Keying on the first letter makes "c1" and "c2" the same element with a changed value, so
        // the diff records an update rather than a remove plus an insert.
        return new DiffSurrogate() {
            public Object getKey() { return s.charAt(0); }
            public Object getValue() { return s; }
        };
    }

    @Test
    public void diffAndApplyScript() {
        List<String> src = Arrays.asList("a1", "b1", "c1", "d1", "e1");
        List<String> dest = Arrays.asList("e1", "c2", "f1", "a1", "d1");
        ListDiff<String> diff = ListDiff.diff(
                DiffUtils.surrogateList(ListDiffTest::byInitial, src),
                DiffUtils.surrogateList(ListDiffTest::byInitial, dest));
        // Source keys are a b c d e and destination keys are e c f a d. Only b disappears, giving
        // one remove, while f is inserted.
        assertEquals(1, diff.getRemoves().size());
        assertEquals("c2", diff.getUpdates().get(0).getNewValue());

        // applyTo edits the list in place, and Arrays.asList is fixed-size, so the test works on a
        // resizable copy.
        List<String> list = new ArrayList<>(src);
        diff.applyTo(list);
        assertEquals(dest, list);

        // plain elements are their own keys
        List<Integer> ints = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        ListDiff.<Integer>diff(ints, Arrays.asList(4, 3, 5, 1)).applyTo(ints);
        assertEquals(Arrays.asList(4, 3, 5, 1), ints);
    }
}
