/*
 * Shows every registration held by the StoreEventRegistrations singleton in a list, narrows it as
 * the user types in the search box, and submits the rows the adapter reports as selected for
 * check-in against the store's selected event. The adapter built in onCreate is shared by the text
 * watcher and the done button, so both rely on onCreate having run first. A progress dialog covers
 * the store call. Success finishes with RESULT_OK, failure shows the status message and keeps the
 * screen open, and the left button finishes with RESULT_CANCELED.
 */
package io.flier.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import io.flier.adapters.recyclerview.CheckInAdapter;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreEventRegistrations;

import java.util.List;
import java.util.Locale;

/**
 * Lets the user check in registrations for the selected event.
 */
public class EventCheckin extends Activity {

    // Data for the recycler view
    private CheckInAdapter mAdapter;

    // --- Views
    @BindView(R.id.act_event_checkin_et_search)
    EditText etSearch;

    @BindView(R.id.act_event_checkin_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.act_event_checkin_tv_event)
    TextView tvEventHeader;


    // ---- OVERIDES -------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the annotated views
        // inside it.
        setContentView(R.layout.act_event_checkin);
        ButterKnife.bind(this);

        // --- Set up recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the store's full registration list; later searches only pass new
        // criteria to this same adapter.
        mAdapter = new CheckInAdapter(this, StoreEventRegistrations.getInstance().getAll());

        recyclerView.setAdapter(mAdapter);


        // --- Set the event name
        Event event = StoreEventRegistrations.getInstance().getSelectedEvent();
        // With no selected event, or an event whose name is empty, the header keeps whatever text
        // the layout gives it.
        if (event != null && !event.getName().isEmpty()) {
            tvEventHeader.setText("Checklist for event: " + event.getName());
        }

        // --- Set up edit text
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself rather than the callback arguments and lower-cases it
                // with the device locale, so typing "AnNa" passes "anna" to the adapter.
                String searchTxt = etSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (mAdapter != null) {
                    mAdapter.setSearchCriteria(searchTxt);

                    // The header is shown only while the search is empty and is hidden as soon as
                    // any character is typed.
                    if (searchTxt.isEmpty()) {
                        tvEventHeader.setVisibility(View.VISIBLE);
                    } else {
                        tvEventHeader.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    // ---- BUTTONS -------------------------------------------
    @OnClick(R.id.act_event_checkin_btn_right)
    public void doneClicked() {
        if (mAdapter != null) {
            List<Registration> regsToUpdate = mAdapter.getSelectedRegistrations();

            // Stylish spinner dialog
            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("Checking in")
                    .content("Please wait..")
                    .progress(true, 0)
                    .show();

            // The store call runs with the currently selected event and reports back through
            // storeReloaded; the dialog stays up until then.
            StoreEventRegistrations.getInstance().checkInRegistrations(
                    this,
                    StoreEventRegistrations.getInstance().getSelectedEvent(),
                    regsToUpdate,
                    new AsyncStoreCallDone<List<Registration>>() {
                        @Override
                        public void storeReloaded(ResultStatus status, @Nullable List<Registration> storeMembers) {
                            // The dialog is closed on both outcomes, so a failed call leaves the
                            // list usable for another try.
                            dialog.dismiss();
                            if (status.isOk()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // On failure the activity stays open and shows the store's status
                                // message as an error bar.
                                Marsbar.showError(EventCheckin.this, status.getStatusMsg());
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.act_event_checkin_btn_left)
    public void rightClicked() {
        // Finishing here makes no store call and reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }
}
