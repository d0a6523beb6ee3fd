/*
 * Shows one event, received as JSON under EXTRA_SELECTED_EVENT, and lets the user RSVP, bring
 * guests, export the event to the calendar, open its location or attached file, and, for group
 * admins, edit it and browse attendees. onCreate fills the views through setDataInView and
 * registers the activity with StoreEvents and, for admins who are online, with
 * StoreEventRegistrations. update() then refreshes either the attendee tabs or the whole event
 * view, depending on which store notified. RSVP taps pass through allowRegistrationChange and
 * updateRegistration, which change selectedEvent's registration in place, send it through Events,
 * push it into StoreEvents and try a calendar sync. selectedEvent is the shared state, and
 * setFinish serialises it into the activity result so the caller gets the latest copy.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.flier.activities.popup.BringGuests;
import io.flier.activities.popup.Options;
import io.flier.adapters.recyclerview.EventAttendeeAdapter;
import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.div.GsonHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Events;
import io.flier.model.domains.ContactHolder;
import io.flier.model.domains.File;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.Tips;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreEventRegistrations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer receives notifications from StoreEvents and StoreEventRegistrations.
 * EventAttendeeAdapter.Callback hands back the attendee row the user tapped.
 */
public class SelectedEvent extends Activity implements Observer, EventAttendeeAdapter.Callback {

    /**
     * Request code for EventCheckin; a RESULT_OK reply only shows a success message.
     */
    private static final int TAG_RESULT_CHECK_IN = 291;
    @BindView(R.id.act_selected_event_rl_attached_files)
    RelativeLayout rlAttachedFiles;
    /**
     * Elapsed-realtime stamp of the last accepted RSVP change. Only updateRegistration writes it,
     * and the attend and not-attend handlers read it with the same 1000 ms window.
     */
    private long mLastClickTime = 0;
    /**
     * Request code for picking an admin to contact once the RSVP deadline has passed; the chosen
     * contact opens NewMessage in onActivityResult.
     */
    private static final int TAG_RESULT_SELECT_ADMIN = 210;
    @BindView(R.id.act_selected_iv_export)
    ImageView btnExport;

    //Extra tags
    public static final String EXTRA_SELECTED_EVENT = "io.flier.selected.event.423940";
    /**
     * Key under which setFinish puts the JSON form of selectedEvent in the result bundle.
     */
    public static final String TAG_RESULT_BUNDLE_SELECTED_EVENT = "io.flier.return.selected.event.2349";
    /**
     * Request code for BringGuests, whose reply carries the updated event as a Serializable extra.
     */
    public static final int TAG_RESULT_BRING_GUESTS = 647;
    /**
     * Request code for CreateEvent in edit mode.
     */
    public static final int TAG_RESULT_EDIT_EVENT = 189;
    /**
     * A RESULT_OK reply under this code switches the user's registration to NOT_ATTENDING.
     */
    public static final int TAG_RESULT_WARN_GUESTS = 232;

    //Parts of the view
    @BindView(R.id.act_selected_event_fl_name)
    FloatLabel flName;
    @BindView(R.id.act_selected_event_fl_location)
    FloatLabel flLocation;
    @BindView(R.id.act_selected_event_fl_when)
    FloatLabel flWhen;
    @BindView(R.id.act_selected_event_fl_organizer)
    FloatLabel flOrganizer;
    @BindView(R.id.act_selected_event_fl_desc)
    FloatLabel flDesc;
    @BindView(R.id.act_selected_event_rl_guests)
    RelativeLayout rlGuests;
    @BindView(R.id.act_selected_event_tv_guest_amount)
    TextView tvGuestAmount;
    @BindView(R.id.act_selected_event_iv_file)
    ImageView ivFile;
    @BindView(R.id.act_selected_event_tv_rsvpdate)
    TextView tvRsvpDate;
    @BindView(R.id.act_selected_event_last_line_separator)
    View vLastLineSeperator;
    @BindView(R.id.act_selected_iv_goto_location)
    ImageView ivGotoLocation;
    @BindView(R.id.act_selected_tv_coming)
    TextView tvComing;
    @BindView(R.id.act_selected_tv_declined)
    TextView tvDeclined;
    @BindView(R.id.act_selected_tv_noreply)
    TextView tvNoreply;
    @BindView(R.id.act_selected_iv_attending)
    ImageView ivAttending;
    @BindView(R.id.act_selected_iv_not_attending)
    ImageView ivNotAttending;
    @BindView(R.id.act_selected_iv_undecided)
    ImageView ivUndecided;
    @BindView(R.id.act_selected_event_recyclerview)
    RecyclerView rvAttendees;
    @BindView(R.id.act_selected_event_rl_attendees)
    RelativeLayout rlAttendeeContainer;

