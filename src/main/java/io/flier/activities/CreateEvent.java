/*
 * Drives a single screen that either creates a new event or edits one passed in as a serialized
 * extra, limited to groups where the user is admin and the group is not sleeping. One mutable
 * Event field is the shared model: the pickers, checkboxes, location search and file upload all
 * write into it, and setViewByEvent/setDateByEventData redraw the views from it. Dates are held as
 * epoch seconds on the Event and converted to milliseconds only for Calendar and picker work.
 * Saving copies the title and description in, resolves the RSVP checkbox into an RSVP date, and
 * calls StoreEvents update or create. Results from the place picker, image album, crop and file
 * chooser all return through onActivityResult.
 */
package io.flier.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.soundcloud.android.crop.Crop;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.flier.activities.popup.Options;
import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.div.IntentHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.Print;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.callers.Uploader;
import io.flier.model.domains.File;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.GeoLocation;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;

public class CreateEvent extends Activity {

    /**
     * Intent extra key; when present, its Serializable value is cast to Event and the screen opens
     * in edit mode.
     */
    public final static String EXTRA_EDIT_EVENT = "io.flier.create.event.edit.mode";
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;
    private static final int SELECT_FILE = 5;
    private static final int TAG_PERMISSION_STORAGE = 123;

    @BindView(R.id.act_create_event_tv_header) TextView tvHeader;
    @BindView(R.id.act_create_event_et_title) EditText etEventTitle;
    @BindView(R.id.act_create_event_et_desc) EditText etDesc;
    @BindView(R.id.act_create_event_btn_attach_file) Button btnAttachFile;
    @BindView(R.id.act_create_event_et_location) EditText etLocation;
    @BindView(R.id.act_create_event_btn_location) Button btnFindOnGoogle;
    @BindView(R.id.act_create_event_spinner) MaterialBetterSpinner spinnerGroups;
    @BindView(R.id.act_create_event_iv_rsvpdate) ImageView ivRsvpDate;
    @BindView(R.id.act_create_event_tv_rsvpdate) TextView tvRsvpDate;
    @BindView(R.id.act_create_event_tv_startdate) TextView tvStartDate;
    @BindView(R.id.act_create_event_tv_starttime) TextView tvStartTime;
    @BindView(R.id.act_create_event_tv_enddate) TextView tvEnddate;
    @BindView(R.id.act_create_event_tv_endtime) TextView tvEndtime;
    @BindView(R.id.act_create_event_iv_allow_guests) ImageView ivAllowGuest;
    @BindView(R.id.act_create_event_loader) Pulse pulse;
    @BindView(R.id.act_create_event_scrollview) ScrollView scrollView;

