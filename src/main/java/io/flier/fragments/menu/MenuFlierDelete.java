/*
 * Confirmation fragment for deleting a flier. Its host must implement MenuFlierDeleteActions,
 * which extends MenuFlierActions, so one host serves both this fragment and MenuFlier. Back calls
 * initMenu on the host, while delete closes the menu and then reports deletedFlier.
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

public class MenuFlierDelete extends Fragment {

    public static final String ID_FRAG_F_DELETE = "io.flier.delete.flier.3439";

    private MenuFlierDeleteActions mCallback;

    public MenuFlierDelete() {

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {
            // Fails at attach time, with a message naming the required interface, if the host does
            // not implement it.
            mCallback = (MenuFlierDeleteActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement" + MenuFlierDeleteActions.class.getName());
        }

        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        RelativeLayout mContainer = (RelativeLayout) inflater
                .inflate(R.layout.f_menu_flier_delete, container, false);

        ButterKnife.bind(this, mContainer);

        return mContainer;

    }

    @OnClick(R.id.f_menu_flier_delete_back)
    public void backClicked() {
        // Calls initMenu rather than closeMenu, unlike the back button in ContentDelete.
        mCallback.initMenu();
    }

    @OnClick(R.id.f_menu_flier_delete_delete)
    public void deleteClicked() {
        // closeMenu runs first, so the host learns of the deletion with the menu already closed.
        mCallback.closeMenu();
        mCallback.deletedFlier();
    }

    public interface MenuFlierDeleteActions extends MenuFlier.MenuFlierActions {

        void deletedFlier();

    }

}
