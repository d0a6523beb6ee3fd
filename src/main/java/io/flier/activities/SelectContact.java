package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.flier.adapters.RecyclerItemClickListener;
import io.flier.adapters.SelectContactAdapter;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.Pulse;
import io.flier.model.domains.ContactHolder;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.local.ContactsHelper;
import io.flier.model.stores.StoreConnections;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contact picker: the user's flier connections, then the address book. The chosen contact is
 * returned under RETURN_TAG_CONTACT_HOLDER with RESULT_OK; Cancel gives RESULT_CANCELED.
 * Optional extras: EXTRA_EXCLUDE_CONNECTION (a Connection left out), EXTRA_LIMIT_TO_GROUP (a Group:
 * only its members), EXTRA_LIMIT_TO_ADMINS (only that group's admins), EXTRA_LIMIT_TO_FLIER (no
 * address book) and EXTRA_ALLOW_SEARCH (false hides the search field).
 */
public class SelectContact extends Activity {

    public static final String RETURN_TAG_CONTACT_HOLDER = "io.flier.return.result.contact.holder";
    public static final String EXTRA_EXCLUDE_CONNECTION = "io.flier.exclude.connection";
    public static final String EXTRA_LIMIT_TO_GROUP = "io.flier.limit.to.group";
    public static final String EXTRA_LIMIT_TO_ADMINS = "io.flier.limit.to.admins";
    public static final String EXTRA_LIMIT_TO_FLIER = "io.flier.limit.to.flier";
    public static final String EXTRA_ALLOW_SEARCH = "io.flier.allow.search";

    private static final int TAG_PERMISSION_REQUEST_CONTACTS = 15;

    private FloatLabel flSearch;
    private TextView tvEmpty;
    private Pulse loader;

    private boolean limitToAdmins, limitToFlier, allowSearch;
    private Group limitGroup;
    private Connection excluded;

    // All contacts, and the ones matching the search, which the adapter shows.
    @NonNull private List<ContactHolder> contacts = new ArrayList<>();
    @NonNull private List<ContactHolder> shown = new ArrayList<>();
    private SelectContactAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_contact);

        flSearch = (FloatLabel) findViewById(R.id.act_select_contact_fl_search);
        tvEmpty = (TextView) findViewById(R.id.act_select_contact_tv_empty);
        loader = (Pulse) findViewById(R.id.act_select_contact_loader);
        RecyclerView recView = (RecyclerView) findViewById(R.id.act_select_contact_recview);

        Intent intent = getIntent();
        limitToAdmins = intent.getBooleanExtra(EXTRA_LIMIT_TO_ADMINS, false);
        limitToFlier = intent.getBooleanExtra(EXTRA_LIMIT_TO_FLIER, false);
        allowSearch = intent.getBooleanExtra(EXTRA_ALLOW_SEARCH, true);
        limitGroup = intent.getParcelableExtra(EXTRA_LIMIT_TO_GROUP);
        excluded = intent.getParcelableExtra(EXTRA_EXCLUDE_CONNECTION);

        findViewById(R.id.act_select_contact_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mAdapter = new SelectContactAdapter(this, shown);
        recView.setLayoutManager(new LinearLayoutManager(this));
        recView.setAdapter(mAdapter);
        recView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_TAG_CONTACT_HOLDER, shown.get(position));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }));

        if (allowSearch) {
            flSearch.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    filter();
                }
            });
        } else {
            flSearch.setVisibility(View.GONE);
        }

        addFlierContacts();
        filter();

        if (!limitToFlier) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addAddressBook();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                        TAG_PERMISSION_REQUEST_CONTACTS);
            }
        }
    }

    /**
     * Connections in the store's order (by name), filtered by the extras.
     */
    private void addFlierContacts() {
        int pictureWidth = (int) (48 * getResources().getDisplayMetrics().density);
        for (Connection connection : StoreConnections.getInstance().initLocal(this).getConnections()) {
            if (excluded != null && excluded.getId().equals(connection.getId())) {
                continue;
            }
            if (limitToAdmins && (limitGroup == null || !limitGroup.isConnectionAdminInGroup(connection))) {
                continue;
            }
            if (limitGroup != null && !connection.isMemberOfGroup(limitGroup.getId())) {
                continue;
            }
            ContactHolder holder = new ContactHolder();
            holder.setName(connection.getName());
            holder.setIsFlierContact(true);
            holder.setFlierConnectionId(connection.getId());
            holder.setFlierEmail(connection.getEmailFromFlier());
            holder.setFlierUrl(connection.getSharedFlier() != null ? connection.getSharedFlier().getPreview(this) : "");
            holder.setImage(connection.getPictureUrl(this, pictureWidth));
            contacts.add(holder);
        }
    }

    /**
     * Reads the address book off the UI thread and adds it after the flier contacts.
     */
    private void addAddressBook() {
        loader.startAnimating();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactHolder> addressBook = ContactsHelper.addContactsToArray(SelectContact.this, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contacts.addAll(addressBook);
                        filter();
                        loader.stopAnimating();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the contacts whose name contains the search text, ignoring case.
     */
    private void filter() {
        String query = flSearch.getEditText().getText().toString().trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (ContactHolder holder : contacts) {
            if (query.isEmpty() || (holder.getName() != null
                    && holder.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                shown.add(holder);
            }
        }
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAG_PERMISSION_REQUEST_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addAddressBook();
            } else {
                Toast.makeText(this, "Flier can't show your address book without access to your contacts.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
