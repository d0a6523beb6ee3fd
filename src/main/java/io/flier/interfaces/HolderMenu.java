/*
 * Declares three no-argument methods that implementers supply to set up, open and close a menu.
 */
package io.flier.interfaces;

public interface HolderMenu
{
    void initMenu();
    void openMenu();
    void closeMenu();
}
