/*
 * Singleton store of the pending join requests across all groups the current user administers.
 * loadStore fetches them over the network through GroupCodes, and the callback parses the
 * response's groupCodes array. The setter then swaps in the new list and notifies observers on the
 * main thread. Errors and missing connectivity reach observers as error bundles instead of data.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.GroupCodes;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.ApiResponseStatus;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pending join requests for the groups the user administers
 */

public class StoreAdminJoinGroupRequests extends AbstractStore{

    /**
     * Eagerly created single instance shared by every caller, so the list outlives any one screen.
     */
    private static StoreAdminJoinGroupRequests ourInstance = new StoreAdminJoinGroupRequests();

    /**
     * List filled with people who wish to join
     */
    private List<JoinGroupRequest> usersThatWishToJoinYourGroups = new ArrayList<>();

    public static StoreAdminJoinGroupRequests getInstance() {
        return ourInstance;
    }

    private StoreAdminJoinGroupRequests() {
    }

    //region Super-Stuff
    @Override
    public void loadStore(@Nullable final Context ctx) {
        if (ctx == null){
            return;
        }
        // Without a connection no request is made and the current list stays as it was.
        if (Connected.isNetworkConnected(ctx)){
            // lets get data
            GroupCodes reqGroupCodes = new GroupCodes(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()){
                        setUsersThatWishToJoinYourGroups(new JSONToObjects<JoinGroupRequest>()
                                .toListOfObjects(
                                returnedData,
                                "groupCodes",
                                JoinGroupRequest[].class));
                    }else{
                        // A failed response leaves the previous list in place and only posts an
                        // error bundle to observers.
                        notifyAboutError("Couldn't load data", "Please check your connection.");
                    }
                }
            }, ctx);
            reqGroupCodes.getPendingJoinGroupRequestsAsAdmin();
        }else{
            super.notifyAboutConnectionError();
        }
    }

    @Override
    public void reloadStore(@Nullable Context ctx) {

    }

    @Override
    public void reloadStore(@Nullable Context ctx, @Nullable AsyncStoreCallDone done) {

    }

    @Override
    public void persist(@Nullable Context context) {

    }

    @Override
    public void clear(@Nullable Context context) {
        // Empties the list in place without notifying observers; anyone holding the list from the
        // getter sees it empty.
        this.usersThatWishToJoinYourGroups.clear();
    }
    //endregion


    //region Getter / Setter
    public List<JoinGroupRequest> getUsersThatWishToJoinYourGroups() {
        // Returns the live list, not a copy; after the next successful load this reference is
        // replaced rather than updated.
        return usersThatWishToJoinYourGroups;
    }

    private void setUsersThatWishToJoinYourGroups(List<JoinGroupRequest> usersThatWishToJoinYourGroups) {
        this.usersThatWishToJoinYourGroups = usersThatWishToJoinYourGroups;
        fireChanged();
    }

    @Override
    public String getStoreId() {
        return StoreAdminJoinGroupRequests.class.getName();
    }
    //endregion
}
