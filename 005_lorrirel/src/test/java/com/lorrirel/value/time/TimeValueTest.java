/*
 * Checks sampling of TimeValue and TagTimeValue at a given time through the interpolators in
 * Interpolators, with tag-specific and tag-independent lookups, and checks that putting or merging
 * samples already present changes nothing.
 */
package com.lorrirel.value.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorrirel.value.time.interpolation.Interpolators;

import org.junit.Test;

public class TimeValueTest {

    @Test
    public void interpolateTimeValues() {
        TimeValue<Double> tv = TimeValue.with(100L, 1.0).put(200L, 3.0);
        // Halfway from (100, 1.0) to (200, 3.0) gives 2.0.
        assertEquals(2.0, tv.valueAt(150L, Interpolators.linearDouble(false)), 1e-9);
        // 130 is nearer to 100 than to 200, so the sample at 100 supplies the value.
        assertEquals(1.0, tv.valueAt(130L, Interpolators.nearest()), 0);
        // Past the last sample, hold keeps its value of 3.0.
        assertEquals(3.0, tv.valueAt(900L, Interpolators.hold()), 0);
        // Before the first sample, the linear interpolator gives null.
        assertNull(tv.valueAt(50L, Interpolators.linearDouble(false)));
        assertSame(tv, tv.put(200L, 3.0)); // an equal sample changes nothing
        // The order of merging does not matter: the same samples added either way compare equal.
        assertEquals(tv, TimeValue.with(200L, 3.0).merge(TimeValue.with(100L, 1.0)));

        TagTimeValue<String, Integer> tagged = TagTimeValue.with("gps", 0L, 0).put("gps", 10L, 100).put("log", 5L, 7);
        assertEquals(Integer.valueOf(50), tagged.valueAt("gps", 5L, Interpolators.linearInt(true)));
        // Without a tag, the "log" sample lies exactly at 5, and its 7 comes back instead of the
        // gps value of 50.
        assertEquals(Integer.valueOf(7), tagged.valueAt(5L, Interpolators.linearInt(true)));
        assertEquals(new ValueSample<>(10L, 100), tagged.latest("gps"));
        assertSame(tagged, tagged.put("log", 5L, 7));
        // Merging a sample that is already present still leaves three samples.
        assertEquals(3, tagged.merge(TagTimeValue.with("log", 5L, 7)).size());
        // without its tag, the sample at 5 no longer answers tag-independent lookups
        assertEquals(Integer.valueOf(50), tagged.remove("log").valueAt(5L, Interpolators.linearInt(true)));
        assertEquals(2, tagged.remove("log").size());
    }

    @Test
    public void interpolateLongTimestamps() {
        long t0 = 1_700_000_000_000L; // milliseconds
        TimeValue<Long> tv = TimeValue.with(0L, t0).put(1000L, t0 + 2000);
        assertEquals(Long.valueOf(t0 + 1000), tv.valueAt(500L, Interpolators.linearLong(false)));
        assertEquals(Long.valueOf(t0 + 1000), tv.valueAt(500L, Interpolators.cosineLong(false)));
        // A quarter of the way along, 2000 × (1 − cos(π/4)) / 2 ≈ 292.9, and the test expects 293.
        assertEquals(Long.valueOf(t0 + 293), tv.valueAt(250L, Interpolators.cosineLong(false)));
        // ints beyond a float's 24-bit mantissa keep their last digit
        TimeValue<Integer> big = TimeValue.with(0L, 16_777_217).put(2L, 16_777_221);
        // The expected midpoint 16,777,219 is odd, and above 2^24 a float holds only even
        // integers.
        assertEquals(Integer.valueOf(16_777_219), big.valueAt(1L, Interpolators.linearInt(false)));
    }
}
