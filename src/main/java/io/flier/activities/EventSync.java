package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.tracking.MixpanelIntegrated;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a calendar that accepted events are synced to.
 */
public class EventSync extends Activity {

    // --- Variables
    /**
     * Data holds the available calendars
     */
    private List<EventToCalendarLinker.CalendarHolder> data = new ArrayList<>();
    /**
     * Built over data in onCreate. It is replaced by a new adapter once calendar permission is
     * granted.
     */
    private CalendarSpinnerAdapter mAdapter;

    /**
     * The position of the selected calendar
     */
    private int selectedPosition = -1;

    // --- Views
    @BindView(R.id.act_event_sync_spinner)
    MaterialBetterSpinner spinnerCalendars;

    @BindView(R.id.act_event_sync_ll_select_calendar)
    LinearLayout llSelectCalendar;

    @BindView(R.id.act_event_sync_ll_success)
    LinearLayout llSuccess;

    @BindView(R.id.act_event_sync_tv_success)
    TextView tvSuccessText;

    @BindView(R.id.act_event_sync_btn_allow_sync)
    Button btnAllowSync;


    // ---- Const -------------------------------------------
    /**
     * Used to identify the request for permission in the callback later
     */
    public static final int TAG_PERMISSION_REQUEST_CALENDAR = 29;


