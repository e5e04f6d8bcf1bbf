/*
 * Checks three helpers: DateTimeUtils.min and max hand back one of their own arguments and pass
 * over a null one, StringUtils.implode joins items with a separator, and URLUtils.setAuth puts
 * user info into a URL while keeping the rest as written.
 */
package com.lorrirel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;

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
        // A null argument is passed over, and the result is null only when both are null.
        assertSame(late, DateTimeUtils.min(null, late));
        assertEquals(null, DateTimeUtils.min(null, null));
    }

    @Test
    public void implodeOfNothingIsEmpty() {
        // The blank item is dropped and "b " is trimmed, so only two items are joined.
        assertEquals("a,b", StringUtils.implode(",", new String[] {"a", " ", "b "}));
        assertEquals("", StringUtils.implode(",", new String[0]));
        assertEquals("", StringUtils.implode(",", Collections.<String>emptyList()));
    }

    @Test
    public void setAuthKeepsEscapesAndFragment() {
        assertEquals("http://bob:pw@host:8080/a%20b?q=x%26y#top",
                URLUtils.setAuth("http://host:8080/a%20b?q=x%26y#top", "bob", "pw"));
        // Existing user info is replaced, and a null password leaves the user name with no colon.
        assertEquals("http://bob@host/a%2Fb", URLUtils.setAuth("http://old@host/a%2Fb", "bob", null));
    }
}
