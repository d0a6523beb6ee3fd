/*
 * Lets the user edit a LinkedIn invite message for a group and share it. onCreate reads the Group
 * from the intent extras, prefills the message, header and body, and keeps a live character count
 * through watchMessageLength. shareClicked asks for confirmation, then passes the group and the
 * current message text to LinkedInHelper. Its listener finishes with RESULT_OK on success or shows
 * an error and stays open. onActivityResult passes every result on to
 * LinkedInHelper.handleOnActivityResult.
 */
package io.flier.activities.cjgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.linkedin.platform.internals.LIAppVersion;

import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.external.social.LinkedInHelper;
import io.flier.model.local.StringResourceHelper;
import io.flier.model.stores.StoreUser;

public class InviteByLinkedIn extends Activity {
    /**
     * Extra key under which the caller must put the Group as a Parcelable.
     */
    public static final String TAG_BUNDLE_GROUP = "io.flier.invite.by.linked.in.group";

    /**
     * Set only in onCreate, and only when the intent carries TAG_BUNDLE_GROUP; otherwise it stays
     * null.
     */
    private Group group;

    @BindView(R.id.act_cregroup_invli_tv_header)
    TextView tvHeader;
    @BindView(R.id.act_cregroup_invli_tv_body)
    TextView tvBody;
    @BindView(R.id.act_cregroup_invli_tv_charcounter)
    TextView tvCharCounter;
    @BindView(R.id.act_cregroup_invli_et_message)
    EditText etMessage;
    @BindView(R.id.act_cregroup_invli_bottom_bar_loader)
    ProgressBar pgbLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group_invite_by_linkedin);

        // Binding has to come before any use of the bound view fields below.
        ButterKnife.bind(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // All group-dependent setup runs only when the extra is present; otherwise the views keep
        // their layout defaults and only an error is logged.
        if ((getIntent() != null)
                && (getIntent().getExtras() != null)
                && (getIntent().getExtras().containsKey(InviteByLinkedIn.TAG_BUNDLE_GROUP))) {
            this.group = getIntent().getParcelableExtra(InviteByLinkedIn.TAG_BUNDLE_GROUP);

            String message = StringResourceHelper.getCreatedAGroup(this, this.group);

            // we're building the message for the invite on Linked In
            this.etMessage.setText(message);
            // The watcher is added after setText, so the prefilled text does not trigger it; the
            // line below sets the first count by hand.
            this.etMessage.addTextChangedListener(this.watchMessageLength);
            // Shows the length over 700, e.g. a 120-character message gives "120/700"; this class
            // does not stop the text from going past 700.
            this.tvCharCounter.setText(message.length() + "/700");
            this.tvHeader.setText("Join " + this.group.getName() + " on Flier.");

            // The body line is set only when a user is stored; otherwise it keeps its layout text.
            User user = StoreUser.getInstance().getUser();
            if (user != null) {
                String name = user.getDetails().getName();
                // Keeps only the text before the first space, e.g. "Ann Lee" gives "Ann"; a name
                // with no space is used whole.
                if (name.contains(" ")) {
                    name = name.substring(0, name.indexOf(" "));
                }
                this.tvBody.setText(name + " invites you to join " + this.group.getName() + " on Flier.");
            }
        } else {
            Log.e(InviteByLinkedIn.class.getName(), "Missing group!!");
        }
    }

    @OnClick(R.id.act_cregroup_invli_btn_left)
    public void backClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.act_cregroup_invli_btn_right)
    public void shareClicked() {
        new MaterialDialog.Builder(this)
                .title("Notice!")
                .content("This will be shared to your wall but is only visible to your connections.")
                .positiveText("SHARE")
                .negativeText("CLOSE")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                        // The loader is shown only when LIAppVersion reports the LinkedIn app as
                        // current; the listener hides it again in every case.
                        if (LIAppVersion.isLIAppCurrent(InviteByLinkedIn.this)) {
                            InviteByLinkedIn.this.pgbLoader.setVisibility(View.VISIBLE);
                        }
                        LinkedInHelper.shareOnLinkedIn(InviteByLinkedIn.this,
                                InviteByLinkedIn.this.group,
                                InviteByLinkedIn.this.etMessage.getText().toString(),
                                new LinkedInHelper.LinkedInShareListener() {
                                    @Override
                                    public void finished(Boolean success) {
                                        // close on success, otherwise tell the user why sharing may have failed
                                        if (success) {
                                            InviteByLinkedIn.this.setResult(RESULT_OK);
                                            InviteByLinkedIn.this.finish();
                                        } else {
                                            Marsbar.showError(InviteByLinkedIn.this, "Couldn't share on LinkedIn\n" +
                                                    "If you've already shared it, LinkedIn wont let you share the same again " +
                                                    "else check your network connection or LinkedIn Permissions.");
                                        }
                                        // Runs after both outcomes, so the loader never stays
                                        // visible once sharing has reported back.
                                        InviteByLinkedIn.this.pgbLoader.setVisibility(View.INVISIBLE);
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Recomputes the count from etMessage instead of from the callback arguments; the two empty
     * callbacks are required by TextWatcher.
     */
    private TextWatcher watchMessageLength = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            InviteByLinkedIn.this.tvCharCounter.setText(InviteByLinkedIn.this.etMessage.getText().toString().length() + "/700");
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on without checking the request code; LinkedInHelper decides what
        // applies to it.
        LinkedInHelper.handleOnActivityResult(this, requestCode, resultCode, data);

    }


}
