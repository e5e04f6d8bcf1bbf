/*
 * Checks merging of TagValue, where each tag holds a TimeValue and get() without a tag spans the
 * samples of all tags, plus the set and list unions in MergeUtils.
 */
package com.lorrirel.value.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.common.collect.ImmutableSet;
import com.lorrirel.value.time.TimeValue;
import com.lorrirel.value.utils.MergeUtils;

import java.util.Arrays;

import org.junit.Test;

public class TagValueTest {

    @Test
    public void mergeTaggedValues() {
        TagValue<String, TimeValue<String>> a = TagValue.with("phone", TimeValue.with(1L, "x"));
        TagValue<String, TimeValue<String>> b = TagValue.with("phone", TimeValue.with(2L, "y"))
                .put("tablet", TimeValue.with(3L, "z"));

        TagValue<String, TimeValue<String>> merged = a.merge(b);
        assertEquals(ImmutableSet.of("phone", "tablet"), merged.getTags());
        assertEquals(2, merged.get("phone").size());
        // The untagged view holds all three samples from both tags, and the latest by time is "z"
        // at 3.
        assertEquals(3, merged.get().size());
        assertEquals("z", merged.get().latestValue());
        // Merging data that is already contained returns the same instance, as does merging null.
        assertSame(merged, merged.merge(a));
        assertSame(merged, merged.merge(null));

        assertEquals(ImmutableSet.of(1, 2, 3), MergeUtils.mergeSet(ImmutableSet.of(1, 2), ImmutableSet.of(2, 3)));
        // The first list's items keep their order, and the second list adds only 3 because 2 is
        // already present.
        assertEquals(Arrays.asList(1, 2, 3), MergeUtils.mergeList(Arrays.asList(1, 2), Arrays.asList(3, 2)));
    }
}
