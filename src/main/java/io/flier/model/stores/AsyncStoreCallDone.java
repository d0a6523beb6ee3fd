package io.flier.model.stores;

import android.support.annotation.Nullable;

/**
 * Interface to implement if we need to handle async calls
 * Will allow multiple load from one screen...
 *
 * ResultObject -> The Store where our item are living
 */
public interface AsyncStoreCallDone<T> {
    // todo error codes...
    // todo we can rely on the observer for this!
    void storeReloaded(ResultStatus status , @Nullable T result);
}
