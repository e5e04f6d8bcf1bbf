/*
 * Exercises Segments, which cuts overlapping intervals into non-overlapping pieces. Parts covered
 * once are trimmed and parts covered twice are blended. It then groups adjoining pieces into
 * clusters and finds the piece at a point.
 */
package com.bravivex.utils.interval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class SegmentsTest {

    /** An interval labelled with the names of the intervals it was cut or blended from. */
    private static final class Named extends AbstractInterval<Named> {
        final String name;

        Named(String name, long start, long end) {
            super(start, end);
            this.name = name;
        }

        @Override
        public Named trim(long newStart, long newEnd) {
            return new Named(name, newStart, newEnd);
        }

        @Override
        public Named blend(Named other, long overlapStart, long overlapEnd) {
            // Names are joined in sorted order, so blending a with b or b with a both give ab.
            String n = name.compareTo(other.name) < 0 ? name + other.name : other.name + name;
            return new Named(n, overlapStart, overlapEnd);
        }

        @Override
        public String toString() {
            return name + super.toString();
        }
    }

    @Test
    public void cutsBlendsClustersAndFinds() {
        Segments<Named> segs = Segments.fromIntervals(Arrays.asList(
                new Named("b", 5, 15), new Named("c", 20, 30), new Named("a", 0, 10)));
        // Input order does not matter. a0..10 and b5..15 overlap on 5..10, which gives a0..5,
        // ab5..10 and b10..15. c stays whole, and the gap 15..20 makes two clusters.
        assertEquals("[a0..5, ab5..10, b10..15, c20..30]", segs.getAll().toString());
        assertEquals(2, segs.buildClusters().size());
        assertEquals("ab5..10", segs.findAt(7).toString());
        assertEquals("b10..15", segs.findAt(10, true).toString());
        assertNull(segs.findAt(17));
        // Point 30, a segment's end, is found only with the flag. At 10 the flagged lookup yields
        // b10..15, where ab ends and b starts.
        assertNull(segs.findAt(30));
        assertEquals("c20..30", segs.findAt(30, true).toString());

        Segments<Named> more = segs.add(new Named("d", 12, 22));
        // d12..22 splits b at 12, fills 15..20 alone, blends with c on 20..22 and bridges both
        // clusters into one.
        assertEquals("[a0..5, ab5..10, b10..12, bd12..15, d15..20, cd20..22, c22..30]", more.getAll().toString());
        assertEquals(1, more.buildClusters().size());
    }

    @Test
    public void tiesOrderByEndAndAnAttachedBlenderServesLaterAdds() {
        IntervalBlender<Named> earlierWins = new IntervalBlender<Named>() {
            public Named trim(Named interval, long newStart, long newEnd) { return interval.trim(newStart, newEnd); }
            // Blending keeps the first argument, so the output shows which of two overlapping
            // intervals was ordered first.
            public Named blend(Named a, Named b, long overlapStart, long overlapEnd) { return a.trim(overlapStart, overlapEnd); }
        };
        Segments<Named> segs = Segments.fromIntervals(Arrays.asList(
                new Named("a", 0, 10), new Named("b", 0, 5), new Named("c", 8, 20)), earlierWins);
        // b0..5 sorts before a0..10 on the equal start because it ends sooner, so b wins 0..5; a
        // wins 8..10 over c.
        assertEquals("[b0..5, a5..8, a8..10, c10..20]", segs.getAll().toString());
        // The blender given at creation also serves the added d, so c keeps 15..20.
        assertEquals("[b0..5, a5..8, a8..10, c10..15, c15..20, d20..25]", segs.add(new Named("d", 15, 25)).getAll().toString());
    }
}