    @BindView(R.id.act_selected_event_btn_checkin)
    Button btnCheckin;
    @BindView(R.id.act_selected_event_v_checkin_line)
    View vCheckinLineSeperator;


    @BindView(R.id.act_selected_event_attendee_loader)
    ProgressBar pgbAttendeeLoader;

    @BindView(R.id.act_selected_event_iv_edit)
    ImageView ivEditEvent;


    //Properties
    private EventAttendeeAdapter mAdapter;
    /**
     * Stays null when the intent lacks the extra. It is replaced as a whole by the BringGuests
     * result and by StoreEvents updates, while RSVP changes modify its registration in place.
     */
    private Event selectedEvent;
    /**
     * Set once in onCreate, and only when the user is an admin of the event's group and the device
     * is online. It gates attendee reloads after RSVP changes and whether the check-in button
     * appears.
     */
    private boolean isAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_selected_event);
        ButterKnife.bind(this);

        //Get the event selected..
        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(EXTRA_SELECTED_EVENT)) {

            // Uses the same GsonHelper configuration as setFinish, so the event survives the JSON
            // round trip with matching settings.
            selectedEvent = GsonHelper.generateProperGson().create()
                    .fromJson(getIntent().getExtras().getString(EXTRA_SELECTED_EVENT), Event.class);

        }

        //Make the floatlabels un focusable..
        flName.getEditText().setFocusable(false);
        flLocation.getEditText().setFocusable(false);
        flWhen.getEditText().setFocusable(false);
        flOrganizer.getEditText().setFocusable(false);
        flDesc.getEditText().setFocusable(false);

        //Setting the the recyclerview..
        mAdapter = new EventAttendeeAdapter(this, StoreEventRegistrations.getInstance(), this);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        // Attendees scroll sideways in a single strip.
        llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvAttendees.setLayoutManager(llManager);
        rvAttendees.setAdapter(mAdapter);

        //hide the edit button unless the user is an admin..
        ivEditEvent.setVisibility(View.INVISIBLE);

        if (selectedEvent != null) {
            setDataInView(selectedEvent);

            // Admin rights come from the cached group. If the group is missing from StoreGroups, g
            // is null and the user is treated as a non-admin.
            Group g = StoreGroups.getInstance().getGroupById(selectedEvent.getGroupId());
            if (g != null && g.isAdmin() && Connected.isNetworkConnected(this)) {
                isAdmin = true;

                // Until the first registrations notification arrives, the list stays hidden behind
                // the loader; update() later swaps them.
                rvAttendees.setVisibility(View.GONE);
                rlAttendeeContainer.setVisibility(View.VISIBLE);
                // The chained call first points the store at this event, then adds this activity
                // as an observer, then reloads. Adding the observer before the reload lets the
                // reload's notification reach update().
                pgbAttendeeLoader.setVisibility(View.VISIBLE);

                //let the admin edit the event
                ivEditEvent.setVisibility(View.VISIBLE);


                //reload attendes
                StoreEventRegistrations.getInstance().setSelectedEvent(selectedEvent).addObserverToStore(this).reloadStore(this);


            } else {
                // Non-admins, and admins who are offline, see no attendee section at all.
                rlAttendeeContainer.setVisibility(View.GONE);
            }


        }


        //add a observer to get event update..
        StoreEvents.getInstance().addObserver(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both stores from notifying this activity once it is destroyed.
        StoreEvents.getInstance().deleteObserver(this);
        StoreEventRegistrations.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the event has been edited since creation (updatedAt differs from createdAt), each
        // resume records that updatedAt as seen for this event id in LocalOperations.
        if (selectedEvent != null
                && selectedEvent.getMeta() != null
                && !selectedEvent.getMeta().getCreatedAt().equals(selectedEvent.getMeta().getUpdatedAt())) {
            //update date not the same

            LocalOperations.storeSeenUpdatedEvents(this, selectedEvent.getId(), selectedEvent.getMeta().getUpdatedAt());
        }
    }

    /**
     * Fills every section from e and does nothing for null. It runs again after BringGuests
     * results and StoreEvents updates, so every branch below sets both states of its views rather
     * than relying on layout defaults.
     */
    public void setDataInView(@Nullable final Event e) {
        if (e != null) {
            flName.getEditText().setText(e.getName());
            flLocation.getEditText().setText(e.getLocation());

            // Linear search of the cached groups for the organiser name. If no group matches, the
            // organiser field keeps whatever text it had before.
            for (Group g : StoreGroups.getInstance().getGroups()) {
                if (g.getId().equals(e.getGroupId())) {
                    flOrganizer.getEditText().setText(g.getName());
                    break;
                }
            }

            flDesc.getEditText().setText(e.getDescription());


            //Date time parse..
            String sF = "";
            // The start date is formatted with flag false and the end date with true, and same-day
            // detection compares these formatted strings, not the timestamps.
            String startDate = DateHelper.getDateWeekdayAndMonthOfYear(e.getStartDate(), false);
            String startTime = DateHelper.getTime(this, e.getStartDate());

            String endDate = DateHelper.getDateWeekdayAndMonthOfYear(e.getEndDate(), true);
            String endTime = DateHelper.getTime(this, e.getEndDate());

            // With day D, start time S and end time E on the same day the text is "D S - E". If
            // the end falls on another day F it becomes "D S - F E".
            if (startDate.equals(endDate)) {
                //END DATE IN SAME DAY AS START
                sF = startDate + " " + startTime + " - " + endTime;
            } else {
                //END DATE IS DIFFERENT DAY
                sF = startDate + " " + startTime + " - " + endDate + " " + endTime;
            }


            // Multi-line input type lets the longer two-day string wrap instead of being cut off.
            flWhen.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            flWhen.getEditText().setText(sF);

            // A missing registration, or any status other than ATTENDING or NOT_ATTENDING, counts
            // as undecided.
            boolean isUndecided = false;
            //getting status information
            if (e.getRegistration() != null) {
                //make the regitr in the same layout as the status
                if (e.getRegistration().getStatus() == Registration.RegistrationStatus.ATTENDING) {
                    setLayoutToAttending();
                } else if (e.getRegistration().getStatus() == Registration.RegistrationStatus.NOT_ATTENDING) {
                    setLayoutToNotAttending();
                } else {
                    isUndecided = true;
                }
            } else {
                //no regis
                isUndecided = true;
            }

            // Export is only offered once attendance is decided. setLayoutToAttending enables it
            // again, and setLayoutToNotAttending disables it.
            if (isUndecided) {
                //hide the button until there has been registered...
                btnExport.setAlpha(0.5f);
                btnExport.setEnabled(false);
            }


            // The RSVP line needs both an RSVP date and a start date; otherwise it is hidden.
            Long rsvpDate = e.getRsvpDate();
            if (rsvpDate != null && e.getStartDate() != null) {
                String prepend = "RSVP before: ";

                // Past the deadline the line turns red with an absolute date, and all three RSVP
                // icons drop to half opacity, matching allowRegistrationChange, which refuses
                // changes then.
                if (e.isRsvpDateExceeded()) {
                    //deadline reached..
                    tvRsvpDate.setTextColor(ContextCompat.getColor(this, R.color.flier_btn_red));

                    tvRsvpDate.setText(prepend + DateHelper.getDateOnly((long) rsvpDate) + " " + DateHelper.getTime(this, (long) rsvpDate));
                    ivAttending.setAlpha(.5f);
                    ivUndecided.setAlpha(.5f);
                    ivNotAttending.setAlpha(.5f);
                } else {
                    tvRsvpDate.setTextColor(ContextCompat.getColor(this, R.color.flier_green));
                    // Event times are in seconds, so they are multiplied by 1000 for the
                    // millisecond API; 3600 s becomes 3,600,000 ms. The span is expressed at
                    // minute resolution relative to now.
                    String futureTime = DateUtils.getRelativeTimeSpanString((long) rsvpDate * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                    tvRsvpDate.setText(prepend + futureTime);

                    // Opacity is reset to full because the same views are reused when this method
                    // runs again for a changed event.
                    ivAttending.setAlpha(1f);
                    ivUndecided.setAlpha(1f);
                    ivNotAttending.setAlpha(1f);
                }
                tvRsvpDate.setVisibility(View.VISIBLE);
            } else {
                tvRsvpDate.setVisibility(View.GONE);
            }

            // Only the first attached file is previewed, and attachedFileClicked opens only that
            // same file.
            if (e.getFiles() != null && e.getFiles().size() != 0) {
                rlAttachedFiles.setVisibility(View.VISIBLE);
                vLastLineSeperator.setVisibility(View.VISIBLE);

                // The backdrop stays transparent while loading, and onSuccess turns it white
                // behind the loaded preview.
                ivFile.setBackgroundColor(Color.TRANSPARENT);
                final File f = e.getFiles().get(0);
                //Load image from picasso if there is a preview URL


                String fileUrl = f.getPreviewUrl(this, 200);
                // An empty preview URL for size 200 shows the PDF icon directly. Otherwise Picasso
                // shows that icon as a placeholder until the preview arrives, and onError leaves
                // the view as Picasso has it.
                if (!fileUrl.isEmpty()) {
                    //Load file in view
                    Picasso.with(SelectedEvent.this)
                            .load(fileUrl)
                            .placeholder(R.drawable.ic_headline_pdf)
                            .into(ivFile, new Callback() {
                                @Override
                                public void onSuccess() {
                                    ivFile.setBackgroundColor(Color.WHITE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else {
                    ivFile.setImageResource(R.drawable.ic_headline_pdf);
                }

                //Let the placeholder do it's magic..
                ivFile.setVisibility(View.VISIBLE);

            } else {
                rlAttachedFiles.setVisibility(View.GONE);
                vLastLineSeperator.setVisibility(View.GONE);

                ivFile.setVisibility(View.GONE);
            }

            // A location at latitude 0 and longitude 0 is treated as having no coordinates, so the
            // navigation icon is hidden.
            if (e.getGeoLocation() != null && (e.getGeoLocation().getLatitude() != 0 || e.getGeoLocation().getLongitude() != 0)) {
                ivGotoLocation.setVisibility(View.VISIBLE);
            } else {
                ivGotoLocation.setVisibility(View.GONE);
            }


            //SET GUEST PART!
            setGuests(e);
        }
    }


    /**
     * The guest circle is at full opacity only when guests are allowed and the user has a
     * registration whose status is not UNDECIDED. The count shows only when above zero: 3 guests
     * display "3", and 0 hides the label.
     */
    public void setGuests(@NonNull final Event e) {


        if (e.getAreGuestsAllowed()) {
            if (e.getRegistration() != null && e.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) {

                rlGuests.setAlpha(1f);

                if (e.getRegistration().getNumberOfGuests() > 0) {
                    // Concatenating with "" turns the count into a String. TextView.setText(int)
                    // would treat the number as a resource id.
                    tvGuestAmount.setText("" + e.getRegistration().getNumberOfGuests());
                    tvGuestAmount.setVisibility(View.VISIBLE);
                } else {
                    //hide label in cirkel
                    tvGuestAmount.setVisibility(View.INVISIBLE);
                }
            } else {
                //make unchangeable
                tvGuestAmount.setVisibility(View.INVISIBLE);
                // Dimming here only changes appearance; guestsWasClicked repeats these checks
                // itself before opening BringGuests.
                rlGuests.setAlpha(.5f);
            }
        } else {
            tvGuestAmount.setVisibility(View.INVISIBLE);
            rlGuests.setAlpha(.5f);
        }

    }

    @OnClick(R.id.act_selected_event_iv_edit)
    public void editClicked() {
        // Unlike this activity's own extra, the edit screen receives the event object itself
        // rather than its JSON form.
        Intent inte = new Intent(this, CreateEvent.class);
        inte.putExtra("io.flier.create.event.edit.mode", selectedEvent);
        startActivityForResult(inte, TAG_RESULT_EDIT_EVENT);
    }

    //Clickers..
    @OnClick(R.id.act_selected_event_rl_guests)
    public void guestsWasClicked() {

        // The deadline check runs first and may show its dialog. Then guests must be allowed, then
        // the user must have chosen attending or not attending. Only after all three does
        // BringGuests open, and its reply is handled in onActivityResult.
        if (allowRegistrationChange()) {
            if (selectedEvent.getAreGuestsAllowed()) {
                if (selectedEvent.getRegistration() != null
                        && (selectedEvent.getRegistration().getStatus() == Registration.RegistrationStatus.ATTENDING
                        || selectedEvent.getRegistration().getStatus() == Registration.RegistrationStatus.NOT_ATTENDING)) {
                    Intent newInte = new Intent(this, BringGuests.class);
                    newInte.putExtra("io.flier.bundle.key.current.event", selectedEvent);

                    startActivityForResult(newInte, TAG_RESULT_BRING_GUESTS);
                } else {
                    Toast.makeText(this, "You need decide if you are coming or not before adding guests..", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Guests are not allowed for this event.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @OnClick(R.id.act_selected_iv_back)
    public void backClicked() {
        // The result must be set before finish(), or the caller would not receive the latest
        // event.
        setFinish();
        finish();

    }

    /**
     * The three tabs choose which registration status is handed to the attendee adapter. update()
     * writes the counts shown on them.
     */
    @OnClick(R.id.act_selected_tv_coming)
    public void comingClicked() {
        setTvActive(tvComing);
        mAdapter.setStatus(Registration.RegistrationStatus.ATTENDING);
    }

    @OnClick(R.id.act_selected_tv_declined)
    public void declinedClicked() {
        setTvActive(tvDeclined);
        mAdapter.setStatus(Registration.RegistrationStatus.NOT_ATTENDING);
    }

    @OnClick(R.id.act_selected_tv_noreply)
    public void noreplyClicked() {
        setTvActive(tvNoreply);
        mAdapter.setStatus(Registration.RegistrationStatus.UNDECIDED);
    }

    @Override
    public void onBackPressed() {
        // setResult only takes effect if called before the activity finishes, so it comes before
        // super.onBackPressed().
        setFinish();


        super.onBackPressed();
    }

    /**
     * Greys all three tabs, then whitens the one passed in, which should be one of tvComing,
     * tvNoreply or tvDeclined.
     */
    public void setTvActive(TextView tvActive) {
        int col = ContextCompat.getColor(this, R.color.flier_light_gray);
        tvComing.setTextColor(col);
        tvNoreply.setTextColor(col);
        tvDeclined.setTextColor(col);

        tvActive.setTextColor(Color.WHITE);

    }

    /**
     * Always reports RESULT_OK with the current event as JSON, including changes made by RSVPs,
     * guests or store updates during this visit.
     */
    public void setFinish() {
        //Set result here..
        Intent returnIntent = new Intent();
        Bundle bun = new Bundle();
        bun.putString(TAG_RESULT_BUNDLE_SELECTED_EVENT, GsonHelper.generateProperGson().create().toJson(selectedEvent, Event.class));
        returnIntent.putExtras(bun);
        setResult(Activity.RESULT_OK, returnIntent);


    }


    /**
     * A successful background sync to the configured calendar ends with a notice. Otherwise the
     * system calendar insert screen opens, prefilled, for the user to save manually.
     */
    @OnClick(R.id.act_selected_iv_export)
    public void exportClicked() {
        //Add to calendar

        if (!syncEvent()) {
            //no not synced and therefor user has to enter in phone itself
            showExportIntent();
        } else {
            Toast.makeText(this, "Event is already exported, we've updated the event.", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * This will try to sync event
     *
     * @return true if synced and stored as a known event
     */
    public boolean syncEvent() {
        //Sync..
        Long calId = EventToCalendarLinker.getCalendarId(this);
        // The known-events map ties event ids to calendar event ids. This event's stored id is
        // passed to syncSingle, or -1 when none is known.
        Map<String, Long> knownEvents = EventToCalendarLinker.getKnownEvents(this);
        // Syncing needs both the sync setting turned on and a calendar id greater than -1.
        if (EventToCalendarLinker.isSyncEventsActive(this) && calId > -1) {
            //Try to sync!
            Long newId = new EventToCalendarLinker(this).syncSingle(selectedEvent, calId,
                    (knownEvents != null && knownEvents.containsKey(selectedEvent.getId()) ? knownEvents.get(selectedEvent.getId()) : -1l));

            // A return of -1 from syncSingle counts as not synced.
            if (newId != -1) {
                // With a null map the new calendar id is not stored and false is returned, so
                // exportClicked goes on to open the insert screen.
                if (knownEvents != null) {
                    //store
                    knownEvents.put(selectedEvent.getId(), newId);
                    EventToCalendarLinker.saveKnownEvents(knownEvents, this);
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void showExportIntent() {
        // Begin and end times are converted from seconds to milliseconds, as CalendarContract
        // expects; a start of 1000 s becomes 1,000,000 ms.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (long) selectedEvent.getStartDate() * 1000)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (long) selectedEvent.getEndDate() * 1000)
                .putExtra(CalendarContract.Events.TITLE, selectedEvent.getName())
                .putExtra(CalendarContract.Events.DESCRIPTION, selectedEvent.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, selectedEvent.getLocation())
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // The reply for request code 100 matches no branch in onActivityResult, so nothing follows
        // the calendar screen.
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.act_selected_event_btn_location)
    public void goToLocationClicked() {


        // With coordinates, the user gets turn-by-turn directions in the Google Maps app (mode=d).
        // Without them, the free-text location is copied to the clipboard instead.
        if (selectedEvent.getGeoLocation() != null) {
            //Get driving direction to the location...
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + selectedEvent.getGeoLocation().getLatitude() + ", " + selectedEvent.getGeoLocation().getLongitude() + "&mode=d");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else {
            //no lat and lon, copy location...
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Location", "" + selectedEvent.getLocation());
            clipboard.setPrimaryClip(clip);

            Marsbar.showInfo(this, "Copied location to your clipboard.");
        }
    }


    @OnClick(R.id.act_selected_iv_attending)
    public void attendingClicked() {


        // allowRegistrationChange runs first, so its deadline dialog appears even during the 1000
        // ms debounce window. Network is checked only after both checks pass.
        if (allowRegistrationChange() && SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
            if (Connected.isNetworkConnected(this)) {
                // The registration is updated before the layout changes, so setGuests inside
                // setLayoutToAttending already sees the ATTENDING status.
                updateRegistration(Registration.RegistrationStatus.ATTENDING);
                setLayoutToAttending();

                showSnackBar("You are attending the event.", R.color.snack_success_background);
            } else {
                Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            }
        }


    }


    @OnClick(R.id.act_selected_iv_undecided)
    public void undecidedClicked() {

        // Only changes the icon background. No request is sent, and neither the registration nor
        // mLastClickTime is touched.
        if (allowRegistrationChange()) {
            ivUndecided.setBackground(ContextCompat.getDrawable(this, R.drawable.background_undecided));
        }
    }


    @OnClick(R.id.act_selected_iv_not_attending)
    public void notAttendingClicked() {


        // Same order of checks as attendingClicked: deadline first, then the 1000 ms debounce,
        // then network.
        if (allowRegistrationChange() && SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
            if (Connected.isNetworkConnected(this)) {
                // As with attending, the status is set before the layout so setGuests reflects
                // NOT_ATTENDING.
                updateRegistration(Registration.RegistrationStatus.NOT_ATTENDING);
                setLayoutToNotAttending();

                showSnackBar("You are not attending the event.", R.color.snack_error_background);
            } else {
                Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            }
        }


    }


    @OnClick(R.id.act_selected_event_iv_file)
    public void attachedFileClicked() {
        // Opens the first file's web content link in ViewFile; events without files ignore the
        // tap.
        if (selectedEvent.getFiles() != null && selectedEvent.getFiles().size() > 0) {

            Intent inte = new Intent(this, ViewFile.class);
            inte.putExtra("io.flier.file.url", selectedEvent.getFiles().get(0).getWebContentLink());
            startActivity(inte);

        }
    }


    @OnClick(R.id.act_selected_event_btn_checkin)
    public void checkInClicked() {
        // EventCheckin gets no extras from here.
        Intent inte = new Intent(this, EventCheckin.class);

        startActivityForResult(inte, TAG_RESULT_CHECK_IN);
    }


    /**
     * This will check if the user can still change status...
     *
     * @return status..
     */
    public boolean allowRegistrationChange() {
        boolean res = true;

        if (selectedEvent.isRsvpDateExceeded()) {
            Options.createOptionsList(SelectedEvent.this, "Last date for RSVP is exceeded", "", new String[]{"Contact admin"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        //pick contact
                        //Pick an admin to contact for this group
                        Intent inte = new Intent(SelectedEvent.this, SelectContact.class);
                        inte.putExtra("io.flier.limit.to.admins", true);
                        inte.putExtra("io.flier.allow.search", false); //dont allow chaning the search -> limiting to flier itself
                        inte.putExtra("io.flier.limit.to.flier", true);
                        inte.putExtra("io.flier.limit.to.group", StoreGroups.getInstance().getGroupById(selectedEvent.getGroupId()));
                        //Goto selected event
                        startActivityForResult(inte, TAG_RESULT_SELECT_ADMIN);
                    }
                }
            });
            res = false;
        }


        return res;
    }


    /**
     * This will set the layout to not attending..
     */
    public void setLayoutToNotAttending() {
        ivNotAttending.setBackground(ContextCompat.getDrawable(this, R.drawable.background_not_attending));
        ivAttending.setBackground(ContextCompat.getDrawable(this, R.drawable.selectable_background_clear));
        ivUndecided.setVisibility(View.GONE);

        btnExport.setAlpha(.5f);
        btnExport.setEnabled(false);
        if (selectedEvent != null)
            setGuests(selectedEvent);
        setPad();
    }

    /**
     * This will set the layout to attending..
     */
    public void setLayoutToAttending() {
        ivAttending.setBackground(ContextCompat.getDrawable(this, R.drawable.background_attending));
        ivNotAttending.setBackground(ContextCompat.getDrawable(this, R.drawable.selectable_background_clear));
        ivUndecided.setVisibility(View.GONE);
        //make sure that export is shown
        btnExport.setAlpha(1f);
        btnExport.setEnabled(true);

        // setGuests, called right after, may dim rlGuests again when the event disallows guests,
        // so the full opacity set here can be overridden.
        rlGuests.setAlpha(1f);
        rlGuests.setEnabled(true);
        if (selectedEvent != null)
            setGuests(selectedEvent);
        setPad();


        //SHOW TIP FOR GUESST
        Tips.ALLOW_GUEST_FOR_EVENT.show(this, rlGuests, Tooltip.Gravity.BOTTOM, true);
    }


    /**
     * This will present user about the preference change..
     *
     * @param str
     * @param bgColor
     */
    public void showSnackBar(@NonNull final String str, int bgColor) {
        // Anchored to the activity's content root; Marsbar.customize applies the given background
        // colour plus white and flier_background colours.
        Snackbar bar = Snackbar.make(findViewById(android.R.id.content), str,
                Snackbar.LENGTH_LONG);

        Marsbar.customize(bar, this, bgColor, R.color.white, R.color.flier_background)
                .show();
    }


    /**
     * This will update registration..
     *
     * @param status
     */
    public void updateRegistration(@NonNull Registration.RegistrationStatus status) {

        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();


        boolean isUpdate = false;

        //Prepare class to send..
        Registration reg;

        // isUpdate records whether the event already had a registration. That decides both the
        // endpoint and whether a logged-in user is needed.
        if (selectedEvent.getRegistration() != null) {
            reg = selectedEvent.getRegistration();
            isUpdate = true;
        } else {
            reg = new Registration();
        }

        reg.setEventId(selectedEvent.getId());
        reg.setStatus(status);
        // The local registration is set before any request, so the layout, setGuests and syncEvent
        // see the new status at once, whatever the server later answers.
        selectedEvent.setRegistration(reg);

        if (isUpdate) {
            User usr = StoreUser.getInstance().getUser();
            // Without a stored user, the update is not sent and the store is not refreshed, but
            // the local registration has already changed.
            if (usr != null) {
                //Making the update
                new Events(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                        //Parse new registration
                        if (status != null && status.isOk()) {
                            // On success the server's registration is copied into the existing
                            // object; on failure the local status stays as set above.
                            GsonHelper.populate(returnedData, Registration.class, selectedEvent.getRegistration());
                        }


                        // Admins reload the attendee store so the tab counts in update() reflect
                        // the change.
                        if(isAdmin) {
                            //UPDATE STORE TO GET AN UPDATED LIST..
                            StoreEventRegistrations.getInstance().reloadStore(SelectedEvent.this);
                        }
                    }
                }, this).updateRegistrations(usr, reg, 0);


                // For updates, the store is refreshed right away with the local state instead of
                // waiting for the response.
                StoreEvents.getInstance().addOrUpdateEventInStore(selectedEvent, this);
            }
        } else {
            //Track RSVP if new!
            (new MixpanelIntegrated(this)).trackRSPved(selectedEvent);

            // For a new registration, the store is updated only when the server succeeds, using
            // the registration it returned in place of the local one.
            new Events(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String jObjAsString, @NonNull ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        //Returned true
                        //Create reg
                        Registration eventReg = new Gson().fromJson(jObjAsString, Registration.class);

                        selectedEvent.setRegistration(eventReg);

                        //add to store
                        StoreEvents.getInstance().addOrUpdateEventInStore(selectedEvent, SelectedEvent.this);


                        if(isAdmin) {
                            //UPDATE STORE TO GET AN UPDATED LIST..
                            StoreEventRegistrations.getInstance().reloadStore(SelectedEvent.this);
                        }
                    }
                }
            }, this).registerToEvent(selectedEvent, status, 0);
        }



        //Try to sync...
        syncEvent();
    }


    public void setPad() {
        // Both RSVP icons get the same padding, 5 passed through ScreenHelper.intToDp.
        int pad = ScreenHelper.intToDp(5, this);
        ivNotAttending.setPadding(pad, pad, pad, pad);
        ivAttending.setPadding(pad, pad, pad, pad);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // BringGuests returns the full updated event, which replaces selectedEvent and redraws the
        // view. StoreEvents is not updated here.
        if (requestCode == TAG_RESULT_BRING_GUESTS && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("io.flier.return.result.event")) {
                //get guests and update..
                Event e = (Event) data.getSerializableExtra("io.flier.return.result.event");

                selectedEvent = e;
                setDataInView(selectedEvent);

            }
        } else if (requestCode == TAG_RESULT_WARN_GUESTS && resultCode == Activity.RESULT_OK) {
            // Applies the same steps as notAttendingClicked without the deadline check, though
            // updateRegistration still applies its 1000 ms debounce.
            if (Connected.isNetworkConnected(this)) {
                updateRegistration(Registration.RegistrationStatus.NOT_ATTENDING);
                setLayoutToNotAttending();

                showSnackBar("You are not attending the event.", R.color.flier_btn_red);
            } else {
                Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == TAG_RESULT_EDIT_EVENT && resultCode == Activity.RESULT_OK) {
            //EVENT UPDATED!
            Marsbar.showSaved(this);

            // Same condition that update() uses to reveal check-in, applied after a successful
            // edit.
            if (isAdmin && selectedEvent.isToday()) {
                vCheckinLineSeperator.setVisibility(View.VISIBLE);
                btnCheckin.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == TAG_RESULT_SELECT_ADMIN && resultCode == Activity.RESULT_OK && data != null) {
            // The chosen admin's flier connection id is looked up in StoreConnections, and that
            // connection is handed to NewMessage.
            ContactHolder selContact = (ContactHolder) data.getSerializableExtra("io.flier.return.result.contact.holder");

            Intent inte = new Intent(this, NewMessage.class);
            inte.putExtra("io.flier.specific.connection.242",
                    StoreConnections.getInstance().getConnectionById(selContact.getFlierConnectionId()));
            inte.putExtra("io.flier.conversation.close.after.sending", true);
            startActivity(inte);


        } else if (requestCode == TAG_RESULT_CHECK_IN && resultCode == Activity.RESULT_OK) {
            Marsbar.showSuccess(this, "Saved your check in..");
        }


    }

    @Override
    public void rowClicked(Registration selectedRegistration, int pos) {
        // Opens the registrant's profile only when they are among the user's cached connections;
        // other rows do nothing.
        Connection c = StoreConnections.getInstance().getConnectionById(selectedRegistration.getRegistrantId());

        if (c != null) {
            Intent inte = new Intent(this, SingleConnectionHolder.class);
            inte.putExtra("io.flier.selected.con", c);

            startActivity(inte);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // wasMe(o) tells the two stores apart. The registrations store reveals the list, hides the
        // loader and writes counts into the tabs. The events store replaces selectedEvent with the
        // store's copy by id and redraws.
        if (StoreEventRegistrations.getInstance().wasMe(o)) {
            rvAttendees.setVisibility(View.VISIBLE);
            pgbAttendeeLoader.setVisibility(View.INVISIBLE);


            mAdapter.notifyDataSetChanged();
            // With 4 registrations coming, the tab reads "Attending (4)"; the other two tabs
            // follow the same pattern.
            tvComing.setText("Attending (" + StoreEventRegistrations.getInstance().getComing().size() + ")");
            tvDeclined.setText("Not attending (" + StoreEventRegistrations.getInstance().getDeclined().size() + ")");

            tvNoreply.setText("No reply (" + StoreEventRegistrations.getInstance().getNoReply().size() + ")");

            if (isAdmin && selectedEvent.isToday()) {
                vCheckinLineSeperator.setVisibility(View.VISIBLE);
                btnCheckin.setVisibility(View.VISIBLE);
            }
        } else if (StoreEvents.getInstance().wasMe(o) && selectedEvent != null && selectedEvent.getId() != null) {
            //Is update of the selected...
            //Check for updates..
            Event updatedEvent = StoreEvents.getInstance().getEventById(selectedEvent.getId());
            // If the store no longer holds this event id, the current event and view are left as
            // they are.
            if (updatedEvent != null) {
                //Update the data to view
                this.selectedEvent = updatedEvent;
                setDataInView(selectedEvent);
            }
        }
    }
}