    /**
     * The one model every handler reads and writes; it is replaced by the store's returned Event
     * after a save that does not finish the screen.
     */
    private Event event;
    /**
     * True once an event came in through the intent; it locks the group spinner and makes file
     * changes save at once.
     */
    private boolean editMode = false;
    /**
     * False means touching the location field opens the Google place picker; true means the user
     * types the location and each keystroke overwrites it.
     */
    private boolean freeText = false;
    /**
     * Tracks the RSVP checkbox separately from event's RSVP date; save() turns it into a date or
     * null.
     */
    private boolean rsvpCheckboxSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_event);
        ButterKnife.bind(this);

        // With no admin, non-sleeping group there is nothing to post to, so the screen cancels;
        // the return stops the create branch below from calling groups.get(0) on an empty list.
        List<Group> groups = getAvailableGroups();
        if (groups.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<String> availableGroups = new ArrayList<>();
        for(Group group : groups){
            availableGroups.add(group.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, availableGroups);
        spinnerGroups.setDropDownBackgroundResource(R.drawable.selector_btn_light_gray);
        int color = Color.WHITE;
        spinnerGroups.setAdapter(adapter);
        // The clicked position i is looked up in a fresh getAvailableGroups() list, so that list
        // must keep the same order as the names given to the adapter.
        spinnerGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                event.setGroupId(getAvailableGroups().get(i).getId());
            }
        });

        // Must run before the null check below, since event is null at this point unless the extra
        // supplied one.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_EDIT_EVENT)) {
            event = (Event) getIntent().getSerializableExtra(EXTRA_EDIT_EVENT);
        }

        if(event !=null){
            tvHeader.setText("Edit event");
            editMode = true;
            color = ContextCompat.getColor(this, R.color.flier_label_gray);
            // Consuming every touch keeps the dropdown from opening in edit mode, so the group
            // stays the one the event was loaded with; the error shows once per touch, on finger
            // up.
            spinnerGroups.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Marsbar.showError(CreateEvent.this, "You can't change group for an event.");
                    }
                    return true;
                }
            });

            // Finds the spinner label by matching the event's group id; if none of the available
            // groups matches, the spinner text stays empty.
            for(int i=0;i < groups.size() ; i++){
                if(groups.get(i).getId().equals(this.event.getGroupId())){
                    spinnerGroups.setText(groups.get(i).getName());
                    break;
                }
            }
        }
        else{
            tvHeader.setText("Create event");
            event = new Event();
            // Default start is the current time rounded by DateUtils and stored in seconds; the
            // end adds 1000*60*60*2 ms, so for a start of 1,700,000,000 s the end is 1,700,007,200
            // s, two hours later.
            Date nearestHour = DateUtils.round(new Date(), 10);
            event.setStartDate(nearestHour.getTime() /1000);
            event.setEndDate((nearestHour.getTime() + 1000*60*60*2) /1000);
            event.setAreGuestsAllowed(true);
            event.setStatus("ok");
            Group group = groups.get(0);
            // New events default to the first available group, matching the spinner text set next.
            event.setGroupId(group.getId());
            spinnerGroups.setText(group.getName());
        }

        // White in create mode, label gray in edit mode, so the locked spinner looks inactive.
        spinnerGroups.setTextColor(color);
        spinnerGroups.setHelperTextColor(color);
        spinnerGroups.setHelperTextColor(color);
        spinnerGroups.setMetTextColor(color);
        spinnerGroups.setFloatingLabelTextColor(color);
        spinnerGroups.setHintTextColor(color);
        spinnerGroups.setPrimaryColor(color);
        spinnerGroups.setUnderlineColor(color);

        // Needs event non-null here; both branches above guarantee that.
        setViewByEvent(event);

        etLocation.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typed text in free-text mode changes the event; setText calls made while
                // freeText is false, such as after a place pick, are ignored here.
                if(freeText) {
                    event.setLocation(etLocation.getText().toString());
                    event.setGeoLocation(null); //Empty out any geolocation
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    /**
     * Fills the four start/end labels and the RSVP row from the event's seconds values. With no
     * RSVP date the row shows the start date and time in gray as a hint and clears the checkbox
     * flag; otherwise it shows the RSVP date in white and sets the flag.
     */
    public void setDateByEventData(Event event){
        tvStartDate.setText(DateHelper.getDateAndYearOnly(event.getStartDate()));
        tvStartTime.setText(DateHelper.getTime(this,event.getStartDate()));
        tvEnddate.setText(DateHelper.getDateAndYearOnly(event.getEndDate()));
        tvEndtime.setText(DateHelper.getTime(this, event.getEndDate()));
        if(event.getRsvpDate() == null){
            rsvpCheckboxSelected = false;
            ivRsvpDate.setImageResource(R.drawable.ic_checkbox_not_checked);
            tvRsvpDate.setText(DateHelper.getDateOnly(event.getStartDate()) + " " + DateHelper.getTime(this, event.getStartDate()));
            tvRsvpDate.setTextColor(ContextCompat.getColor(this, R.color.flier_label_gray));
        }
        else{
            rsvpCheckboxSelected = true;
            ivRsvpDate.setImageResource(R.drawable.ic_checkbox_checked);
            tvRsvpDate.setText(DateHelper.getDateOnly(event.getRsvpDate()) + " " + DateHelper.getTime(this, event.getRsvpDate()));
            tvRsvpDate.setTextColor(Color.WHITE);
        }
    }

    /**
     * Redraws the whole form from an event and calls setDateByEventData last. It expects getName
     * and getDescription to be non-null, since isEmpty is called on both; empty values leave the
     * fields as they are. Only the first attached file's name is shown on the button.
     */
    public void setViewByEvent(Event event){
        if(event.getAreGuestsAllowed()){
            ivAllowGuest.setImageResource(R.drawable.ic_checkbox_checked);
        }
        else
        {
            ivAllowGuest.setImageResource(R.drawable.ic_checkbox_not_checked);
        }
        etLocation.setText(event.getLocation());

        String eventName = event.getName();
        if(eventName.isEmpty() == false){
            etEventTitle.setText(eventName);
        }

        String desc = event.getDescription();
        if(desc.isEmpty() == false){
            etDesc.setText(desc);
        }

        if(event.getFiles() != null && event.getFiles().size() >0){
            String fileMame = event.getFiles().get(0).getOriginalFilename();
            if(fileMame !=null && fileMame.isEmpty() ==false){
                btnAttachFile.setText("Change: " + fileMame);
            }
            else{
                btnAttachFile.setText("Change: file");
            }
        }
        else{
            btnAttachFile.setText("Attach file");
        }

        setDateByEventData(event);
    }

    /**
     * Dims the form to 75% opacity and runs the pulse loader while a store call is pending; save()
     * turns it on and both store callbacks turn it off.
     */
    public void setViewLoading(boolean state){
        if(state){
            scrollView.setAlpha(0.75f);
            scrollView.setClickable(false);
            pulse.startAnimating();
        }
        else{
            scrollView.setAlpha(1);
            scrollView.setClickable(true);
            pulse.stopAnimating();
        }
    }

    @OnClick(R.id.act_create_event_iv_close)
    public void closeClicked(){
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.act_create_event_iv_save)
    public void saveClicked(){
        save(true);
    }

    /**
     * Checks that the title is not empty, then copies the form into the event and sends it to the
     * store. finishOnResult true closes with RESULT_OK on success; false keeps the screen open,
     * swaps in the returned event and redraws, which is how file attach and remove take effect at
     * once in edit mode. On failure the store's status message is shown and the screen stays.
     */
    public void save(final boolean finishOnResult){
        String eventName = etEventTitle.getText().toString();
        if(eventName.length() ==0){
            Marsbar.showError(this, "The event must have a name.");
            return;
        }

        setViewLoading(true);
        String desc = etDesc.getText().toString();

        event.setName(eventName);
        event.setDescription(desc);

        // Unchecked RSVP clears any stored date; checked with no date picked falls back to the
        // start date, so the event has an RSVP time whenever the box is ticked.
        if(rsvpCheckboxSelected == false){
            event.setRsvpDate(null);
        }
        else if(event.getRsvpDate() == null){
            event.setRsvpDate(event.getStartDate());
        }

        // A non-empty id or edit mode means the event already exists and is updated; anything else
        // is created.
        if((event.getId() !=null && event.getId().isEmpty() ==false) || editMode == true){
            StoreEvents.getInstance().updateEvent(this, event, new AsyncStoreCallDone<Event>() {
                @Override
                public void storeReloaded(ResultStatus status, @Nullable Event object) {
                    setViewLoading(false);
                    if(status.isOk()){
                        if(finishOnResult == true){
                            setResult(RESULT_OK);
                            finish();
                        }
                        else{
                            event = object;
                            setViewByEvent(event);
                            Marsbar.showSaved(CreateEvent.this);
                        }
                    }
                    else{
                        Marsbar.showError(CreateEvent.this, status.getStatusMsg());
                    }
                }
            });
        }
        else{
            StoreEvents.getInstance().createEvent(this, event, new AsyncStoreCallDone<Event>() {
                @Override
                public void storeReloaded(ResultStatus status, @Nullable Event object) {
                    setViewLoading(false);
                    if(status.isOk()){
                        if(finishOnResult ==true){
                            setResult(RESULT_OK);
                            finish();
                        }
                        else{
                            event = object;
                            setViewByEvent(event);
                            Marsbar.showSaved(CreateEvent.this);
                        }
                    }
                    else
                    {
                        Marsbar.showError(CreateEvent.this, status.getStatusMsg());
                    }
                }
            });
        }
    }

    /**
     * Returning true consumes every touch on the location field, so the view does not take focus
     * from touch; typing focus is given explicitly in locationClicked.
     */
    @OnTouch(R.id.act_create_event_et_location)
    public boolean locationClicked(View v, MotionEvent ev){
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            locationClicked();
        }
        return true;
    }

    /**
     * In free-text mode it focuses the field and opens the keyboard; otherwise it opens the Google
     * place autocomplete overlay if the network is up, with the result handled under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE in onActivityResult.
     */
    public void locationClicked(){
        if(freeText == true){
            etLocation.requestFocus();
            KeyboardHelper.showKeyboard(this, etLocation);
        }
        else{
            if(Connected.isNetworkConnected(this) == true){
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Marsbar.showError(this, "Couldn't launch place selector from Google.\nYou should most likely update your Google Apps on your phone.");
                }
            }
            else
            {
                Marsbar.showNoNetwork(this);
            }
        }
    }

    @OnClick(R.id.act_create_event_btn_location)
    public void findOnGoogle(){
        freeText = false;
        btnFindOnGoogle.setVisibility(View.GONE);
        locationClicked();
    }

    @OnClick(R.id.act_create_event_tv_startdate)
    public void startDateClicked(){
        // The Calendar starts from the event's start in seconds times 1000, and only year, month
        // and day are replaced, so the time of day stays as it was.
        final Calendar startDate = Calendar.getInstance(Locale.getDefault());
        startDate.setTimeInMillis(event.getStartDate() * 1000);
        int mYear = startDate.get(Calendar.YEAR);
        int mMonth = startDate.get(Calendar.MONTH);
        int mDay = startDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startDate.set(Calendar.YEAR, year);
                        startDate.set(Calendar.MONTH, monthOfYear);
                        startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        event.setStartDate((startDate.getTimeInMillis())/1000);
                        // Keeps end from being before start by moving the end to two hours after
                        // the new start; for example, a start moved to 1,700,100,000 s past an end
                        // of 1,700,007,200 s sets the end to 1,700,107,200 s.
                        if(event.getStartDate() > event.getEndDate()) {
                            event.setEndDate(event.getStartDate() + 60 * 60 * 2);
                        }
                        setDateByEventData(event);
                    }
                }, mYear, mMonth, mDay);
        // Days before today cannot be picked; the one-second margin keeps today itself selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    @OnClick(R.id.act_create_event_tv_starttime)
    public void startTimeClicked(){
        final Calendar startDate = Calendar.getInstance(Locale.getDefault());
        startDate.setTimeInMillis(event.getStartDate() * 1000);
        int mHour = startDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = startDate.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startDate.set(Calendar.MINUTE, minute);
                event.setStartDate((startDate.getTimeInMillis())/1000);
                if(event.getStartDate() > event.getEndDate()) {
                    event.setEndDate(event.getStartDate()+60*60*2);
                }

                setDateByEventData(event);
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    @OnClick(R.id.act_create_event_tv_enddate)
    public void endDateClicked(){
        final Calendar endDate = Calendar.getInstance(Locale.getDefault());
        endDate.setTimeInMillis(event.getEndDate() * 1000);
        int mYear = endDate.get(Calendar.YEAR);
        int mMonth = endDate.get(Calendar.MONTH);
        int mDay = endDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        endDate.set(Calendar.YEAR, year);
                        endDate.set(Calendar.MONTH, monthOfYear);
                        endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        event.setEndDate((endDate.getTimeInMillis())/1000);
                        // Mirror of the start rule: an end set before the start pulls the start
                        // back to 7200 s (two hours) before the new end.
                        if(event.getEndDate() < event.getStartDate()) {
                            event.setStartDate(event.getEndDate() - 60 * 60 * 2);
                        }
                        setDateByEventData(event);
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    @OnClick(R.id.act_create_event_tv_endtime)
    public void endTimeClicked(){
        final Calendar endDate = Calendar.getInstance(Locale.getDefault());
        endDate.setTimeInMillis(event.getEndDate() * 1000);
        int mHour = endDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = endDate.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endDate.set(Calendar.MINUTE, minute);
                event.setEndDate((endDate.getTimeInMillis()) / 1000);
                if (event.getEndDate() < event.getStartDate()) {
                    event.setStartDate(event.getEndDate() - 60 * 60 * 2);
                }
                setDateByEventData(event);
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    @OnClick(R.id.act_create_event_tv_rsvpdate)
    public void rsvpDateClicked(){
        final Calendar rsvpDate = Calendar.getInstance(Locale.getDefault());
        if(event.getRsvpDate() !=null) {
            rsvpDate.setTimeInMillis(event.getRsvpDate() * 1000);
        }
        else{
            rsvpDate.setTimeInMillis(event.getStartDate() * 1000);
        }
        int mYear = rsvpDate.get(Calendar.YEAR);
        int mMonth = rsvpDate.get(Calendar.MONTH);
        int mDay = rsvpDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        rsvpDate.set(Calendar.YEAR, year);
                        rsvpDate.set(Calendar.MONTH, monthOfYear);
                        rsvpDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        Calendar startDate = Calendar.getInstance(Locale.getDefault());
                        startDate.setTimeInMillis(event.getStartDate() * 1000);
                        int mHour = startDate.get(Calendar.HOUR_OF_DAY);
                        int mMinute = startDate.get(Calendar.MINUTE);

                        rsvpDate.set(Calendar.HOUR_OF_DAY, mHour);
                        rsvpDate.set(Calendar.MINUTE, mMinute);

                        event.setRsvpDate(rsvpDate.getTimeInMillis()/1000);
                        rsvpCheckboxSelected = true;
                        setDateByEventData(event);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        // Caps the RSVP day at the start's day; earlier than today is blocked by the min date.
        datePickerDialog.getDatePicker().setMaxDate((event.getStartDate() * 1000));
        datePickerDialog.show();
    }

    @OnClick(R.id.act_create_event_iv_allow_guests)
    public void allowGuestClicked(){
        if(event.getAreGuestsAllowed()){
            event.setAreGuestsAllowed(false);
            ivAllowGuest.setImageResource(R.drawable.ic_checkbox_not_checked);
        }
        else
        {
            event.setAreGuestsAllowed(true);
            ivAllowGuest.setImageResource(R.drawable.ic_checkbox_checked);
        }
    }

    @OnClick(R.id.act_create_event_iv_rsvpdate)
    public void rsvpBeforeClicked(){
        if(rsvpCheckboxSelected == false){
            rsvpCheckboxSelected = true;
            ivRsvpDate.setImageResource(R.drawable.ic_checkbox_checked);
            tvRsvpDate.setTextColor(Color.WHITE);
        }
        else
        {
            rsvpCheckboxSelected = false;
            ivRsvpDate.setImageResource(R.drawable.ic_checkbox_not_checked);
            tvRsvpDate.setTextColor(ContextCompat.getColor(this, R.color.flier_label_gray));
        }

    }

    @OnClick(R.id.act_create_event_btn_attach_file)
    public void attachFileClicked(){
        if(event.getFiles() !=null && event.getFiles().size() >0) {
            Options.createOptionsList(this, "Actions", "",
                    new CharSequence[]{"Change", "Remove"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i == 0) {
                                //Change
                                startFileSelect();
                            }
                            else if(i ==1)
                            {
                                //Remove
                                event.setFiles(new ArrayList<File>());
                                if(editMode == true){
                                    save(false);
                                }
                                else{
                                    setViewByEvent(event);
                                }
                            }
                        }
                    });
        }
        else{
            startFileSelect();
        }
    }

    /**
     * Index 0 opens the image album, whose result comes back under request code 27; index 1 opens
     * the document chooser under SELECT_FILE.
     */
    public void startFileSelect(){
        Options.createOptionsList(this, "Source", "",
                new CharSequence[]{"Image", "File (Pdf etc.)"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (position == 0) {
                            selectImageClicked();
                        } else if (position == 1) {
                            selectFileClicked();
                        }
                    }
                });
    }

    /**
     * Runs only when IntentHelper reports storage access; the retry after a permission prompt
     * comes through onRequestPermissionsResult with TAG_PERMISSION_STORAGE, which calls this
     * method again.
     */
    public void selectFileClicked(){
        if(IntentHelper.isStorageAllowed(this, TAG_PERMISSION_STORAGE)){
            Intent intent = IntentHelper.createSelectFileIntent(this, IntentHelper.pdfType);
            if(intent !=null){
                startActivityForResult(intent, SELECT_FILE);
            }
        }
    }

    public void selectImageClicked(){
        IntentHelper.createFishBunBase(this).startAlbum();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAG_PERMISSION_STORAGE) {
            // A grant re-enters selectFileClicked; a refusal shows an error snackbar whose OK
            // action does nothing beyond closing it.
            if(IntentHelper.checkStoragePermissionResult(permissions, grantResults)==true){
                selectFileClicked();
            }
            else{
                Marsbar.showSnackBarWithAction(this, "Flier needs access to your storage to select files.", Marsbar.Types.ERROR, "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        return;
                    }
                }, true);
            }
        }
    }

    /**
     * Holds the original and cropped image files between the album result (27) and the crop
     * result, so the cropped file can be uploaded and the original deleted.
     */
    IntentHelper.FileHolder fileHolder;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked place sets the field text, the location string and a GeoLocation from its
        // coordinates; cancelling switches to free-text mode, shows the Google button and opens
        // the keyboard. The OK block below does not match request code 11, so a place result does
        // nothing more.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                etLocation.setText(place.getAddress().toString());

                event.setLocation(place.getAddress().toString());
                GeoLocation location = new GeoLocation();
                location.setLatitude(place.getLatLng().latitude);
                location.setLongitude(place.getLatLng().longitude);
                event.setGeoLocation(location);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Marsbar.showError(this, status.getStatusMessage());
            }
            else if(resultCode == RESULT_CANCELED) {
                freeText = true;
                btnFindOnGoogle.setVisibility(View.VISIBLE);
                etLocation.requestFocus();
                KeyboardHelper.showKeyboard(this, etLocation);
            }
        }
        if (resultCode == RESULT_OK) {
            // 6709: image crop result
            if (requestCode == 6709) {
                // fileHolder is set when the picked image comes back (27) and read here when its
                // crop returns. A recreated activity has lost it and reads the crop's output uri.
                Uri selectedFileUri = fileHolder != null ? Uri.fromFile(fileHolder.getCroppedFile()) : Crop.getOutput(data);
                if(selectedFileUri !=null) {
                    uploadFileByUri(selectedFileUri, "image/png", selectedFileUri.getLastPathSegment());
                }
                if(fileHolder != null && fileHolder.getOriginalFile() !=null){
                    fileHolder.getOriginalFile().delete();
                }
            }
            // 27: image picked from the FishBun album
            else if (requestCode == 27) {
                fileHolder = IntentHelper.startCropFromFishBunData(this, data,false);
                // A failed crop start leaves fileHolder set, with the failure shown here instead
                // of waiting for a crop result.
                if(fileHolder.isSuccess() ==false){
                    Marsbar.showError(this, "Couldn't get image. Try flier.io instead if you wish to upload a image.");
                }
            }
            else if (requestCode == SELECT_FILE) {
                // An unusable result (null or not ok) shows an error and uploads nothing.
                IntentHelper.IntentDataExtractedValues values = IntentHelper.getUriFromDataIntent(this, data);
                if(values !=null && values.isOk()){
                    uploadFileByUri(values.uriPath, values.mimeType, values.fileName);
                }
                else{
                    Marsbar.showError(this, "Flier doesn't seem to support the file. You can try Flier.io aswell.");
                }
            }
        }
    }

    /**
     * Uploads the file to the event's current group behind a blocking progress dialog. On success
     * the event's files are replaced by a one-item list holding the returned file id and the given
     * name, so only one file is ever attached. Edit mode saves at once without closing; create
     * mode only redraws and the file is sent on the final save. The dialog is dismissed on success
     * and failure alike; with no network nothing is uploaded.
     */
    public void uploadFileByUri(Uri uri, String mimeType, final String fileName) {
        if(Connected.isNetworkConnected(this)) {
            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("Uploading file")
                    .content("Please wait..")
                    .progress(true, 0)
                    .show();

            new Uploader(getApplicationContext()).uploadFileToFlierAsGroup(uri, mimeType, fileName, this.event.getGroupId(), new Uploader.UploadFileToServer() {
                @Override
                public void done(boolean status, @Nullable Uploader.SignedUrl signedUrl) {
                    if (status && signedUrl !=null) {
                        final List<File> files = new ArrayList<>();
                        File file = new File();
                        file.setOriginalFilename(fileName);
                        file.setId(signedUrl.fileId);
                        files.add(file);
                        event.setFiles(files);
                        if(editMode == true){
                            save(false);
                        }
                        else{
                            setViewByEvent(event);
                        }
                    } else {
                        Marsbar.showError(CreateEvent.this, "Couldn't upload the selected file. Please try again or use flier.io");
                    }
                    dialog.dismiss();
                }
            });
        }
        else{
            Marsbar.showError(this, "No network connection");
        }
    }

    /**
     * Filters the store's groups to those where the user is admin and which are not sleeping,
     * keeping store order; onCreate and the spinner click both rely on this order staying the
     * same.
     */
    public List<Group> getAvailableGroups(){
        List<Group> groups = new ArrayList<>();
        for(Group group : StoreGroups.getInstance().getGroups()){
            // Logs each group's sleeping state through Print.e as it is checked.
            Print.e("" + group.isSleeping());
            if(group.isAdmin == true && group.isSleeping() == false) {
                groups.add(group);
            }
        }
        return groups;
    }
}
