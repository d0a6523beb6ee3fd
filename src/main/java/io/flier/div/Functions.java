package io.flier.div;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generator of ids that are unique while the app runs.
 */
public final class Functions
{
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private Functions()
    {
    }

    public static Long nextId()
    {
        return NEXT_ID.incrementAndGet();
    }
}
