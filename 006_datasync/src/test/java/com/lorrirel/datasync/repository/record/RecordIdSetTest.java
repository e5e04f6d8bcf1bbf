/*
 * Checks record id sets per creating peer and their range text form. Ranges print merged as
 * "a-b,c" and "-" means none. Parsing allows spaces and any order, and malformed text throws
 * IllegalArgumentException.
 */
package com.lorrirel.datasync.repository.record;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.util.DiscreteRange;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class RecordIdSetTest {

    private final PeerId p = PeerId.random();

    /** Build, print and parse record id sets in the "a-b,c" form, "-" for none. */
    @Test
    public void buildsPrintsAndParsesRecordIdSets() {
        RecordIdSet ids = RecordIdSet.from(RecordId.create(p, 1), RecordId.create(p, 2), RecordId.create(p, 3), RecordId.create(p, 7));
        // Numbers 1, 2, 3 and 7 collapse to the range 1-3 and the point 7.
        assertEquals("1-3,7", ids.getNumbers(p).toString());
        // A peer with no numbers prints "-".
        assertEquals("-", ids.getNumbers(PeerId.random()).toString());

        RecordIdSet parsed = RecordIdSet.empty().add(p, DiscreteRangeSet.fromString("1-3, 7"));
        assertEquals(ids.getIds(), parsed.getIds());
        assertTrue(parsed.contains(RecordId.create(p, 2)));
        assertFalse(parsed.contains(RecordId.create(p, 4)));

        assertTrue(DiscreteRangeSet.fromString("-").isEmpty());
        assertEquals("4", DiscreteRange.point(4).toString());
        assertEquals(DiscreteRange.range(2, 5), DiscreteRange.fromString(" 2-5 "));
    }

    @Test
    public void parsingMergesRangesAndRejectsMalformedOnes() {
        // 3 lies inside 1-4 and 5-9 is adjacent to it, so they merge to 1-9; 12 stays apart.
        assertEquals("1-9,12", DiscreteRangeSet.fromString("12,5-9,1-4,3").toString());
        assertEquals(9, DiscreteRangeSet.fromString("1-9").getPointCount());
        // A reversed range, a non-number and a missing upper bound.
        for (String bad : new String[]{"3-1", "x", "1-"}) {
            try {
                DiscreteRangeSet.fromString(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
