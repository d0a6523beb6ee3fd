/*
 * Delete confirmation fragment with back and delete buttons, reporting both choices to the hosting
 * activity through ContentDeleteActions. onAttach captures the host as the callback, onCreateView
 * inflates the layout and lets ButterKnife wire the two click methods, and each click method only
 * calls back into the host.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;

public class ContentDelete extends Fragment {

    public static final String ID_FRAG_CONTENT_DELETE = "io.flier.content.delete.42432";

    private ContentDeleteActions mCallback;

    public ContentDelete() {

    }

    @Override
    public void onAttach(@NonNull Context context) {

        // The host must implement ContentDeleteActions; the cast fails here, with a message naming
        // host and interface, instead of on the first click.
        try {
            mCallback = (ContentDeleteActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + ContentDeleteActions.class.getName());
        }

        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        RelativeLayout rlContainer = (RelativeLayout) inflater
                .inflate(R.layout.f_menu_content_delete, container, false);

        ButterKnife.bind(this, rlContainer);

        return rlContainer;

    }

    @OnClick(R.id.f_menu_content_delete_back)
    public void backClicked() {
        mCallback.closeMenu();
    }

    @OnClick(R.id.f_menu_content_delete_delete)
    public void deleteClicked() {
        // The menu is closed before the host hears of the deletion, so contentWasDeleted runs with
        // the menu already dismissed.
        mCallback.closeMenu();
        mCallback.contentWasDeleted();
    }

    public interface ContentDeleteActions {

        void closeMenu();
        void contentWasDeleted();

    }

}
