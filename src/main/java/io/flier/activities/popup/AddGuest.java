/*
 * Popup activity that adds, edits or removes one guest on an event's registration. onCreate reads
 * the Event from the intent; a valid selected index puts the popup in edit mode by prefilling the
 * fields and showing the delete icon, and otherwise selectedIndex stays -1 and submitting adds a
 * guest. submitWasClicked checks the input and builds an Attendee, then save sends an edit or add
 * request through Events depending on whether the attendee carries an id, and removeGuest sends a
 * delete. On success the callbacks change the guest list of the registration field, and
 * prepareFinish returns that registration to the launching activity before the popup finishes.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.flier.div.Connected;
import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Events;
import io.flier.model.domains.Attendee;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import java.util.ArrayList;

/**
 * Add guest to event.
 * Provide the following bundle data:
 * TAG_BUNDLE_EVENT : Event to add a guest to
 */
public class AddGuest extends Activity {

    /**
     * Intent extra holding the serialized Event; registration and selectedEvent are only set when
     * it is present.
     */
    public final static String TAG_BUNDLE_EVENT = "io.flier.add.guest.registration";
    /**
     * Intent extra with a position in the registration's guest list; an in-range value opens the
     * popup in edit mode for that guest.
     */
    public static final String TAG_BUNDLE_SELECTED_INDEX = "io.flier.add.guest.selected.index";
    /**
     * Result extra under which prepareFinish returns the registration, changed or not.
     */
    public static final String TAG_RETURN_RESULT_REGISTRATION = "io.flier.add.guest.return.result.registration";
    @BindView(R.id.popup_add_guest_fl_name)
    FloatLabel flName;
    @BindView(R.id.popup_add_guest_fl_company)
    FloatLabel flCompany;
    @BindView(R.id.popup_add_guest_fl_email)
    FloatLabel flEmail;
    @BindView(R.id.popup_add_guest_pgb_loader)
    ProgressBar pbLoader;
    @BindView(R.id.popup_add_guest_delete)
    ImageView ivDelete;
    @BindView(R.id.popup_add_guest_tv_header)
    TextView tvHeader;


    @BindView(R.id.popup_add_guest_btn_add_guest)
    Button btnSubmit;

    /**
     * -1 means a new guest is being added; a value from 0 to guests size minus one means that
     * guest is being edited.
     */
    private int selectedIndex = -1;

