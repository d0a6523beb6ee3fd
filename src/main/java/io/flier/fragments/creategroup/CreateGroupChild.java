package io.flier.fragments.creategroup;

import io.flier.activities.interfaces.CreateGroupParent;

//Interface for each child fragment.
public interface CreateGroupChild {

    //Launch event when go to next
    void goToNextClicked(CreateGroupParent mParent);

}
