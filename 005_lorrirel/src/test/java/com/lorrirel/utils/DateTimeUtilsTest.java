package com.lorrirel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.joda.time.DateTime;
import org.junit.Test;

public class DateTimeUtilsTest {

    @Test
    public void minAndMaxPickEarlierAndLaterDate() {
        DateTime early = new DateTime(2020, 1, 1, 0, 0);
        DateTime late = early.plusHours(1);
        assertSame(early, DateTimeUtils.min(early, late));
        assertSame(early, DateTimeUtils.min(late, early));
        assertSame(late, DateTimeUtils.max(early, late));
        assertSame(late, DateTimeUtils.min(null, late));
        assertEquals(null, DateTimeUtils.min(null, null));
    }
}