    private Registration registration;
    private Event selectedEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is pinned to the top here, and after the layout is set it is stretched to
        // full width and height so the popup covers the screen.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        this.setContentView(R.layout.popup_add_guest);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout and the edit-mode prefill below uses them.
        ButterKnife.bind(this);


        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_EVENT)) {
            this.selectedEvent = (Event) getIntent().getSerializableExtra(TAG_BUNDLE_EVENT);
            // Callbacks in save and removeGuest change this registration object, and it is what
            // prepareFinish hands back.
            this.registration = selectedEvent.getRegistration();
            if (getIntent().hasExtra(TAG_BUNDLE_SELECTED_INDEX)) {
                this.selectedIndex = getIntent().getIntExtra(TAG_BUNDLE_SELECTED_INDEX, -1);
                // Example with 3 guests: index 2 prefills the third guest and shows delete; index
                // 3 takes the else branch and is reset to -1, so a submit adds a new guest
                // instead.
                if (selectedIndex > -1) {
                    if (selectedIndex < registration.getGuests().size()) {
                        Attendee attendee = registration.getGuests().get(selectedIndex);
                        ivDelete.setVisibility(View.VISIBLE);
                        tvHeader.setText("Edit guest");
                        flName.getEditText().setText(attendee.getName());
                        flCompany.getEditText().setText(attendee.getWorksFor());
                        flEmail.getEditText().setText(attendee.getEmail());
                    } else {
                        selectedIndex = -1;
                    }
                }
            }
        }


        flCompany.getEditText().setGravity(Gravity.CENTER);
        flCompany.getLabel().setGravity(Gravity.CENTER);
        flName.getEditText().setGravity(Gravity.CENTER);
        flName.getLabel().setGravity(Gravity.CENTER);
        flEmail.getEditText().setGravity(Gravity.CENTER);
        flEmail.getLabel().setGravity(Gravity.CENTER);

    }

    /**
     * Only sets the result; callers call finish themselves afterwards.
     */
    public void prepareFinish() {
        Intent returningIntent = new Intent();
        returningIntent.putExtra(TAG_RETURN_RESULT_REGISTRATION, registration);
        setResult(RESULT_OK, returningIntent);
    }

    @OnClick(R.id.popup_add_guest_close)
    public void closeWasClicked() {
        prepareFinish();
        finish();
    }

    @OnClick(R.id.popup_add_guest_delete)
    public void deleteWasClicked() {
        // In add mode selectedIndex is -1, so a tap on delete does nothing.
        if (selectedIndex >= 0 && selectedIndex < registration.getGuests().size()) {
            this.removeGuest(this.registration, registration.getGuests().get(selectedIndex));
        }
    }

    @OnClick(R.id.popup_add_guest_btn_add_guest)
    public void submitWasClicked() {
        // Each field only has to be non-empty, so whitespace passes this check; the email is then
        // checked separately.
        if (flName.getEditText().getText().toString().length() > 0 && flCompany.getEditText().getText().toString().length() > 0 && flEmail.getEditText().getText().toString().length() > 0) {
            if (Validation.validEmail(flEmail.getEditText().getText().toString())) {
                final Attendee attendee = new Attendee();
                attendee.setName(flName.getEditText().getText().toString());
                attendee.setWorksFor(flCompany.getEditText().getText().toString());
                attendee.setEmail(flEmail.getEditText().getText().toString());

                // if editing a guest
                if (this.selectedIndex > -1 && selectedIndex < registration.getGuests().size())
                    attendee.setId(registration.getGuests().get(selectedIndex).getId());

                // The popup finishes only from the request callback, so the activity stays open
                // until the server answers.
                this.save(this.registration, attendee);
            } else {
                Toast.makeText(this, "You need provide a valid email. (name@domain.topdomain)", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "You have to provide name, company and email.", Toast.LENGTH_LONG).show();
        }
    }

    public void save(@NonNull final Registration registration, @NonNull final Attendee attendee) {

        // Without a network only a toast is shown; no request is sent and nothing changes.
        if (Connected.isNetworkConnected(this)) {
            pbLoader.setVisibility(View.VISIBLE);
            // The submit button stays unclickable while the request runs, so a second tap cannot
            // send a duplicate; the callback restores it whether the request succeeds or fails.
            btnSubmit.setClickable(false);
            // send information to backend
            Events events = new Events(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    btnSubmit.setClickable(true);
                    pbLoader.setVisibility(View.INVISIBLE);
                    if (status.isOk()) {

                        // When editing, the locally built attendee replaces the old entry at the
                        // same position; when adding, the guest stored is the one Gson parses from
                        // the server's reply, not the local object.
                        if (selectedIndex > -1 && selectedIndex < registration.getGuests().size()) {
                            registration.getGuests().set(selectedIndex, attendee);

                            Toast.makeText(getApplicationContext(), "Updated...", Toast.LENGTH_LONG).show();
                        } else {
                            // Adding
                            if (registration.getGuests() == null) {
                                // A registration with no guest list yet gets an empty one, so the
                                // add below has a list to go into.
                                registration.setGuests(new ArrayList<Attendee>());
                            }

                            Attendee newAttendee = new Gson().fromJson(returnedData, Attendee.class);


                            registration.getGuests().add(newAttendee);

                            new MixpanelIntegrated(getBaseContext()).trackAddGuest(selectedEvent, newAttendee.getName(),newAttendee.getEmail(),newAttendee.getWorksFor());

                            Toast.makeText(getApplicationContext(), "Flier will send an email with information about the event to the guest.", Toast.LENGTH_LONG).show();
                        }

                        // Only the success path finishes; on failure the popup stays open with the
                        // entered values so the user can try again.
                        prepareFinish();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Couldn't perform action. Please check your connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }, this);


            // A non-empty id selects the edit request; a null or empty id selects the add request.
            if (attendee.getId() != null && attendee.getId().length() > 0)
                // edit guest
                events.editGuestOnRegistration(StoreUser.getInstance().getUser(this), registration, attendee);
            else
                // Add guest
                events.addGuestToRegistration(StoreUser.getInstance().getUser(this), registration, attendee);

        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Works like save, with the submit button disabled during the request and re-enabled in the
     * callback, and with the guest removed from the local list only after the server reports
     * success.
     */
    public void removeGuest(@NonNull final Registration registration, final Attendee deletingAttendee) {
        if (Connected.isNetworkConnected(this)) {
            pbLoader.setVisibility(View.VISIBLE);
            btnSubmit.setEnabled(false);
            Events events = new Events(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    btnSubmit.setEnabled(true);
                    pbLoader.setVisibility(View.INVISIBLE);
                    if (status.isOk()) {
                        // deleteWasClicked passes the very instance taken from this list, so
                        // remove(Object) finds and drops it.
                        registration.getGuests().remove(deletingAttendee);

                        Toast.makeText(getApplicationContext(), "The guest will receive an email from Flier which will inform about the removal.", Toast.LENGTH_LONG).show();
                        prepareFinish();
                        finish();
                    } else {
                        if (getBaseContext() != null) {
                            Toast.makeText(getBaseContext(), "Couldn't remove guest. Please check your connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, this);
            // The user for this request comes from LocalOperations.getUserFromJSON, whereas save
            // takes it from StoreUser.
            events.removeGuest(LocalOperations.getUserFromJSON(this), registration, deletingAttendee);

        } else {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }

    }

}
