/*
 * Base fragment for editing one piece of flier content: it requires its host activity to implement
 * ContentViewActions, reads the content and its owning flier from the fragment arguments, and
 * gives subclasses a shared leave-without-saving prompt. onAttach stores the host as the callback
 * before onCreate unpacks the arguments, so subclasses can use both once their view is built.
 */
package io.flier.fragments.fliers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import io.flier.flierapp.R;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Flier;

import java.util.MissingFormatArgumentException;

public abstract class ContentView extends Fragment {
    /* ARGS */
    public static final String TAG_BUNDLE_ONFLIER = "io.flier.contentview.flier.3498";
    public static final String TAG_BUNDLE_CONTENT = "io.flier.contentview.content.323";

    /* INTERFACES */
    public interface ContentViewActions {
        void initContentMenu(ContentHolder content);
        void contentWasAdded(ContentHolder newContent);
        void contentWasUpdated(ContentHolder updatedContent);
        void closeMenu();
    }
    /**
     * Host activity, set in onAttach; subclasses reach it through getCallback to report added or
     * updated content.
     */
    private ContentViewActions mCallback;

    /* VARIABLES */
    @NonNull private ContentHolder content;
    @NonNull private Flier onFlier;

    @Override
    public void onAttach(@NonNull Context activity) {
        // The cast makes a host that lacks the interface fail as soon as the fragment attaches,
        // with a message naming the interface, instead of failing later at the first callback.
        try {
            mCallback = (ContentViewActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + ContentViewActions.class.getName());
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A fragment created without arguments stops here. Each key is read only when present, so
        // a missing key leaves the matching field null and its getter then returns null.
        if (getArguments() == null)
            throw new MissingFormatArgumentException("Missing args for contentview");
        if (getArguments().containsKey(TAG_BUNDLE_CONTENT))
            content = getArguments().getParcelable(TAG_BUNDLE_CONTENT);
        if (getArguments().containsKey(TAG_BUNDLE_ONFLIER))
            onFlier = getArguments().getParcelable(TAG_BUNDLE_ONFLIER);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shown when the user tries to leave with unsaved edits. Tapping outside does not dismiss it;
     * No just closes it, and Yes runs the activity's back handling to leave without saving.
     */
    public void notSavedAlert() {
        new AlertDialog.Builder(getActivity(), R.style.Flier_AppCompatAlertDialogStyle)
                .setTitle("Not saved.")
                .setMessage("Want to leave without saving?")
                .setCancelable(false)
                .setNegativeButton("No",null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        getActivity().onBackPressed();
                    }
                }).create().show();
    }

    /* GETTERS/SETTERS */

    @Nullable
    public Flier getOnFlier() {
        return onFlier;
    }

    public void setOnFlier(@NonNull Flier onFlier) {
        this.onFlier = onFlier;
    }

    @Nullable
    public ContentHolder getContent() {
        return content;
    }

    public void setContent(@NonNull ContentHolder content) {
        this.content = content;
    }

    public ContentViewActions getCallback() {
        return mCallback;
    }

    public void setmCallback(ContentViewActions mCallback) {
        this.mCallback = mCallback;
    }
}
