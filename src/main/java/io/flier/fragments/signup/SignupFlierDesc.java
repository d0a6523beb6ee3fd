/*
 * Signup step where the user describes their flier: setBundle loads the stored user and the colour
 * picked earlier. goToNextClicked sends the colour and keywords to the server. On success it sends
 * the description and keywords in two further background requests and stores the updated user
 * locally. goToNextClicked relies on user, which only setBundle sets, so setBundle must run first.
 * Once the first request answers, the parent advances whether it succeeded or not.
 */
package io.flier.fragments.signup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.activities.interfaces.SignupParent;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Fliers;
import io.flier.model.callers.FliersContents;
import io.flier.model.domains.Details;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;

public class SignupFlierDesc extends Fragment implements SignupChild {
    public static final String TAG_BUNDLE_BASECOLOR_SELECTED = "io.flier.signup.flier.desc.basecolor";
    @BindView(R.id.frag_signup_desc_fl_fewwords) FloatLabel flFewwords;
    @BindView(R.id.frag_signup_desc_fl_keywords) FloatLabel flKeywords;
    /**
     * Default base colour, replaced when the bundle from the previous step carries
     * TAG_BUNDLE_BASECOLOR_SELECTED.
     */
    private String selectedColor = "#0070ae";
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup_description, container, false);
        ButterKnife.bind(this, view);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @Override
    public void setBundle(@Nullable Bundle bundle) {
        // Reloads the user from local JSON on each call, so it reflects what earlier steps stored.
        user = LocalOperations.getUserFromJSON(getActivity());

        if(bundle != null && bundle.containsKey(TAG_BUNDLE_BASECOLOR_SELECTED)) {
            selectedColor = bundle.getString(TAG_BUNDLE_BASECOLOR_SELECTED);
        }
    }

    @Override
    public void goToNextClicked(final SignupParent parent) {
        if(Connected.isNetworkConnected(getContext())) {
            parent.startLoading(true);

            // With no flier on the user there is nothing to update, so the step advances straight
            // away.
            final Flier flier = user.getFlier();

            // Keywords are read once, before any request, and reused by all three requests and the
            // local copy.
            final String keywords = flKeywords.getEditText().getText().toString();

            if(flier != null) {
                new Fliers(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        if(status.isOk()) {
                            // Fills the existing flier object from the response in place, so the
                            // later requests and the local save see the server's values.
                            GsonHelper.populate(returnedData, Flier.class, flier);

                            // Description and keyword edits are sent only when the flier's content
                            // has a Details entry; otherwise only the colour-and-keywords update
                            // already made applies.
                            Details details = flier.findDetailsInContent();
                            if(details != null) {
                                details.setDescription(flFewwords.getEditText().getText().toString());

                                flier.setKeywords(keywords);

                                // This request and the next are fired without waiting; their
                                // results are ignored and the step advances regardless.
                                new FliersContents(new OnAsyncRequestDone() {
                                    @Override
                                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                                        // nothing, let them update in the background
                                    }
                                }, getActivity()).editDetails(details, flier, 0);
                                // We also set the update to the flier in backend
                                new Fliers(new OnAsyncRequestDone() {
                                    @Override
                                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                                        // nothing, let them update in the background
                                    }
                                }, getActivity()).updateFlier(keywords, "Flier", flier, 0);
                            }

                            // Saved locally after any OK response, even when no Details were
                            // found.
                            user.setFlier(flier);
                            LocalOperations.storeUserAsJSON(getContext(), user);

                        }
                        // Runs for OK and failed responses alike, so a failed colour update does
                        // not block signup.
                        parent.startLoading(false);
                        parent.goToNext(null);
                    }
                }, getContext()).updateFlierColorAndKeywords(selectedColor, keywords, flier, 0);
            } else {
                parent.startLoading(false);
                parent.goToNext(null);
            }

        } else {
            // Without a network the step stays where it is and loading is never started.
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Explains keywords in a dialog whose only button just dismisses it.
     */
    @OnClick(R.id.frag_signup_desc_iv_faq_keywords) public void faqClicked(){
        new AlertDialog.Builder(getContext())
                .setTitle("What is keywords?")
                .setMessage("Keywords is single words that define your skills, for instance (lawyer, sales, insurance).\n\nGroup members can search for a \"lawyer\" and you will pop up in their search result.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                })
                .show();
    }
}
