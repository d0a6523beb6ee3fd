/*
 * Lets the user pick address-book contacts to invite to a group. The list can be filtered with a
 * search field, and contacts can be added by hand through InviteByABAddContact. On confirm, each
 * selected contact goes to an email list or a phone list. Emails are sent to the server in one
 * Bulks request, and then all phone numbers go into one SMS intent. The activity ends with
 * RESULT_OK and the invite count in BUNDLE_RETURN_SHARE_COUNT. Contacts load only once
 * READ_CONTACTS is granted, and the group has to arrive in TAG_BUNDLE_GROUP.
 */
package io.flier.activities.cjgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import io.flier.adapters.recyclerview.InviteABAdapter;
import io.flier.div.Connected;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Bulks;
import io.flier.model.domains.Group;
import io.flier.model.domains.InviteABContact;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.ContactsHelper;
import io.flier.model.local.StringResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InviteByAB extends Activity  {

    public static final String TAG_BUNDLE_GROUP = "io.flier.invite.by.ab.group";
    public static final String BUNDLE_RETURN_SHARE_COUNT = "io.flier.invite.by.ab.share.count";


    private static final int TAG_PERMISSION_REQUEST_CONTACTS = 51;
    private static final int TAG_RESULT_ADD_CONTACT = 113;
    private ContactsHelper contactsHelper;
    private InviteABAdapter mAdapter;
    private static final int TAG_RESULT_SEND_SMS = 114;
    /**
     * Null when the extra is missing. In that case email invites are skipped and sendGroupSms does
     * nothing.
     */
    private Group group;

    @BindView(R.id.act_cregroup_invab_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.act_cregroup_invab_et_search)
    EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group_invite_by_ab);
        ButterKnife.bind(this);
        contactsHelper = new ContactsHelper();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty, so the list has an adapter while the permission is still unresolved.
        // setContactsInAdapter fills it.
        mAdapter = new InviteABAdapter(new ArrayList<InviteABContact>());
        recyclerView.setAdapter(mAdapter);
        setContactsInAdapter(mAdapter);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //Don't focus first textview if keyboard opens.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the default locale before it becomes the adapter's
                // search criteria.
                String text = etSearch.getText().toString().toLowerCase(Locale.getDefault());
                if(mAdapter != null) mAdapter.setSearchCriteria(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A missing group is only logged. The screen still opens, but no invites can be sent.
        if(getIntent() != null &&  getIntent().getExtras() != null && getIntent().getExtras().containsKey(TAG_BUNDLE_GROUP) ) {
            group = (Group) getIntent().getParcelableExtra(TAG_BUNDLE_GROUP);
        }
        else Log.e(InviteByAB.class.getName(), "Missing group!!");
    }

    /**
     * Without permission this only sends the request. onRequestPermissionsResult calls back here
     * once it is granted, and the contacts load on that second pass.
     */
    public void setContactsInAdapter(InviteABAdapter adapter) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    TAG_PERMISSION_REQUEST_CONTACTS);
        } else {
            if(adapter != null) adapter.setData(contactsHelper.getContacts(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case TAG_PERMISSION_REQUEST_CONTACTS: {
                // An empty grantResults array, as when the request is interrupted, is handled like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setContactsInAdapter(mAdapter);
                } else {
                    Marsbar.showError(this, "You haven't allowed Flier to read your contacts. Go to Settings > Apps > Flier to allow access.");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A manually added contact arrives preselected, so it is included in the next send without
        // another tap.
        if(resultCode == RESULT_OK && requestCode == TAG_RESULT_ADD_CONTACT && data != null) {
            InviteABContact newContact = (InviteABContact) data.getSerializableExtra(InviteByABAddContact.RETURN_BUNDLE_ADDED_CONTACT);
            newContact.setSelected(true);
            mAdapter.addContact(newContact);
        }
        else if(requestCode == TAG_RESULT_SEND_SMS) {
            finish();
        }
    }

    @OnClick(R.id.act_cregroup_invab_iv_add)
    public void addClicked() {
        Intent addIntent = new Intent(this, InviteByABAddContact.class);
        startActivityForResult(addIntent, TAG_RESULT_ADD_CONTACT);
    }

    @OnClick(R.id.act_cregroup_invab_btn_left)
    public void leftClicked() {
        // The first press only leaves the search field and hides the keyboard. A press with no
        // search focus cancels the screen.
        if(etSearch.hasFocus()) {
            etSearch.clearFocus();
            KeyboardHelper.hideKeyboardInActivity(this);
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @OnClick(R.id.act_cregroup_invab_btn_right)
    public void rightClicked() {
        if(Connected.isNetworkConnected(this)) {
            final List<InviteABContact> emails = new ArrayList<>();
            final List<InviteABContact> phones = new ArrayList<>();

            // Each selected contact lands in at most one list. Email wins when both are present,
            // and a contact with neither is skipped.
            for(InviteABContact contact: mAdapter.getData()) {
                if(contact.isSelected()){

                    if(contact.getEmail() != null && !contact.getEmail().isEmpty()) emails.add(contact);
                    else if(contact.getPhone() != null && !contact.getPhone().isEmpty()) phones.add(contact);
                }
            }

            // Emails are sent first. Phones are handled only inside the callback, after the server
            // accepts the email invites.
            if(emails.size() > 0 && group != null) {
                final MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("Sending invites")
                        .content("Please wait..")
                        .progress(true, 0)
                        .show();
                new Bulks(this).inviteToGroupByEmails(emails, group.getId(), new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        dialog.dismiss();
                        if(status.isOk()) {
                            if(phones.size() > 0) {
                                // The count covers both channels. For example, 2 emails and 3
                                // phones give 5. It is set before the SMS intent because
                                // onActivityResult finishes without setting a result.
                                setOkResult(phones.size() + emails.size() );
                                sendGroupSms(phones);
                            }
                            else finishWithSuccess(emails.size());
                        }
                        else Marsbar.showError(InviteByAB.this, "Something went wrong.\nCheck your connection and try again.");
                    }
                });
            }
            else if(phones.size() > 0) {
                // With phones only, no server request is made and the count is just the number of
                // phones.
                setOkResult(phones.size());
                sendGroupSms(phones);
            }
            else Marsbar.showError(this, "You haven't selected any from the list.");
        }
        else Marsbar.showError(this, "No network connection.");
    }

    public void sendGroupSms(List<InviteABContact> phones) {

        //Sending out in a batch
        String strnum = "";
        // Joins the numbers with ";" and adds no trailing separator. For example, 111, 222 and 333
        // become "111;222;333".
        for(int i = 0 ;  i < phones.size(); i++) strnum += (phones.get(i).getPhone() + (i == phones.size() - 1 ? "" : ";" ));
        if(group != null) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            Uri contactData = Uri.parse("sms:" + Uri.parse(strnum));
            sendIntent.setData(contactData);
            sendIntent.putExtra("sms_body", StringResourceHelper.getCreatedAGroup(this, group));
            // Starting the intent only when some activity can handle it avoids an
            // ActivityNotFoundException.
            if (getPackageManager().queryIntentActivities(sendIntent, 0).size() > 0) {
                startActivityForResult(sendIntent, TAG_RESULT_SEND_SMS);
            } else {
                Marsbar.showError(this, "Flier couldn't find an app on your phone which can handle SMS.");
            }
        }
    }

    /**
     * Sets the result without finishing. The SMS path relies on this so the result survives until
     * the SMS app returns.
     */
    private void setOkResult(int count) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(BUNDLE_RETURN_SHARE_COUNT, count);
        setResult(RESULT_OK, returnIntent);

    }

    public void finishWithSuccess(int count) {
        setOkResult(count);
        finish();
    }
}
