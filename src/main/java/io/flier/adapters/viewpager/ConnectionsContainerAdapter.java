/*
 * Supplies a two-page pager: position 0 shows a ConnectionsList built from the connection list,
 * and every other position shows a GroupsGrid built from the group list. Each fragment is created
 * once, on its first getItem call, and then cached in a field, so later requests and the getters
 * return that same instance. Callbacks and lists are handed to a fragment only when it is created.
 * Setters called afterwards affect only a fragment built after its cached field has been cleared.
 */
package io.flier.adapters.viewpager;

import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.flier.fragments.connections.ConnectionsList;
import io.flier.fragments.connections.GroupsGrid;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.Connection;

import java.util.List;

public class ConnectionsContainerAdapter extends FragmentStatePagerAdapter {

    private ConnectionsList.Callback consListCallback;
    private GroupsGrid.GroupsGridActions groupsGridCallback;

    private List<Connection> connections;
    private List<Group> groups;

    private ConnectionsList consList;
    private GroupsGrid groupsGrid;

    public ConnectionsContainerAdapter(FragmentManager fm,
                                       List<Connection> orignalConnections,
                                       List<Group> orgGroups,
                                       ConnectionsList.Callback cCallback,
                                       GroupsGrid.GroupsGridActions gCallback) {
        super(fm);

        // The adapter keeps the list references it is given and passes them on when each fragment
        // is first built.
        this.connections = orignalConnections;
        this.groups = orgGroups;
        this.consListCallback = cCallback;
        this.groupsGridCallback = gCallback;
    }

    public ConnectionsList.Callback getConsListCallback() {
        return consListCallback;
    }

    public void setConsListCallback(ConnectionsList.Callback consListCallback) {
        this.consListCallback = consListCallback;
    }

    public GroupsGrid.GroupsGridActions getGroupsGridCallback() {
        return groupsGridCallback;
    }

    public void setGroupsGridCallback(GroupsGrid.GroupsGridActions groupsGridCallback) {
        this.groupsGridCallback = groupsGridCallback;
    }

    /**
     * Returning POSITION_NONE makes the base adapter treat every page as removed on
     * notifyDataSetChanged and ask getItem again; because both fragments are cached, it gets the
     * same instances back.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Returning null means the adapter hands back no saved fragment states for a later restore.
     */
    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        return 2; // always connection always group
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) { // connections
            if (consList == null) {
                consList = new ConnectionsList();
                consList.setCallback(consListCallback);
                consList.setConnections(connections);
                fragment = consList;
            } else {
                fragment = consList;
            }
        } else { // groups
            if (groupsGrid == null) {
                groupsGrid = new GroupsGrid();
                groupsGrid.setCallback(groupsGridCallback);
                groupsGrid.setGroups(groups);
                fragment = groupsGrid;
            } else {
                fragment = groupsGrid;
            }
        }

        return fragment;
    }

    public ConnectionsList getConsList() {
        return consList;
    }

    /**
     * Passing null here makes the next getItem(0) build a fresh ConnectionsList with the current
     * callback and connections.
     */
    public void setConsList(ConnectionsList consList) {
        this.consList = consList;
    }

    public GroupsGrid getGroupsGrid() {
        return groupsGrid;
    }

    public void setGroupsGrid(GroupsGrid groupsGrid) {
        this.groupsGrid = groupsGrid;
    }
}
