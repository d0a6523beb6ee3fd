package io.flier.model.stores;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.Observable;
import java.util.Observer;

/**
 * Source of truth: Stores
 *
 * This Class should be the beginning point.
 * All Store specific classes should extend this class.
 */

public abstract class AbstractStore<T> extends Observable {
    /**
     * Keys under which notifyAboutError puts the title and message in the observer bundle.
     */
    public static final String BUNDLE_ERROR_MESSAGE = "io.flier.store.error.message";
    public static final String BUNDLE_ERROR_TITLE = "io.flier.store.error.title";

    /**
     * Return the unique ID identifiying a Store
     * (should always return the classname: StoreUser.class.getName()
     *
     * @return
     */
    public abstract String getStoreId();

    /**
     * Clear all data
     *
     * @param context
     */
    public abstract void clear(@Nullable Context context);

    /**
     * Reloads the store and also runs a network call if it is needed
     *
     * @param ctx
     */
    public abstract void loadStore(@Nullable Context ctx);

    /**
     * Reloads the store from network
     *
     * @param ctx
     */
    public abstract void reloadStore(@Nullable Context ctx);

    /**
     * AsyncCall
     *
     * @param ctx
     */
    public abstract void reloadStore(@Nullable Context ctx, @Nullable AsyncStoreCallDone<T> done);

    /**
     * Persist all data back to persistent disk
     */
    public abstract void persist(@Nullable Context context);

    /**
     * Checks if we can handle the update or not
     * @param param
     * @return
     */
    public boolean wasMe(@Nullable Object param) {
        // Observers shared by several stores tell senders apart by this. A null or non-Bundle
        // argument, or a bundle without this store's id as a key, gives false.
        return param != null && (param instanceof Bundle) && ((Bundle) param).containsKey(getStoreId());
    }

    // region Observer meddle
    @Override
    public void setChanged() {
        // Observable declares this protected; the public override lets other classes mark a store
        // as changed.
        super.setChanged();
    }

    @Override
    public void clearChanged() {
        super.clearChanged();
    }

    /**
     * Adds an observer and returns the current instance
     * Here for easier fluent handling
     *
     * @param bytesReceiver
     * @return
     */
    public AbstractStore addObserverToStore(Observer bytesReceiver) {
        // Returns the store so registration can be chained.
        super.addObserver(bytesReceiver);
        return this;
    }


    /**
     * We can't pass string to "notifyObserver"
     * So we assemble a little bundle with out Store name ^^
     *
     * We run this on the mainThread
     */
    public void notifyAboutError(final String title, final String msg) {
        // Posted to the main looper, so observers run on the UI thread after this call returns,
        // whichever thread reports the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                Bundle bun = new Bundle();
                // The store id is used as a key so wasMe matches this bundle.
                bun.putString(getStoreId(), getStoreId());
                bun.putString(BUNDLE_ERROR_TITLE, title);
                bun.putString(BUNDLE_ERROR_MESSAGE, msg);
                notifyObservers(bun);
            }
        });

    }

    /**
     * Connection is missing :)
     */
    public void notifyAboutConnectionError() {
        notifyAboutError("No network connection", "No network connection");
    }

    /**
     * Fire and tell everybody listening that I have changed!
     */
    public void fireChanged() {
        // dispatch on the UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Observable.notifyObservers does nothing unless the changed flag is set, so it
                // must be set first.
                setChanged();
                Bundle bun = new Bundle();
                bun.putString(getStoreId(), getStoreId());
                notifyObservers(bun);
                clearChanged();
            }
        });
    }


    /**
     * Calls the callback on the UIThread if one is given
     * @param done
     * @param success
     * @param data
     * @param <T>
     */
    protected <T> void finish(@Nullable final AsyncStoreCallDone done,
                              final ResultStatus success, final T data) {
        // With no callback nothing is posted. The callback runs later, on the main thread.
        if (done != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    done.storeReloaded(success, data);
                }
            });
        }
    }
    // endregion

}
