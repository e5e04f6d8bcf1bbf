package com.bravivex.cloud.util;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * A sequential stream over any Iterable, e.g. what a CrudRepository's findAll returns.
     */
    public static <T> Stream<T> stream(Iterable<T> iterable)
    {
        return StreamSupport.stream(iterable.spliterator(), false);
    }
}
