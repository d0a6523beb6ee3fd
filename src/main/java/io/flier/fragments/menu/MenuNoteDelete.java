/*
 * Confirmation screen for deleting a note. onAttach requires the host to implement
 * MenuNoteDeleteActions. Back returns to the previous screen. Confirming only calls noteDeleted,
 * so the deletion and closing the screen are left to the host.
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

public class MenuNoteDelete extends Fragment {

    public final static String ID_FRAG_MENU_DELETE_NOTE = "io.flier.menu.con.delete.note.23432";

    private MenuNoteDeleteActions mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // A host without the interface fails at attach time, with a message naming the
            // interface.
            mCallback = (MenuNoteDeleteActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + MenuNoteDeleteActions.class.getName());
        }
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.f_con_note_delete, container, false);
        ButterKnife.bind(this, rlContainer);
        return rlContainer;
    }

    @OnClick(R.id.f_con_note_delete_back)
    public void backClicked() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.f_con_note_delete_delete)
    public void logoutClicked() {
        // Nothing is removed here; the host decides what a confirmed deletion does.
        mCallback.noteDeleted();
    }

    /**
     * Host contract: noteDeleted fires each time the delete button is clicked.
     */
    public interface MenuNoteDeleteActions {

        void noteDeleted();

    }

}
