/*
 * Holds the current user's pending requests to join groups, in memory only, since persist and the
 * callback overload of reloadStore are empty. loadStore fetches only when UpdateCheck says the
 * area is due. reloadStore needs a user from StoreUser and a network connection; it marks the area
 * updated, then replaces the list with the "groupCodes" array from the reply, or reports an error
 * and resets the check so a later load retries.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Groups;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.UpdateCheck;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.List;

public class StoreMyJoinGroupRequests extends AbstractStore{

    private static StoreMyJoinGroupRequests ourInstance = new StoreMyJoinGroupRequests();
    /**
     * Starts as an empty, non-null list. The setter swaps the reference, so a list returned
     * earlier by the getter keeps the old entries.
     */
    private List<JoinGroupRequest> myPendingJoinGroupRequests = new ArrayList<>();

    public static StoreMyJoinGroupRequests getInstance() { return ourInstance; }

    private StoreMyJoinGroupRequests() {}

    public List<JoinGroupRequest> getMyPendingJoinGroupRequests() {
        return myPendingJoinGroupRequests;
    }

    public boolean isStoreEmpty() {
        return myPendingJoinGroupRequests.size() <= 0;
    }

    private void setMyPendingJoinGroupRequests(List<JoinGroupRequest> myPendingJoinGroupRequests) {
        this.myPendingJoinGroupRequests = myPendingJoinGroupRequests;
        super.fireChanged();
    }

    public void loadStore(@Nullable Context context) {
        // Unlike the groups store, no change event is fired when the area is not yet due.
        if(context != null && UpdateCheck.isTimeToUpdate(UpdateCheck.UpdateCheckArea.KEY_MY_JOIN_GROUPS, context))
            reloadStore(context);
    }

    public void reloadStore(@Nullable final Context context) {
        if(context != null) {
            // Without a user no request is made and no error is reported.
            User user = StoreUser.getInstance().getUser(context);
            if(user != null) {
                if(Connected.isNetworkConnected(context)) {
                    UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_MY_JOIN_GROUPS, context);
                    new Groups(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                            if (status.isOk()) {
                                // The parsed list replaces the old one whole, and the setter fires
                                // the change event.
                                List<JoinGroupRequest> pendingRequests = new JSONToObjects<JoinGroupRequest>().toListOfObjects(returnedData, "groupCodes", JoinGroupRequest[].class);
                                setMyPendingJoinGroupRequests(pendingRequests);
                            }
                            else {
                                fireNotAbleToLoadData();
                                UpdateCheck.reset(UpdateCheck.UpdateCheckArea.KEY_MY_JOIN_GROUPS, context);
                            }
                        }
                    }, context).getPendingRequestForJoiningGroups(user);
                }
                else
                    super.notifyAboutConnectionError();
            }
        }
    }

    /**
     * This overload does nothing; done is never called.
     */
    public void reloadStore(@Nullable Context context, @Nullable AsyncStoreCallDone done) {}

    public void persist(@Nullable Context context) {}

    public String getStoreId() {
        return StoreMyJoinGroupRequests.class.getName();
    }

    /**
     * Empties the current list in place and fires no change event.
     */
    public void clear(@Nullable Context context) {
        myPendingJoinGroupRequests.clear();
    }

    /**
     * Sends the fixed title and message through the base store's error notification.
     */
    private void fireNotAbleToLoadData() {
        super.notifyAboutError("Not able to load data.", "Please check your connection.");
    }
}
