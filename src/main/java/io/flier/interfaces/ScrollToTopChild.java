/*
 * Single-method contract for anything that can be asked to scroll back to its top.
 */
package io.flier.interfaces;

public interface ScrollToTopChild
{
    void scrollToTop();
}
