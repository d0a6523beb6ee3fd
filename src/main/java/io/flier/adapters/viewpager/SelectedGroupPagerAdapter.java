/*
 * Builds the pages shown for one group: page 0 is a ConnectionsList that receives the group
 * through its arguments, and page 1, a PendingJoinGroup, exists only when the group's isAdmin flag
 * is set. Both fragments are created on first request and cached. The getters return null until
 * getItem has built the matching fragment.
 */
package io.flier.adapters.viewpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.flier.fragments.connections.ConnectionsList;
import io.flier.fragments.connections.PendingJoinGroup;
import io.flier.model.domains.Group;

public class SelectedGroupPagerAdapter extends FragmentStatePagerAdapter {

    private Group selectedGroup;
    private PendingJoinGroup pendingJoinGroup;
    private ConnectionsList consList;
    private ConnectionsList.Callback mCallback;

    public SelectedGroupPagerAdapter(FragmentManager fragmentManager,
                                     Group group,
                                     ConnectionsList.Callback callback) {
        super(fragmentManager);
        this.selectedGroup = group;
        this.mCallback = callback;
    }

    @Nullable
    public PendingJoinGroup getPendingJoinGroup() {
        return pendingJoinGroup;
    }

    @Nullable
    public ConnectionsList getConsList() {
        return consList;
    }

    @Override
    public int getCount() {
        // Example: an admin group yields 2 pages, so position 1 is requested; a non-admin group
        // yields 1 and only the connections list is shown.
        return selectedGroup.isAdmin ? 2 : 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment finalFrag = null;
        if (position == 0) {
            if (consList == null) {
                Bundle bun = new Bundle();
                // The group goes in as a Parcelable under this fixed key, and the bundle is
                // attached right after the fragment is constructed.
                bun.putParcelable("io.flier.connection.selected.group.23489", selectedGroup);

                consList = new ConnectionsList();
                consList.setCallback(mCallback);
                consList.setArguments(bun);
            }

            finalFrag = consList;
        } else {
            if (pendingJoinGroup == null) {
                pendingJoinGroup = new PendingJoinGroup();
            }

            finalFrag = pendingJoinGroup;
        }

        return finalFrag;
    }
}
