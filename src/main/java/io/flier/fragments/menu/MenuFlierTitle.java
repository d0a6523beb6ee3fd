/*
 * Lets the user rename one Flier. As on the keywords screen, onAttach requires the host to
 * implement MenuFlier.MenuFlierActions, onCreate requires the Flier as a parcelable argument, and
 * onCreateView shows the current name. Saving rejects an empty title locally. Otherwise it sends
 * the new name with the existing keywords via Fliers.updateFlier, and only on an OK response
 * renames the local Flier and closes the menu.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.div.Connected;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Fliers;
import io.flier.model.domains.Flier;
import io.flier.model.external.ApiResponseStatus;

import java.util.MissingFormatArgumentException;
import java.util.MissingResourceException;

public class MenuFlierTitle extends Fragment {

    public final static String ID_FRAG_MENUFLIERTITLE = "io.flier.fliertitle.94395";
    /**
     * Argument key for the Flier parcelable; its value differs from the keywords screen's key, so
     * callers must use this constant.
     */
    public final static String TAG_BUNDLE_FLIER = "io.flier.selected.flier.9483";

    @BindView(R.id.f_menu_finput_fl_input)     FloatLabel flInput;
    @BindView(R.id.f_menu_finput_textinfo)     TextView tvInfo;
    @BindView(R.id.f_menu_finput_loader)       ProgressBar pgbLoader;

    /**
     * Set in onCreate; its name is overwritten only after the server accepts the new title.
     */
    @NonNull
    private Flier selectedFlier;
    private MenuFlier.MenuFlierActions mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        // A host without the interface fails here, with a message naming the interface.
        try {
            mCallback = (MenuFlier.MenuFlierActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement" + MenuFlier.MenuFlierActions.class.getName());
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing flier key throw immediately, before any view uses
        // selectedFlier.
        if (getArguments() == null) {
            throw new MissingFormatArgumentException("Missing args");
        } else if (!getArguments().containsKey(TAG_BUNDLE_FLIER)) {
            throw new MissingResourceException("Missing current flier", MenuFlierKeywords.class.getName(), TAG_BUNDLE_FLIER);
        } else {
            selectedFlier = getArguments().getParcelable(TAG_BUNDLE_FLIER);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout menu = (RelativeLayout) inflater.inflate(R.layout.f_menu_flier_input, container, false);
        ButterKnife.bind(this, menu);
        tvInfo.setText("Set title on this flier.");
        flInput.getLabel().setText("Flier title");
        flInput.getEditText().setHint("Flier title");
        flInput.getEditText().setText(selectedFlier.getName());
        return menu;
    }

    @OnClick(R.id.f_menu_finput_back)
    public void onBackClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.f_menu_finput_save)
    public void saveClicked() {
        if (Connected.isNetworkConnected(getActivity())) {
            // The name is captured once into a final local, so the callback stores exactly the
            // text that was sent even if the field is edited while the request runs.
            final String name = flInput.getEditText().getText().toString();
            KeyboardHelper.closeKeyboard(getActivity(), flInput.getEditText());
            // An empty title, for example after clearing the box, never reaches the server and a
            // toast is shown instead; whitespace-only text has a length above zero and is sent.
            if (name.length() > 0 && selectedFlier != null) {
                pgbLoader.setVisibility(View.VISIBLE);
                // Keywords are passed through unchanged, so only the name differs from the stored
                // flier.
                new Fliers(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            selectedFlier.setName(name);
                            mCallback.closeMenu();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Couldn't update title. Please check your connection.", Toast.LENGTH_SHORT).show();
                        }
                        // The loader is hidden on both outcomes.
                        pgbLoader.setVisibility(View.GONE);
                    }
                }, getActivity()).updateFlier(selectedFlier.getKeywords(), name, selectedFlier, 100);
            } else {
                Toast.makeText(getActivity(), "Flier must have a title.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

}
