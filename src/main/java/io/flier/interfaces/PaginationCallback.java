/*
 * Declares three no-argument notifications: loading forward, loading backward, or being unable to
 * load.
 */
package io.flier.interfaces;

public interface PaginationCallback
{
    void didLoadNext();

    void didLoadPrevious();

    void unableToLoad();
}
