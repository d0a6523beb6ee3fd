/*
 * Popup screen that collects a name and an email, creates a group invite on the server, then asks
 * the server to email it. The group arrives as a Parcelable extra in onCreate. The submit handler
 * validates the input and calls Groups.createInvite; on success it passes the returned id to
 * emailInvite, which swaps the form for a success message. setLoading brackets the two network
 * calls, disabling submit while they run. After success the submit button's text becomes Close, so
 * its next press finishes the activity.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;

import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Groups;
import io.flier.model.domains.Group;
import io.flier.model.external.ApiResponseStatus;

/**
 * Activity opened as popup to send an invitation to a group
 */
public class InviteMemberByEmail extends Activity {

    /**
     * Intent extra key under which callers put the Group as a Parcelable.
     */
    public final static String TAG_BUNDLE_GROUP = "io.flier.selected.group";

    //Views
    @BindView(R.id.pop_inv_mem_btn_submit)
    Button btnSubmit;
    @BindView(R.id.pop_inv_mem_fl_name)
    FloatLabel flName;
    @BindView(R.id.pop_inv_mem_fl_email)
    FloatLabel flEmail;
    @BindView(R.id.pop_inv_mem_tv_success)
    TextView tvSuccess;
    @BindView(R.id.pop_inv_mem_pgb_loader)
    ProgressBar pgbLoader;

    //Variables
    @Nullable private Group selectedGroup;

    //Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the popup window to the top of the screen, and the setLayout call below
        // stretches it to fill both dimensions.
        getWindow().getAttributes().gravity = Gravity.TOP;
        setContentView(R.layout.popup_invite_member);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // get the selected group to be used
        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_GROUP)) {
            // Without this extra selectedGroup stays null, and a submit with valid input then does
            // nothing.
            selectedGroup = getIntent().getParcelableExtra(TAG_BUNDLE_GROUP);
        }

        // make sure all text is centered
        flName.getEditText().setGravity(Gravity.CENTER);
        flName.getLabel().setGravity(Gravity.CENTER);

        flEmail.getEditText().setGravity(Gravity.CENTER);
        flEmail.getLabel().setGravity(Gravity.CENTER);

    }

    //Actions
    @OnClick(R.id.pop_inv_mem_btn_submit)
    public void btnSumbitClicked() {
        // The button's label doubles as state: emailInvite sets it to Close after success, which
        // turns this handler into a dismiss action.
        if (btnSubmit.getText().toString().equals("Close")) {
            finish();
        } else {
            String email = flEmail.getEditText().getText().toString();
            String name = flName.getEditText().getText().toString();

            // The checks run in order and only the first failing field shakes, so an empty name is
            // flagged before a bad email.
            if (name.length() == 0) {
                Anims.addShakeAnimation(flName);
            } else if (!Validation.validEmail(email)) {
                    Anims.addShakeAnimation(flEmail);
            } else if (selectedGroup != null){
                // When offline no request is made and the loading state is never entered.
                if (Connected.isNetworkConnected(this)) {
                    // setClickable(false) inside setLoading makes further taps do nothing while
                    // the invite is created and emailed.
                    setLoading(true);

                    // create the invite
                    Groups grps = new Groups(this);

                    grps.createInvite(selectedGroup, name, email).setCallback(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            if (status.isOk()) {
                                // The create response is JSON whose id field identifies the new
                                // invite. Loading is not cleared on this path because emailInvite
                                // clears it when the second request finishes.
                                String id = GsonHelper.stringToJsonObject(returnedData).get("id").getAsString();
                                emailInvite(email, id);
                            } else {
                                // Any non-ok status is reported as an existing invite or
                                // membership.
                                Marsbar.showError(InviteMemberByEmail.this, "Already invited or member of group.");
                                setLoading(false);
                            }
                        }
                    }).execute();

                } else {
                    Marsbar.showError(this, "No network connection.");
                }

            }
        }
    }

    @OnClick(R.id.pop_inv_mem_close)
    public void btnCloseClicked() {
        finish();
    }

    //Utility

    /**
     * Send an email invite
     * @param email recipient email of invite
     * @param inviteId id of the new invite
     */
    public void emailInvite(final String email, String inviteId) {
        Groups callGs = new Groups(this);
        callGs.emailInvite(inviteId).setCallback(new OnAsyncRequestDone() {
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                if (status.isOk()) {
                    // Starting at alpha 0 lets the animator below fade the message in from 0 to 1.
                    tvSuccess.setAlpha(0);
                    // boldenEmail reads tvSuccess's current text as a template, so it must run
                    // before that text is replaced.
                    tvSuccess.setText(boldenEmail(email));
                    tvSuccess.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the fields' space in the layout, so hiding them does not
                    // move the surrounding views.
                    flEmail.setVisibility(View.INVISIBLE);
                    flName.setVisibility(View.INVISIBLE);
                    ViewPropertyObjectAnimator.animate(tvSuccess).alpha(1).start();
                    btnSubmit.setText("Close");
                } else {
                    Marsbar.showError(InviteMemberByEmail.this, "Invite failed. Please check your connection.");
                }
                // Runs on both outcomes to re-enable submit; after success the button then acts as
                // Close.
                setLoading(false);
            }
        }).execute();

    }

    /**
     * Bolden the recipient email in success label
     * @param email recipient email
     * @return bolden SpannableString used for success label
     */
    public SpannableString boldenEmail(String email) {
        String baseString = tvSuccess.getText().toString().replace("%@",email);
        SpannableString bolden = new SpannableString(baseString);
        // The span starts at the first occurrence of the email in the filled string.
        int startIndex = baseString.indexOf(email);
        bolden.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bolden;
    }

    /**
     * Sets the loading state (pgbLoader, disables views)
     * @param loading state to enter
     */
    public void setLoading(Boolean loading) {
        // loading must not be null, since the boxed Boolean is unboxed here.
        if (loading) {
            KeyboardHelper.hideKeyboardInActivity(this);
            // The unclickable state is what blocks repeated submits; the gray background only
            // signals it.
            btnSubmit.setClickable(false);
            btnSubmit.setBackgroundResource(R.drawable.selector_btn_light_gray);
            pgbLoader.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setClickable(true);
            btnSubmit.setBackgroundResource(R.drawable.selector_btn_green);
            pgbLoader.setVisibility(View.GONE);
        }
    }
}
