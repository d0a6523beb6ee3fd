package io.flier.app;

import java.util.Observable;

/**
 * In-app notification bus. Senders flag a change, post a Bundle with notifyObservers and clear
 * the flag again; every registered Observer receives that Bundle in update().
 */
public class NotificationCenter extends Observable {

    private static NotificationCenter ourInstance = new NotificationCenter();

    public static NotificationCenter getInstance() {
        return ourInstance;
    }

    private NotificationCenter() { }

    @Override
    public void setChanged() {
        // Observable declares this protected; senders in other packages need it public.
        super.setChanged();
    }

    @Override
    public void clearChanged() {
        super.clearChanged();
    }
}
