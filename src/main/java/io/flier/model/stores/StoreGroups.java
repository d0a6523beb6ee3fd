/*
 * Keeps one shared in-memory list of the user's groups, seeded from a JSON file on disk and
 * refreshed from the server through the Groups caller. loadStore reads the disk copy only while
 * the list is still null, then either asks the server when UpdateCheck says the groups area is
 * due, or just fires a change so listeners redraw from the cache. Group and member changes go to
 * the server first and, on success, patch the cached list, write it back to disk and fire a
 * change. Flier methods only patch the cache and disk, with no server call.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Groups;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.Membership;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.List;

public class StoreGroups extends AbstractStore<List<Group>> {

    /**
     * Created eagerly; every caller of getInstance shares this one instance and its list.
     */
    private static StoreGroups ourInstance = new StoreGroups();
    /**
     * Stays null until it is first filled from disk, from the server or by addGroup; getGroups
     * hides the null behind an empty list.
     */
    private List<Group> groups;
    /**
     * Key under which UpdateCheck tracks when the groups were last fetched.
     */
    private UpdateCheck.UpdateCheckArea AREA = UpdateCheck.UpdateCheckArea.KEY_GROUPS;

    public static StoreGroups getInstance() { return ourInstance; }

    private StoreGroups() { }

    /**
     * Reads the disk copy only when no list exists yet, so newer data already in memory is never
     * overwritten by the file. A null result from the disk read leaves the list null. Returns this
     * so a call can be chained.
     */
    public StoreGroups initLocal(@Nullable Context context) {
        if(context != null && groups == null) {
            List<Group> localGroups = LocalOperations.getListfromJSON(context, LocalOperations.DiskLocation.GROUPS, Group[].class);
            setGroups(localGroups);
        }
        return this;
    }

    /**
     * Copies into the existing list instead of swapping the reference, so a list already handed
     * out by getGroups sees the new content. Null input is ignored and fires no change.
     */
    public void setGroups(@Nullable List<Group> groups) {
        if(groups != null) {
            if(this.groups == null) this.groups = new ArrayList<>();
            this.groups.clear();
            this.groups.addAll(groups);
            super.fireChanged();
        }
    }

    public List<Group> getGroups() {
        // When the list is still null, each call returns a new empty list, so adding to that list
        // never reaches the store.
        return (groups == null) ? new ArrayList<Group>() : groups;
    }

    public void loadStore(@Nullable final Context context) {
        if(context != null) {
            if(groups == null) {
                List<Group> localGroups = LocalOperations.getListfromJSON(context, LocalOperations.DiskLocation.GROUPS, Group[].class);
                setGroups(localGroups);
            }

            // Not due: fire a change so listeners redraw from what was just read from disk.
            if(UpdateCheck.isTimeToUpdate(AREA, context))
                reloadStore(context);
            else
                fireChanged();
        }
    }

    public void reloadStore(@Nullable final Context context) {
        if(context != null) {
            if(Connected.isNetworkConnected(context)) {
                // The area is marked updated before the reply arrives; the failure branch below
                // calls UpdateCheck.reset so the next loadStore tries again.
                UpdateCheck.setAreaAsUpdated(AREA, context);

                // With ETag on, the server can answer "not modified"; the cached list is then kept
                // and listeners are only notified.
                new Groups(context).getGroups().setUseEtag(true).setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                        if(status.isOk()) {
                            if(!status.isNotModified()) {
                                // Parses the array under the "groups" key, replaces the whole
                                // cached list and writes it to disk.
                                List<Group> groups = new JSONToObjects<Group>().toListOfObjects(returnedData, "groups", Group[].class);
                                setGroups(groups);
                                persist(context);
                            }
                            else
                                fireChanged();
                        }
                        else
                            UpdateCheck.reset(AREA, context);
                    }
                }).execute();
            }
            else
                super.notifyAboutConnectionError();
        }
    }

    /**
     * This overload does nothing; the callback is never called.
     */
    public void reloadStore(@Nullable final Context context, @Nullable final AsyncStoreCallDone<List<Group>> done) { }

    public void persist(@Nullable Context context) {
        if(context != null) {
            // Writes the whole current list; every mutation below calls this before firing its
            // change.
            LocalOperations.storeListAsJSON(context, groups, LocalOperations.DiskLocation.GROUPS);
        }
    }

    public String getStoreId() { return StoreGroups.class.getName(); }

    @Nullable
    public Group getGroupById(String groupId) {
        for(Group g : getGroups()) {
            if(g.getId().equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Empties the list in memory and writes the empty list to disk; no change event is fired here.
     */
    public void clear(@Nullable final Context context) {
        if(groups != null) groups.clear();
        persist(context);
    }

    /**
     * Nothing happens, and done is not called, when context is null. On success the reply is
     * parsed as one Group and appended to the cache before done gets it.
     */
    public void createGroup(@Nullable final Context context, String groupname, final AsyncStoreCallDone<Group> done) {
        if(context != null) {
            if(Connected.isNetworkConnected(context)) {
                new Groups(context).createGroup(groupname).setCallback(new OnAsyncRequestDone() {
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                        if(status.isOk()) {
                            Group group = GsonHelper.get().fromJson(returnedData, Group.class);
                            addGroup(context, group);
                            finish(done, ResultStatus.SUCCESS, group);
                        }
                        else {
                            finish(done, ResultStatus.FAILURE.setStatusMsg("Couldn't create group. Please check your connection."), null);
                        }
                    }
                }).execute();
            }
            else {
                finish(done, ResultStatus.FAILURE.setNetworkIssue(), null);
            }
        }
    }

    /**
     * On success the group the server returns replaces the cached group with the same id; if no
     * cached group matches, the cache is left as it is but done still gets SUCCESS.
     */
    public void updateGroup(@Nullable final Context context, final Group group, final AsyncStoreCallDone<Group> done) {
        if(context != null) {
            if(Connected.isNetworkConnected(context)) {
                new Groups(context).updateGroup(group).setCallback(new OnAsyncRequestDone() {
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                        if(status.isOk()) {
                            // This local shadows the group parameter, so the cache gets the
                            // server's copy, not the one that was sent.
                            Group group = GsonHelper.get().fromJson(returnedData, Group.class);
                            updateGroupLocally(context, group);
                            finish(done, ResultStatus.SUCCESS, group);
                        }
                        else {
                            finish(done, ResultStatus.FAILURE.setStatusMsg("Couldn't update group. Please check your connection."), null);
                        }
                    }
                }).execute();
            }
            else {
                finish(done, ResultStatus.FAILURE.setNetworkIssue(), null);
            }
        }
    }

    /**
     * Linear search by id; only the first match is replaced. If the list is null, getGroups yields
     * an empty list, so the loop never reaches groups.set.
     */
    private void updateGroupLocally(Context context, Group group) {
        for(int i = 0; i < getGroups().size(); i++) {
            if(getGroups().get(i).getId().equals(group.getId())) {
                groups.set(i, group);

                persist(context);
                fireChanged();
                break;
            }
        }
    }

    /**
     * Unlike updateGroupLocally, this creates the list when it is still null.
     */
    private void addGroup(Context context, Group group) {
        if(groups == null) groups = new ArrayList<>();
        groups.add(group);

        persist(context);
        fireChanged();
    }

    /**
     * Sends the role change for the membership's user in the membership's group. On success the
     * returned Membership is merged into the cached group; if that group is not cached, the whole
     * store is reloaded instead and done gets SUCCESS with a null group.
     */
    public void toggleAdminship(@Nullable final Context context, boolean setAsAdmin, final Membership membership, final AsyncStoreCallDone<Group> done) {
        if (context != null) {
            if (Connected.isNetworkConnected(context)) {
                final String groupId = membership.getOrginazation().getId();
                String memberId = membership.getUser().getId();

                new Groups(context).setMemberRole(setAsAdmin, groupId, memberId).setCallback(new OnAsyncRequestDone() {
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                        if (status.isOk()) {
                            Group group = getGroupById(groupId);
                            if (group != null) {
                                group.updateMembership(GsonHelper.get().fromJson(returnedData, Membership.class));
                                persist(context);
                                fireChanged();
                            } else {
                                reloadStore(context);
                            }
                            finish(done, ResultStatus.SUCCESS, group);
                        } else {
                            finish(done, ResultStatus.FAILURE.setStatusMsg("Couldn't change admin role for member.\nCheck your network connection."), null);
                        }
                    }
                }).execute();
            }
            else {
                finish(done, ResultStatus.FAILURE.setNetworkIssue(), null);
            }
        }
    }

    /**
     * On success the membership is dropped from the cached group and StoreConnections is told that
     * this member no longer shares the group. If the group is not cached, the whole store is
     * reloaded instead.
     */
    public void removeMember(@Nullable final Context context, final Membership membership, final AsyncStoreCallDone<Group> done) {
        if (context != null) {
            if (Connected.isNetworkConnected(context)) {
                final String groupId = membership.getOrginazation().getId();
                final String memberId = membership.getUser().getId();

                new Groups(context).removeMember(groupId, memberId).setCallback(new OnAsyncRequestDone() {
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int RETURN) {
                        if (status.isOk()) {
                            Group group = getGroupById(groupId);
                            if (group != null) {
                                group.removeMembership(membership);
                                StoreConnections.getInstance().removeSharedOrgForConnection(context, memberId, groupId);

                                persist(context);
                                fireChanged();
                                finish(done, ResultStatus.SUCCESS, group);
                            } else {
                                reloadStore(context);
                            }
                        } else {
                            finish(done, ResultStatus.FAILURE.setStatusMsg("Couldn't remove member.\nCheck your network connection."), null);
                        }
                    }
                }).execute();
            }
            else {
                finish(done, ResultStatus.FAILURE.setNetworkIssue(), null);
            }
        }
    }

    /**
     * Only group fliers are handled. Every group whose id equals the flier's owner id is searched,
     * and the first flier with the same id is replaced; break ends only the inner loop, so the
     * outer loop goes on through the remaining groups.
     */
    public void updateFlier(Flier flier, Context context) {
        if(context != null && flier.isGroupFlier()) {
            for (Group g : getGroups()) {
                if (g.getId().equals(flier.getOwnedBy().getId())) {
                    for (int i = 0; i < g.getFliers().size(); i++) {
                        if (g.getFliers().get(i).getId().equals(flier.getId())) {
                            g.getFliers().set(i, flier);
                            persist(context);
                            fireChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the flier to the first group whose id equals the flier's owner id; isGroupFlier is
     * not checked here. No matching group leaves the cache unchanged.
     */
    public void addGroupFlier(Flier flier, @Nullable Context context) {
        if(context != null) {
            for (Group g : getGroups()) {
                if (g.getId().equals(flier.getOwnedBy().getId())) {
                    g.getFliers().add(flier);
                    persist(context);
                    fireChanged();
                    break;
                }
            }
        }
    }

    /**
     * return leaves both loops after the first matching flier is removed, so at most one flier is
     * removed per call.
     */
    public void removeGroupFlier(Flier flier, @Nullable Context context) {
        if(context != null) {
            for (Group g : getGroups()) {
                if (g.getId().equals(flier.getOwnedBy().getId())) {
                    for (int i = 0; i < g.getFliers().size(); i++) {
                        if (g.getFliers().get(i).getId().equals(flier.getId())) {
                            g.getFliers().remove(i);
                            persist(context);
                            fireChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

}
