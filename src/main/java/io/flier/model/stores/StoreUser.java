/*
 * Keeps the signed-in user in memory as one shared instance, backed by a local JSON copy and by
 * the server. loadStore first fills memory from the local copy, then either fetches from the
 * server when UpdateCheck says the user area is due, or just fires the change notification.
 * reloadStore fetches with an ETag, keeps the cached user on a not-modified reply and otherwise
 * replaces and persists it. Renaming, setting the flier and marking headlines as seen each change
 * the user, write it back locally and notify.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Users;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;

public class StoreUser extends AbstractStore {

    /**
     * Created eagerly and reachable only through getInstance, since the constructor is private.
     */
    private static StoreUser ourInstance = new StoreUser();
    private User user;

    public static StoreUser getInstance() {
        return ourInstance;
    }

    private StoreUser() { }

    @Nullable
    public User getUser() {
        return this.user;
    }
    /**
     * Reads the local JSON only when memory is empty and a context is given, and never returns
     * null; the fallback empty User is returned but not stored, so changes to it don't reach the
     * store.
     */
    public User getUser(@Nullable final Context con) {
        if (this.user == null && con != null) {
            this.setUser(LocalOperations.getUserFromJSON(con));
        }
        return (this.user == null) ? new User() : this.user;
    }
    public void setUser(User user) {
        this.user = user;
        this.fireChanged();
    }

    @Override
    public void loadStore(@Nullable Context con) {
        if (con != null) {
            if (this.user == null) {
                this.setUser(LocalOperations.getUserFromJSON(con));
            }
            // When no update is due, the change notification still fires so observers pick up the
            // locally loaded user.
            if (UpdateCheck.isTimeToUpdate(UpdateCheck.UpdateCheckArea.KEY_USER, con)) {
                this.reloadStore(con);
            } else {
                this.fireChanged();
            }
        }
    }

    @Override
    public void reloadStore(@Nullable final Context con) {
        if (con != null) {
            // The area is marked updated before any request or network check, so this time is
            // recorded even when the device is offline.
            UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_USER, con);
            if (Connected.isNetworkConnected(con)) {
                new Users(con).getMe().setUseEtag(true).setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            // With the ETag, the server reports the user unchanged, so the cached
                            // user and local copy stay as they are.
                            if (status.isNotModified()) {
                                fireChanged();
                            } else {
                                setUser(GsonHelper.get().fromJson(returnedData, User.class));
                                persist(con);
                            }
                        } else {
                            // Failure records the attempt time again before reporting the error.
                            UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_USER, con);
                            notifyAboutError("Couldn't load current user", "Please check your connection");
                        }
                    }
                }).execute();
            } else {
                notifyAboutConnectionError();
            }
        }
    }

    @Override
    public void reloadStore(@Nullable Context con, @Nullable AsyncStoreCallDone done) {
    }

    @Override
    public void persist(@Nullable Context con) {
        if (con != null) {
            // Passes the in-memory user as it is, which is null after clear.
            LocalOperations.storeUserAsJSON(con, this.getUser());
        }
    }

    @Override
    public void clear(@Nullable Context con) {
        // Assigns the field directly, so no change notification fires before persisting.
        this.user = null;
        this.persist(con);
    }

    @Override
    public String getStoreId() {
        return StoreUser.class.getName();
    }

    /**
     * Loads the user if needed, then sends the new name; on success the reply replaces and
     * persists the user, notifies observers and finishes with SUCCESS and that user, otherwise
     * finishes with FAILURE and null. A null context does nothing and never calls done.
     */
    public void updateName(String newName, final Context con, final AsyncStoreCallDone done) {
        if (con != null) {
            Users userService = new Users(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        setUser(GsonHelper.get().fromJson(returnedData, User.class));
                        persist(con);
                        notifyObservers();
                        finish(done, ResultStatus.SUCCESS, user);
                    } else {
                        finish(done, ResultStatus.FAILURE, null);
                    }
                }
            }, con);
            this.getUser(con);
            // getUser's empty-User fallback isn't stored, so this checks whether a user really
            // exists.
            if (this.user == null) {
                finish(done, ResultStatus.FAILURE, null);
                return;
            }
            userService.updateUserWith(this.user.getId(), newName, 0);
        }
    }

    public void updateUserFlier(Flier flier, @Nullable Context con) {
        if (con != null) {
            if (this.user == null) {
                // Assigned directly, so the only notification is the one after the flier is set.
                this.user = LocalOperations.getUserFromJSON(con);
            }
            if (this.user != null) {
                this.user.setFlier(flier);
                this.persist(con);
                this.fireChanged();
            }
        }
    }

    public void setLastSeenHeadlines(final Context con) {
        // A null user or no network sends nothing and calls nothing back.
        if (user != null && Connected.isNetworkConnected(con)) {
            new Users(con).setLastSeen(this.user).setCallback(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        // Fills the existing user object instead of calling setUser, so the change
                        // notification is fired explicitly afterwards; a failed reply is ignored.
                        GsonHelper.populate(returnedData, User.class, StoreUser.this.user);
                        persist(con);
                        fireChanged();
                    }
                }
            }).execute();
        }
    }
}
