/*
 * Lets the user edit the subject and body of either a referral or a personal message, picked by a
 * boolean intent extra, and saves them through LocalOperations. Text watchers on both fields rerun
 * subjectModifier and messageModifier after every edit. These find each required tag, color its
 * first match orange, and gray out the button that would insert a tag already present. The insert
 * buttons splice a tag in at the cursor, which fires the watcher again, so highlighting and button
 * state track the text. The shared checkText flag stops the modifiers' own setText calls from
 * re-entering the watchers, and save stores text only when every required tag is found.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.model.domains.User;
import io.flier.model.local.LocalOperations;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomizeMessage extends Activity {

    @BindView(R.id.act_ref_msg_tv_header)
    TextView tvHeader;

    @BindView(R.id.act_ref_msgtv_subject)
    FloatLabel flSubject;

    @BindView(R.id.act_ref_msgtv_message)
    FloatLabel flMessage;

    @BindView(R.id.act_ref_msg_btn_subject_referral)
    Button btnSubReferral;

    @BindView(R.id.act_ref_msg_btn_msg_link)
    Button btnMsgLink;

    @BindView(R.id.act_ref_msg_btn_msg_recipient)
    Button btnMsgReceiver;

    @BindView(R.id.act_ref_msg_btn_msg_referral)
    Button btnMsgReferral;

    /**
     * Set once in onCreate from the intent; true switches the header, the tag checks and the
     * stored slot to the referral message.
     */
    private boolean isReferringMsg = false;
    /**
     * Boolean intent extra key read in onCreate; true selects referral mode, while a missing extra
     * or false selects personal mode.
     */
    public static final String TAG_BUNDLE_PERSONAL_TYPE = "io.flier.message.type.3249";

    /**
     * Color given to each tag match the modifiers find.
     */
    private int orangeColor = Color.parseColor("#F89950");
    /**
     * Cleared by subjectModifier and messageModifier around their own setText, so the watchers
     * skip that change instead of calling the modifier again without end.
     */
    private boolean checkText = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_customize_msg);
        // The mode must be known before the watchers and loadOriginal run, since both branch on
        // it.
        isReferringMsg = getIntent().getBooleanExtra(TAG_BUNDLE_PERSONAL_TYPE, false);
        ButterKnife.bind(this);

        // Attached before loadOriginal, so the text set there already passes through the modifier
        // and gets its highlighting and button state.
        flSubject.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while a modifier is rewriting the field; otherwise the setText inside
                // subjectModifier would fire this watcher again.
                if(checkText)
                    subjectModifier(flSubject.getEditText().getText().toString());
            }
        });

        flMessage.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(checkText)
                    messageModifier(flMessage.getEditText().getText().toString());
            }
        });

        // Setting both fields fires the watchers just added, so tags are colored and buttons set
        // before the screen is shown.
        loadOriginal();

        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the header, the insert buttons and both fields from the stored text for the current
     * mode. The user-name tag in the stored message is swapped for the signed-in user's name with
     * String.replace, which replaces every occurrence; the subject is shown as stored. The user
     * from getUserFromJSON and its details must be non-null here.
     */
    public void loadOriginal() {
        User user = LocalOperations.getUserFromJSON(this);

        if(isReferringMsg) {
            // referral message
            tvHeader.setText("Referral message");
            // Only referral mode has a referral tag to insert, so these two buttons show here and
            // are hidden in personal mode.
            btnMsgReferral.setVisibility(View.VISIBLE);
            btnSubReferral.setVisibility(View.VISIBLE);

            flSubject.getEditText().setText(LocalOperations.getReferralSubject(this));
            flMessage.getEditText().setText(
                    LocalOperations.getReferralMessage(this).replace(
                            LocalOperations.getReplaceTagUsersname(this),
                            user.getDetails().getName()
                    )
            );
        } else { // Personal message
            tvHeader.setText("Personal message");
            btnMsgReferral.setVisibility(View.GONE);
            btnSubReferral.setVisibility(View.GONE);

            flSubject.getEditText().setText(LocalOperations.getPersonalSubject(this));
            flMessage.getEditText().setText(
                    LocalOperations.getPersonalMessage(this).replace(
                            LocalOperations.getReplaceTagUsersname(this),
                            user.getDetails().getName()
                    )
            );
        }
    }

    @OnClick(R.id.act_ref_msg_back)
    public void backClicked() {
        finish();
    }

    @OnClick(R.id.act_ref_msgsave)
    public void saveClicked() {
        // The modifiers run on this text below and also rewrite the fields with fresh
        // highlighting.
        String subject = flSubject.getEditText().getText().toString();
        String message = flMessage.getEditText().getText().toString();

        if(isReferringMsg) {
            // && short-circuits: when the subject lacks the referral tag, messageModifier is not
            // run and nothing is stored.
            if(subjectModifier(subject) && messageModifier(message)) {
                LocalOperations.storeReferralText(this, subject, message);
                Toast.makeText(this, "Saved..", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                Toast.makeText(this, "Please make sure you've added all keywords in the text.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // In personal mode the subject has no required tag, so only the message's link and
            // recipient tags are checked, and the subject is stored as typed.
            if(messageModifier(message)) {
                LocalOperations.storePersonalText(this, subject, message);
                Toast.makeText(this, "Saved..", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                Toast.makeText(this, "Please make sure you've added all keywords in the message.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.act_ref_msg_restore)
    public void restoreClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Flier_AppCompatAlertDialogStyle);
        builder.setTitle("Restore to default text");
        builder.setMessage("Do you want to override your current text and reset it to the default text?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored text for the current mode is cleared to empty strings, then
                // loadOriginal rereads it, so the fields show whatever the LocalOperations getters
                // now return for that slot.
                if(isReferringMsg) {
                    LocalOperations.storeReferralText(CustomizeMessage.this, "", "");
                } else {
                    LocalOperations.storePersonalText(CustomizeMessage.this, "", "");
                }
                CustomizeMessage.this.loadOriginal();
            }
        });

        // A null listener means Cancel only dismisses the dialog and keeps the current text.
        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    @OnClick(R.id.act_ref_msg_btn_subject_referral)
    public void clickedSubjectRef() {
        // The subject field takes only the referral tag; the three handlers below insert their
        // tags into the message field.
        insertConstantStr(
                flSubject.getEditText(),
                LocalOperations.getReplaceTagReferral(this)
        );
    }

    @OnClick(R.id.act_ref_msg_btn_msg_link)
    public void clickedLink() {
        insertConstantStr(
                flMessage.getEditText(),
                LocalOperations.getReplaceTagLink(this)
        );
    }

    @OnClick(R.id.act_ref_msg_btn_msg_recipient)
    public void clickedMsgRecipient() {
        insertConstantStr(
                flMessage.getEditText(),
                LocalOperations.getReplaceTagReceiver(this)
        );
    }

    @OnClick(R.id.act_ref_msg_btn_msg_referral)
    public void clickedMsgRef() {
        insertConstantStr(
                flMessage.getEditText(),
                LocalOperations.getReplaceTagReferral(this)
        );
    }

    /**
     * Inserts insertStr at the selection start; selected text is kept, not replaced. A negative
     * start, as when the field has no cursor, counts as 0, so the tag goes at the front. Example:
     * text "Hello" with the cursor at 2 and a 5-character tag gives "He" + tag + "llo", with the
     * cursor at 7, just after the tag.
     */
    public void insertConstantStr(@NonNull EditText editText, @NonNull String insertStr) {
        String oriContent = editText.getText().toString();

        int selectionStart = (editText.getSelectionStart()>=0) ? editText.getSelectionStart() : 0;

        StringBuilder sBuilder = new StringBuilder(oriContent);
        sBuilder.insert(selectionStart, insertStr);
        // setText replaces the whole content and fires the field's watcher, which reruns the
        // modifier so the new tag is colored and its button grayed.
        editText.setText(sBuilder.toString());

        //reattach the cursor
        editText.setSelection(insertStr.length() + selectionStart);
    }

    /**
     * Colors the referral tag in the subject and sets its insert button. It returns false only in
     * referral mode when the tag is missing, and true in personal mode, where nothing is checked.
     * The tag string is compiled as a regular expression, so metacharacters in it are not matched
     * literally, and only the first match is colored.
     */
    public boolean subjectModifier(@NonNull String text) {
        // The cursor is saved before setText replaces the content and is restored afterward; the
        // rebuilt text has the same length, so the old offset stays valid.
        int index = (flSubject.getEditText().getSelectionStart() >= 0) ? flSubject.getEditText().getSelectionStart() : 0;

        boolean foundAllThree = true;

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // referral
        if(isReferringMsg) {
            Pattern p = Pattern.compile(LocalOperations.getReplaceTagReferral(this));
            Matcher m = p.matcher(text);

            if(m.find()) {
                // INCLUSIVE_INCLUSIVE lets the color grow over characters typed at either edge of
                // the tag, though the next watcher pass rebuilds all spans from the plain text.
                sb.setSpan(new ForegroundColorSpan(orangeColor), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Passing true marks the tag as present: the button is grayed and stops taking
                // clicks, so it cannot insert the same tag a second time.
                disable(btnSubReferral, true);
            } else {
                disable(btnSubReferral, false);
                foundAllThree = false;
            }
        }

        checkText = false;
        flSubject.getEditText().setText(sb);
        flSubject.getEditText().setSelection(index);
        // Turned back on so the next user edit is checked again.
        checkText = true;
        return foundAllThree;
    }

    /**
     * Checks the message for the link and recipient tags, and in referral mode also the referral
     * tag. Each found tag has its first match colored and its button grayed; each missing one
     * re-enables its button and makes the result false. Example: a referral message with the link
     * and recipient tags but no referral tag returns false and leaves the message-referral button
     * green and clickable.
     */
    public boolean messageModifier(@NonNull String text) {
        int index = (flMessage.getEditText().getSelectionStart() >= 0) ? flMessage.getEditText().getSelectionStart() : 0;

        boolean foundAllThree = true;

        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        // link
        {
            Pattern p = Pattern.compile(LocalOperations.getReplaceTagLink(this));
            Matcher m = p.matcher(text);

            if (m.find()) {
                sb.setSpan(new ForegroundColorSpan(orangeColor), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                disable(btnMsgLink, true);
            } else {
                disable(btnMsgLink, false);
                foundAllThree = false;
            }
        }

        // msg receiver
        {
            Pattern p = Pattern.compile(LocalOperations.getReplaceTagReceiver(this));
            Matcher m = p.matcher(text);

            if(m.find()) {
                sb.setSpan(new ForegroundColorSpan(orangeColor), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                disable(btnMsgReceiver, true);
            } else {
                disable(btnMsgReceiver, false);
                foundAllThree = false;
            }
        }

        // ref
        if(isReferringMsg) {
            Pattern p = Pattern.compile(LocalOperations.getReplaceTagReferral(this));
            Matcher m = p.matcher(text);

            if(m.find()) {
                sb.setSpan(new ForegroundColorSpan(orangeColor), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                disable(btnMsgReferral, true);
            } else {
                disable(btnMsgReferral, false);
                foundAllThree = false;
            }
        }

        checkText = false;
        flMessage.getEditText().setText(sb);
        flMessage.getEditText().setSelection(index);
        checkText = true;

        return foundAllThree;
    }

    /**
     * true marks a tag as present: the button is not clickable, at 75% opacity, with light gray
     * text. false restores green text, full opacity and clicks. Both colors come from app
     * resources.
     */
    public void disable(@NonNull Button btn, boolean state) {
        if(state) {
            btn.setClickable(false);
            btn.setAlpha(0.75f);
            btn.setTextColor(getResources().getColor(R.color.flier_light_gray));
        } else {
            btn.setTextColor(getResources().getColor(R.color.flier_green));
            btn.setClickable(true);
            btn.setAlpha(1f);
        }
    }
}
