/*
 * Acts as the naming step of group creation. On continue, the entered name is checked to be at
 * least two characters long, and StoreGroups is asked to create the group. The created group is
 * handed to the parent before it advances. Unlike its sibling steps it keeps no parent field, and
 * uses the parent passed to goToNextClicked both for loading and for navigation.
 */
package io.flier.fragments.creategroup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.activities.interfaces.CreateGroupParent;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Marsbar;
import io.flier.model.domains.Group;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreGroups;

public class GroupName extends Fragment implements CreateGroupChild {

    @BindView(R.id.frag_cre_gr_name_fl_name) FloatLabel flName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llContainer = (LinearLayout) inflater.inflate(R.layout.frag_create_group_name, container, false);
        ButterKnife.bind(this, llContainer);
        // Sets the host activity's window to keep the soft keyboard hidden; the setting is on the
        // window, so it stays in force for later steps until something changes it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return llContainer;
    }

    @Override
    public void goToNextClicked(final CreateGroupParent createGroupParent) {
        String newName = flName.getEditText().getText().toString();
        // Length counts every character, spaces included: "a" shows the error, while "ab" or " a"
        // is sent to the store.
        if(newName.length() >= 2) {
            // Loading starts before the store call and stops first thing in the callback, whether
            // or not the call succeeded.
            createGroupParent.startLoading(true);
            StoreGroups.getInstance().createGroup(getContext(), newName, new AsyncStoreCallDone<Group>() {
                //Store call.
                @Override
                public void storeReloaded(ResultStatus status, @Nullable Group object) {
                    createGroupParent.startLoading(false);
                    if(status.isOk()) {
                        if(createGroupParent != null) {
                            //Set group, go to next view.
                            createGroupParent.setGroup(object);
                            // Advances only after setGroup, so the next step finds the new group
                            // on the parent.
                            createGroupParent.goToNext();
                        }
                    } else {
                        // A failed creation shows the store's status message, and the user stays
                        // on this step.
                        Marsbar.showError(getActivity(), status.getStatusMsg());
                    }

                }
            });
        } else {
            Marsbar.showError(getActivity(), "Name should be atleast 2 chars long.");
        }
    }

}
