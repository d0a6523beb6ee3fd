/*
 * Singleton store of the pending join requests for one chosen group. A caller sets the group with
 * setSelectedGroup and then calls loadStore, which asks Groups for that group's requests only when
 * the user is its admin. The response's groupCodes array replaces the list and observers are
 * notified on the main thread. removeObject drops a handled request locally and notifies again.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Groups;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.ApiResponseStatus;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pending JoinRequest for a given Group
 */

public class StoreAdminJoinSpecificGroupRequest extends AbstractStore{

    private static StoreAdminJoinSpecificGroupRequest ourInstance = new StoreAdminJoinSpecificGroupRequest();

    /**
     * List filled with people who wish to join
     */
    private List<JoinGroupRequest> pendingJoinGroupRequests = new ArrayList<>();


    /**
     * Group the pending requests are loaded for
     */
    private Group selectedGroup;


    public static StoreAdminJoinSpecificGroupRequest getInstance() {
        return ourInstance;
    }

    private StoreAdminJoinSpecificGroupRequest() {
    }

    //region Getter / Setter

    public List<JoinGroupRequest> getPendingJoinGroupRequests() {
        return pendingJoinGroupRequests;
    }


    public Group getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Only records the group; nothing is fetched until loadStore runs, and the old list stays
     * until the new response arrives.
     */
    public void setSelectedGroup(Group selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    private void setPendingJoinGroupRequests(List<JoinGroupRequest> pendingJoinGroupRequests) {
        this.pendingJoinGroupRequests = pendingJoinGroupRequests;
        super.fireChanged();
    }

    /**
     * Removes by equals, so the request must match an element of the current list; observers are
     * notified even when nothing was removed.
     */
    public void removeObject(JoinGroupRequest jgr){
        this.pendingJoinGroupRequests.remove(jgr);
        super.fireChanged();
    }
    //endregion

    //region Super-Stuff
    @Override
    public void loadStore(@Nullable final Context ctx) {
        if (ctx == null){
            return;
        }
        if (Connected.isNetworkConnected(ctx)){
            // With no group set, or a group the user does not administer, the call ends here
            // silently: no request, no error and no notification.
            if (selectedGroup != null && selectedGroup.isAdmin()) {
                Groups g = new Groups(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        // A failed response is dropped without an error bundle, leaving the
                        // previous list.
                        if (status.isOk()) {
                            setPendingJoinGroupRequests(new JSONToObjects<JoinGroupRequest>()
                                    .toListOfObjects(
                                            returnedData,
                                            "groupCodes",
                                            JoinGroupRequest[].class));
                        }
                    }
                }, ctx);
                g.getPendingRequestsAsAdminForGroup(selectedGroup);
            }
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
        // Clears in place without notifying observers; selectedGroup is kept.
        this.pendingJoinGroupRequests.clear();
    }
    //endregion

    @Override
    public String getStoreId() {
        return StoreAdminJoinSpecificGroupRequest.class.getName();
    }

}
