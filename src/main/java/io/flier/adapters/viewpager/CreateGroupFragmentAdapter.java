/*
 * Backs a three-step group-creation pager: position 0 is GroupName, 1 is GroupImage and any other
 * position is GroupInviteMembers. Each fragment is created lazily on first request and cached, so
 * getItem and getChild hand back the same instance for a position.
 */
package io.flier.adapters.viewpager;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.flier.fragments.creategroup.CreateGroupChild;
import io.flier.fragments.creategroup.GroupImage;
import io.flier.fragments.creategroup.GroupInviteMembers;
import io.flier.fragments.creategroup.GroupName;

public class CreateGroupFragmentAdapter extends FragmentStatePagerAdapter {

    private GroupImage fragGroupImage;
    private GroupName fragGroupName;
    private GroupInviteMembers fragInvMembers;

    public CreateGroupFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        Fragment finalFrag;
        if (position == 0) {
            if (fragGroupName == null)
                fragGroupName = new GroupName();

            finalFrag = fragGroupName;
        } else {
            if (position == 1) { // group image
                if (fragGroupImage == null)
                    fragGroupImage = new GroupImage();

                finalFrag = fragGroupImage;
            } else { // invite members
                if (fragInvMembers == null)
                    fragInvMembers = new GroupInviteMembers();

                finalFrag = fragInvMembers;
            }
        }

        return finalFrag;
    }

    /**
     * Goes through getItem, so it creates the fragment if the pager has not asked for it yet; the
     * cast relies on the returned fragment implementing CreateGroupChild.
     */
    public CreateGroupChild getChild(int position) {
        return (CreateGroupChild) getItem(position);
    }
}