    // ---- OVERIDES -------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up so it becomes a popup window
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        // Gravity is applied before setContentView. Afterwards the window is stretched to fill the
        // screen.
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);


        setContentView(R.layout.act_event_sync);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);

        // -- Set up the spinner with all the calendars
        data = new EventToCalendarLinker(this).getAvailableCalendars();

        // If data is empty, tapping the spinner runs allowSyncClicked instead of opening a list
        // (see the touch listener).
        mAdapter = new CalendarSpinnerAdapter(this, data);
        spinnerCalendars.setDropDownBackgroundResource(R.drawable.selector_btn_light_gray);
        spinnerCalendars.setAdapter(mAdapter);

        // Check for mouse or touch events and select in the spinner based on that
        spinnerCalendars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept for allowSyncClicked. The initial -1 means nothing has been chosen yet.
                selectedPosition = position;

                // Color the button based on selection
                EventToCalendarLinker.CalendarHolder cal = mAdapter.getObjectForPosition(position);

                // The button turns green only for a real calendar. A position outside the adapter
                // yields null and keeps it gray.
                if (cal != null) {
                    btnAllowSync.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.selector_btn_green));
                } else {
                    btnAllowSync.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.selector_btn_light_gray));
                }
            }
        });

        // Returning true consumes every touch, so the spinner's own touch handling never runs.
        // Only a finger lift on an empty list calls allowSyncClicked (permission request or
        // refresh). Any other touch opens the drop-down.
        spinnerCalendars.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mAdapter.getCount() == 0) {
                    allowSyncClicked();
                } else {
                    spinnerCalendars.showDropDown();
                }
                return true;
            }
        });

        // Remember that the sync screen has been shown
        EventToCalendarLinker.setSyncActivitySeen(true, this);

    }

    @Override
    protected void onResume() {
        // Checked on every resume because the answer can change after the permission dialog or in
        // system settings. Either calendar permission alone counts as access.
        super.onResume();

        // If we already have access, change button
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            btnAllowSync.setText("Sync with selected calendar.");
        } else {
            btnAllowSync.setText("Allow calendar permission!");
        }
    }

    // ---- BUTTONS, calendar menu -------------------------------------------
    @OnClick(R.id.act_event_sync_btn_allow_sync)
    public void allowSyncClicked() {

        // -- First we need access to the users calendar (READ_CALENDAR & WRITE_CALENDAR)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Cool we are good, lets sync!

            // Store which calendar to sync with along with turning on syncing
            EventToCalendarLinker.CalendarHolder cal = mAdapter.getObjectForPosition(selectedPosition);
            // getObjectForPosition returns null for -1 or an out-of-range position. Nothing is
            // stored without a valid choice.
            if (cal != null) {
                // Delete all known kv's
                new EventToCalendarLinker(this).removeAllKnownEvents();

                // storing the new calendar
                EventToCalendarLinker.storeCalendarId(cal.calendarId, this);
                EventToCalendarLinker.setSyncEvents(true, this);
                // The success view appears only after old known events are removed and the new
                // calendar id and sync flag are saved.
                changeToSuccess(cal);
            } else if (data != null && data.size() == 0) {
                // REFRESH: load the available calendars when pressing on the button
                List<EventToCalendarLinker.CalendarHolder> cals = new EventToCalendarLinker(this).getAvailableCalendars();

                if (cals.size() > 0) {
                    // Reuses the same adapter. This reload happens only when the list loaded
                    // earlier came back empty.
                    mAdapter.setData(cals);
                } else {
                    Toast.makeText(this, "Your phone doesn't have any available calendars to use.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please select a calendar in the dropdown.", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Make the native permission popup show up
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.GET_ACCOUNTS
                    },
                    TAG_PERMISSION_REQUEST_CALENDAR);
        }
    }

    @OnClick(R.id.act_event_sync_btn_not_now)
    public void dismissPopup() {
        // Dismissing is tracked as a declined sync with an empty calendar name.
        new MixpanelIntegrated(this).trackEventSync(false, "");
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.act_event_sync_btn_got_it)
    public void gotItClicked() {
        setResult(RESULT_OK);
        finish();
    }


    // ---- CALLBACKS -------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // grantResults follow the requested order: READ_CALENDAR, WRITE_CALENDAR,
            // GET_ACCOUNTS. Only the first two decide, so a denied GET_ACCOUNTS still counts as
            // granted.
            case TAG_PERMISSION_REQUEST_CALENDAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Yay! we got the calendar permission! LETS GO!
                    // first fetch the calendars!
                    data = new EventToCalendarLinker(this).getAvailableCalendars();

                    // -- Set up the spinner with all the calendars
                    mAdapter = new CalendarSpinnerAdapter(this, data);
                    // A new adapter replaces the old one, so the spinner lists the calendars
                    // loaded just now.
                    spinnerCalendars.setAdapter(mAdapter);

                } else {
                    // The OK action's click handler is empty.
                    Marsbar.showSnackBarWithAction(this, "Event synchronization won't work without calendar access.", Marsbar.Types.ERROR, "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, false);
                }
                return;
            }
        }
    }

    /**
     * Change the page view to the success view
     */
    public void changeToSuccess(@NonNull EventToCalendarLinker.CalendarHolder cal) {
        llSelectCalendar.setVisibility(View.GONE);
        llSuccess.setVisibility(View.VISIBLE);

        // Make the calendar name in bold
        String firstPart = "As you are accepting invitations to events on Flier, these events will automatically be added to ";
        String text = firstPart +
                cal.displayName + "\n\nYou can disable calendar sync under advanced settings";
        SpannableString spanString = new SpannableString(text);
        // The bold span runs from one character before the name to its end, with the end
        // exclusive. Example: a 10-character firstPart and a 4-character name bold characters 9 to
        // 13, which covers the space and the whole name.
        spanString.setSpan(
                new StyleSpan(Typeface.BOLD),
                firstPart.length() - 1,
                firstPart.length() + cal.displayName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tvSuccessText.setText(spanString);

        // --- Track the calendar sync
        new MixpanelIntegrated(this).trackEventSync(true, cal.displayName);
    }


    // ---- ADAPTER -------------------------------------------
    public class CalendarSpinnerAdapter extends ArrayAdapter<EventToCalendarLinker.CalendarHolder> {

        /**
         * This list backs the adapter. clear() and addAll() in setData work on the same list.
         */
        public CalendarSpinnerAdapter(Context context, @NonNull List<EventToCalendarLinker.CalendarHolder> data) {
            super(context, android.R.layout.simple_dropdown_item_1line, data);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Nullable
        public EventToCalendarLinker.CalendarHolder getObjectForPosition(int position) {
            // Positions outside 0 to getCount()-1, including the initial -1, give null instead of
            // an exception.
            if (position >= 0 && position < getCount()) {
                return super.getItem(position);
            } else {
                return null;
            }
        }

        /**
         * Quick convenience method for updating the data
         */
        public void setData(List<EventToCalendarLinker.CalendarHolder> data) {
            clear();
            addAll(data);
            notifyDataSetChanged();
        }
    } //~~ .end adapter

}
