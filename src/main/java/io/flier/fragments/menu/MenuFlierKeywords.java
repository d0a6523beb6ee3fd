/*
 * Lets the user edit the keywords of one Flier and send them to the server. onAttach requires the
 * host activity to implement MenuFlier.MenuFlierActions. onCreate requires the Flier as a
 * parcelable argument, and onCreateView then fills the input with the Flier's current keywords.
 * Saving sends the typed text through Fliers.updateFlier; only an OK response writes that text
 * back into the Flier object and asks the host to close the menu. A touch listener stops an
 * enclosing parent from taking over drags, so the multi-line box can scroll its own text.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Fliers;
import io.flier.model.domains.Flier;
import io.flier.model.external.ApiResponseStatus;
import io.flier.tracking.MixpanelIntegrated;

import java.util.MissingFormatArgumentException;
import java.util.MissingResourceException;

public class MenuFlierKeywords extends Fragment {

    public final static String ID_FRAG_KEYWORDS = "io.flier.flierkeyword.43295";
    /**
     * Argument key under which the caller must put the Flier parcelable; onCreate throws if it is
     * absent.
     */
    public final static String TAG_BUNDLE_FLIER = "io.flier.selected.flier.4392";

    @BindView(R.id.f_menu_finput_fl_input)     FloatLabel flInput;
    @BindView(R.id.f_menu_finput_textinfo)     TextView tvInfo;
    @BindView(R.id.f_menu_finput_loader)       ProgressBar pgbLoader;

    /**
     * Read once in onCreate; after a successful save its keywords are replaced in place, so any
     * holder of this same instance sees the new text.
     */
    @NonNull
    private Flier selectedFlier;
    /**
     * The host activity, cast in onAttach; closeMenu is called on it after a successful save.
     */
    private MenuFlier.MenuFlierActions mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        // A host that does not implement the interface fails here at attach time, with a message
        // naming the required interface, instead of failing later on the first save.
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
        // Fails fast when the fragment was created without arguments or without the flier key,
        // since every later method dereferences selectedFlier.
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
        tvInfo.setText("Set keywords on this flier. Group connections can find you by these.");
        flInput.getLabel().setText("Flier keywords");
        flInput.getEditText().setHint("E.g. carservice, auto, cars");
        flInput.getEditText().setText(selectedFlier.getKeywords());
        // Text class plus the multi-line flag lets the keywords wrap over several lines instead of
        // staying on one line.
        flInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The length filter drops typed or pasted characters beyond 255, so the text sent on save
        // never exceeds that length; setMaxLines(4) then caps the visible height.
        InputFilter [] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(255);
        flInput.getEditText().setFilters(filterArray);
        flInput.getEditText().setMaxLines(4);
        // set listener to stop transferring touch data to parent layouts (scroller), so that it can scroll
        flInput.getEditText().setOnTouchListener(lstnScrollEnabler);

        // set bigger height for expanding textbox
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) flInput.getLayoutParams();
        // ScreenHelper.intToDp converts 120 for this activity before it becomes the height of the
        // input.
        lps.height = ScreenHelper.intToDp(120, getActivity());
        flInput.setLayoutParams(lps);

        return menu;
    }

    @OnClick(R.id.f_menu_finput_back)
    public void onBackClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.f_menu_finput_save)
    public void saveClicked() {
        // Connectivity is checked first; with no network nothing is sent and only a toast is
        // shown.
        if (Connected.isNetworkConnected(getActivity())) {
            pgbLoader.setVisibility(View.VISIBLE);
            // The loader is shown and the keyboard closed before the asynchronous request starts;
            // the callback hides the loader again on both success and failure.
            KeyboardHelper.closeKeyboard(getActivity(), flInput.getEditText());
            // The new keywords are sent together with the flier's unchanged name.
            new Fliers(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        // Tracking runs before setKeywords, so getKeywords still returns the old
                        // value: an old value such as "cars" is logged as Edited, an empty one as
                        // Added. getActivity is checked because the response can arrive after the
                        // fragment has been detached.
                        if (getActivity() != null) {
                            new MixpanelIntegrated(getActivity()).trackEditFlier(
                                    selectedFlier,
                                    selectedFlier.getKeywords().length() > 0 ?
                                            MixpanelIntegrated.MixpanelContentAction.Edited : MixpanelIntegrated.MixpanelContentAction.Added,
                                    MixpanelIntegrated.MixpanelFlierContent.Keywords);
                        }
                        // The local Flier changes only once the server has accepted the update; on
                        // failure it keeps its old keywords.
                        selectedFlier.setKeywords(flInput.getEditText().getText().toString());
                        mCallback.closeMenu();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Couldn't update keywords. Please check your connection.", Toast.LENGTH_SHORT).show();
                    }
                    pgbLoader.setVisibility(View.GONE);
                }
            }, getActivity()).updateFlier(flInput.getEditText().getText().toString(), selectedFlier.getName(), selectedFlier, 100);
        } else {
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    private View.OnTouchListener lstnScrollEnabler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            try {
                // Only touches on the keyword box are handled. Its third ancestor is told not to
                // intercept touches while the finger is down, so a drag scrolls the text instead
                // of the surrounding view; the lock is lifted again on ACTION_UP.
                if (v.getId() == flInput.getEditText().getId()) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // If the view has fewer than three parents, the lookup throws and the touch is
                // simply left unhandled here.
                return false;
            }

            // Returning false lets the EditText process the event itself, for example to move the
            // cursor or scroll.
            return false;
        }
    };

}
