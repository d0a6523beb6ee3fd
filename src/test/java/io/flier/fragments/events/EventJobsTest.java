/*
 * End-to-end Robolectric tests of the event screens: each test makes accounts, a group and events
 * through server calls, logs in through the Login screen, drives the Events tab and its child
 * screens with clicks and taps, then polls the server or the local stores until the expected state
 * appears. The groupId field links the helpers, so group() must run before event() or eventsTab().
 * Results of child screens are handed back by hand through back() or receiveResult. The
 * calendar-sync test swaps in a nested content provider backed by an in-memory SQLite database,
 * which count() also reads to check what the app wrote.
 */
package io.flier.fragments.events;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.stream.IntStream;

import io.flier.FlierTestCase;
import io.flier.activities.CreateEvent;
import io.flier.activities.EventCheckin;
import io.flier.activities.EventSync;
import io.flier.activities.Login;
import io.flier.activities.NewMessage;
import io.flier.activities.SelectContact;
import io.flier.activities.SelectedEvent;
import io.flier.activities.popup.AddGuest;
import io.flier.activities.popup.BringGuests;
import io.flier.activities.popup.GuestList;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.imported.FloatLabel;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events. */
public class EventJobsTest extends FlierTestCase
{
    /**
     * Seconds in an hour, because now() and the server's date fields count seconds; 24 * HOUR is
     * one day, 86400.
     */
    private static final long HOUR = 3600;
    /**
     * Id of the group made by the latest group() call; event(), eventsTab() and the test bodies
     * build their paths and waits from it.
     */
    private String groupId;

    @Test
    public void browseEventsAndAcceptAnInvitationFromTheList() throws Exception
    {
        Account ann = newAccount("Ann List");
        Account bob = newAccount("Bob List");
        group(ann, bob);
        String eid = event(ann, "Summer party", now() + 24 * HOUR, null, true);
        String boat = event(ann, "Boat trip", now() + 48 * HOUR, null, true);
        // Bob answers the boat trip on the server before logging in, so only the summer party is
        // still an open invitation while the boat trip is listed as accepted.
        call(bob, "POST", "/groups/" + groupId + "/calendar/events/" + boat + "/registrations", obj("status", "accepted"));

        MainHolder main = eventsTab(bob, true);
        View row = row(main, "Summer party");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.frag_events_event_list);
        assertTrue(shows(list, "Invitations"));
        // The accepted event is listed under its month, after the invitations.
        java.util.Calendar start = java.util.Calendar.getInstance();
        // The event start is in seconds, so it is scaled to milliseconds for Calendar.
        start.setTimeInMillis((now() + 48 * HOUR) * 1000);
        String month = new DateFormatSymbols().getMonths()[start.get(java.util.Calendar.MONTH)];
        // The expected header is the capitalised month name, with the year added only when the
        // event falls in a later year than the current one; a start in the current year gives just
        // the month, e.g. "March".
        String header = Character.toUpperCase(month.charAt(0)) + month.substring(1)
                + (start.get(java.util.Calendar.YEAR) > java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) ? " " + start.get(java.util.Calendar.YEAR) : "");
        // Section headers are plain TextView children of the list, unlike event rows, so the wait
        // scans the direct children for one whose text equals the header.
        waitFor(() -> IntStream.range(0, list.getChildCount()).anyMatch(i -> list.getChildAt(i) instanceof TextView
                && header.equals(((TextView) list.getChildAt(i)).getText().toString())));
        ((SwipeLayout) row.findViewById(R.id.row_event_swipelayout)).open(false);
        // The accept action sits behind the row's swipe surface, so the layout is opened before
        // the click.
        click(row.findViewById(R.id.row_event_action_accept));
        // The answer is checked on the server, because the click only starts the request.
        waitFor(() -> "accepted".equals(status(bob, eid)));
    }

    @Test
    public void eventDetailsAnswerExportAndOpenTheLocation() throws Exception
    {
        Account ann = newAccount("Ann Detail");
        Account bob = newAccount("Bob Detail");
        group(ann, bob);
        String eid = event(ann, "Board meeting", now() + 24 * HOUR, null, false);

        SelectedEvent screen = open(eventsTab(bob, true), "Board meeting");
        View export = screen.findViewById(R.id.act_selected_iv_export);
        // Export stays disabled until the user has answered the invitation.
        assertFalse(export.isEnabled());
        click(screen.findViewById(R.id.act_selected_iv_attending));
        // A second answer within a second of the first is not taken.
        click(screen.findViewById(R.id.act_selected_iv_not_attending));
        // Only the first answer counts, so the server ends up with "accepted" rather than a
        // decline.
        waitFor(() -> "accepted".equals(status(bob, eid)));
        // Lets the screen apply the stored answer before the export button is checked again.
        settle();
        assertTrue(export.isEnabled());
        // Bob is not the group admin here, so the check-in button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.act_selected_event_btn_checkin).getVisibility());

        click(export);
        // The export hands off to the system calendar through an insert intent that carries the
        // event title.
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Board meeting", insert.getStringExtra(CalendarContract.Events.TITLE));

        click(screen.findViewById(R.id.act_selected_event_btn_location));
        Intent maps = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The navigation target starts with the latitude that event() gives every event, 55.67.
        assertTrue(maps.getData().toString().startsWith("google.navigation:q=55.67"));
    }

    @Test
    public void afterTheRsvpDateTheAdminIsContacted() throws Exception
    {
        Account ann = newAccount("Ann Late");
        Account bob = newAccount("Bob Late");
        group(ann, bob);
        // The RSVP date lies one hour in the past while the event is a day ahead, so answering
        // must go through the admin instead.
        event(ann, "Closed dinner", now() + 24 * HOUR, now() - HOUR, false);

        SelectedEvent screen = open(eventsTab(bob, true), "Closed dinner");
        click(screen.findViewById(R.id.act_selected_iv_attending));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "Last date for RSVP is exceeded"));
        // Picks item 0 of the dialog, the choice that leads to the admin picker.
        choose(0);
        SelectContact admins = started(SelectContact.class, screen);
        RecyclerView list = (RecyclerView) admins.findViewById(R.id.act_select_contact_recview);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(shows(list, "Ann Late"));
        tap(list.getChildAt(0));
        // Robolectric does not return a finished activity's result on its own, so SelectContact's
        // result code and intent are delivered to the event screen by hand.
        shadowOf(screen).receiveResult(new Intent(screen, SelectContact.class), shadowOf(admins).getResultCode(), shadowOf(admins).getResultIntent());
        NewMessage message = started(NewMessage.class, screen);
        ((EditText) message.findViewById(R.id.act_new_msg_input)).setText("Can I still come?");
        click(message.findViewById(R.id.act_new_msg_send));
        // The message has arrived once Ann has exactly one conversation on the server.
        waitFor(() -> fetch(ann, "/conversations?state=read&include=messages").getAsJsonArray("conversations").size() == 1);
    }

    @Test
    public void createAndEditAnEventWithAPlace() throws Exception
    {
        Account ann = newAccount("Ann Create");
        group(ann);

        MainHolder main = eventsTab(ann, false);
        View create = main.findViewById(R.id.frag_events_tv_create);
        waitFor(() -> create.getVisibility() == View.VISIBLE);
        click(create);
        CreateEvent form = started(CreateEvent.class, main);
        // Saving with an empty title must be refused and must not create anything on the server.
        click(form.findViewById(R.id.act_create_event_iv_save));
        assertTrue(shown(form, "The event must have a name."));
        assertEquals(0, events(ann).size());

        ((EditText) form.findViewById(R.id.act_create_event_et_title)).setText("Kick-off");
        ((EditText) form.findViewById(R.id.act_create_event_et_desc)).setText("First meeting");
        // The location field opens the place picker when touched rather than taking typed text.
        touch(form.findViewById(R.id.act_create_event_et_location));
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(PlaceAutocompleteActivity.class.getName(), picker.getComponent().getClassName());
        Intent place = new Intent();
        place.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Main Street 1, Aarhus");
        place.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 56.15);
        place.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 10.2);
        // Stands in for the picker's answer: the address and coordinates arrive as extras on a
        // RESULT_OK intent.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, place);
        click(form.findViewById(R.id.act_create_event_iv_save));
        // The form finishes once the save has gone through.
        waitFor(form::isFinishing);
        JsonObject made = events(ann).get(0).getAsJsonObject();
        assertEquals("Kick-off", made.get("name").getAsString());
        assertEquals("Main Street 1, Aarhus", made.get("location").getAsString());
        // Coordinates are doubles, so they are compared within 0.001.
        assertEquals(56.15, made.getAsJsonObject("geoLocation").get("latitude").getAsDouble(), 0.001);

        // Leaving the Events tab and coming back makes the list show the new event.
        click(main.findViewById(R.id.act_main_rl_messages));
        click(main.findViewById(R.id.act_main_rl_events));
        SelectedEvent details = open(main, "Kick-off");
        View edit = details.findViewById(R.id.act_selected_event_iv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        click(edit);
        CreateEvent editor = started(CreateEvent.class, details);
        EditText title = (EditText) editor.findViewById(R.id.act_create_event_et_title);
        assertEquals("Kick-off", title.getText().toString());
        title.setText("Kick-off moved");
        click(editor.findViewById(R.id.act_create_event_iv_save));
        waitFor(editor::isFinishing);
        assertEquals("Kick-off moved", events(ann).get(0).getAsJsonObject().get("name").getAsString());

        // A photo cropped while the editor was recreated is saved with the event.
        click(edit);
        // The editor is built from the intent the details screen started, through a controller, so
        // the test can recreate it mid-flow.
        ActivityController<CreateEvent> photoEditor = Robolectric.buildActivity(CreateEvent.class, shadowOf(details).getNextStartedActivity()).setup();
        click(photoEditor.get().findViewById(R.id.act_create_event_btn_attach_file));
        choose(0);
        photoCroppedAfterARecreation(photoEditor);
        // The server event gains one file once the cropped photo has been uploaded.
        waitFor(() -> events(ann).get(0).getAsJsonObject().getAsJsonArray("files").size() == 1);
    }

    @Test
    public void bringAddEditAndRemoveAGuest() throws Exception
    {
        Account ann = newAccount("Ann Guests");
        Account bob = newAccount("Bob Guests");
        group(ann, bob);
        String eid = event(ann, "Open house", now() + 24 * HOUR, null, true);

        SelectedEvent screen = open(eventsTab(bob, true), "Open house");
        click(screen.findViewById(R.id.act_selected_event_rl_guests));
        // Guests can be added only after the user has answered the invitation.
        assertEquals("You need decide if you are coming or not before adding guests..", ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.act_selected_iv_attending));
        // The screen holds the server's registration (with its id) once the answer is in the store.
        waitFor(() -> StoreEvents.getInstance().getEventById(eid).getRegistration() != null);
        assertEquals("accepted", status(bob, eid));
        click(screen.findViewById(R.id.act_selected_event_rl_guests));
        BringGuests bring = started(BringGuests.class, screen);
        click(bring.findViewById(R.id.popup_bring_guests_btn_add_guest));
        AddGuest add = started(AddGuest.class, bring);
        // An empty company is refused with a toast and the form stays open.
        guest(add, "Gus Guest", "", "gus@example.com");
        assertEquals("You have to provide name, company and email.", ShadowToast.getTextOfLatestToast());
        // An email without an @ and domain is refused with its own toast.
        guest(add, "Gus Guest", "Acme", "gus-at-example");
        assertEquals("You need provide a valid email. (name@domain.topdomain)", ShadowToast.getTextOfLatestToast());
        guest(add, "Gus Guest", "Acme", "gus@example.com");
        waitFor(add::isFinishing);
        assertEquals(1, guests(bob, eid).size());
        // Adding a guest sends one email to the guest's address.
        assertEquals(1, server.emailsTo("gus@example.com").size());
        back(bring, add);
        // The guests button shows the count from the returned result.
        assertEquals("View my guests (1)", ((TextView) bring.findViewById(R.id.popup_bring_guests_btn_see_guests)).getText().toString());

        click(bring.findViewById(R.id.popup_bring_guests_btn_see_guests));
        GuestList list = started(GuestList.class, bring);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.popup_guest_list_recyclerview);
        waitFor(() -> rows.getChildCount() == 1);
        // Guest rows react to touch events, so tap() sends a real down and up instead of a click.
        tap(rows.getChildAt(0));
        AddGuest edit = started(AddGuest.class, list);
        guest(edit, "Gus Renamed", "Acme", "gus@example.com");
        waitFor(edit::isFinishing);
        assertEquals("Gus Renamed", guests(bob, eid).get(0).getAsJsonObject().get("name").getAsString());
        back(list, edit);
        tap(rows.getChildAt(0));
        AddGuest remove = started(AddGuest.class, list);
        click(remove.findViewById(R.id.popup_add_guest_delete));
        waitFor(remove::isFinishing);
        assertEquals(0, guests(bob, eid).size());
        back(list, remove);
        // Removing the last guest also closes the guest list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void adminChecksInAGuestOnTheDay() throws Exception
    {
        Account ann = newAccount("Ann Checkin");
        Account bob = newAccount("Bob Checkin");
        group(ann, bob);
        // The event starts now, so it is today and the admin is offered check-in.
        String eid = event(ann, "Workshop", now(), null, false);
        JsonObject accepted = new JsonObject();
        accepted.addProperty("status", "accepted");
        call(bob, "POST", "/groups/" + groupId + "/calendar/events/" + eid + "/registrations", accepted);

        SelectedEvent screen = open(eventsTab(ann, true), "Workshop");
        View checkin = screen.findViewById(R.id.act_selected_event_btn_checkin);
        // Only Ann, the admin, sees check-in, and only on the event's day.
        waitFor(() -> checkin.getVisibility() == View.VISIBLE);
        assertEquals("Attending (1)", ((TextView) screen.findViewById(R.id.act_selected_tv_coming)).getText().toString());
        click(checkin);
        EventCheckin list = started(EventCheckin.class, screen);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.act_event_checkin_recyclerview);
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(shows(rows, "Bob Checkin"));
        // Selects Bob's row, then the right-hand button confirms the check-in.
        click(rows.getChildAt(0));
        click(list.findViewById(R.id.act_event_checkin_btn_right));
        waitFor(list::isFinishing);
        // The check-in is stored as verifiedStatus on Bob's registration, apart from his own
        // status.
        assertEquals("accepted", registration(bob, eid).get("verifiedStatus").getAsString());
        back(screen, list);
        // The confirmation shows on the event screen once the check-in list's result is handed
        // back.
        assertTrue(shown(screen, "Saved your check in.."));
    }

    @Test
    public void calendarSyncWritesAcceptedEventsToTheChosenCalendar() throws Exception
    {
        // SQLiteDatabase.create(null) makes an in-memory database, so every run of this test
        // starts with empty calendar tables.
        Calendar.db = SQLiteDatabase.create(null);
        // Table and column names follow CalendarContract, because the provider takes the table
        // from the URI's first path segment and the app writes with those column names.
        Calendar.db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT, ownerAccount TEXT, calendar_access_level INTEGER)");
        Calendar.db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, eventTimezone TEXT, organizer TEXT)");
        Calendar.db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        // A single calendar, id 7, named Work, with owner access, is the only choice the sync
        // screen can offer.
        Calendar.db.execSQL("INSERT INTO calendars VALUES (7, 'bob@example.com', 'Work', 'bob@example.com', " + CalendarContract.Calendars.CAL_ACCESS_OWNER + ")");
        // Registers the provider under the calendar authority, so the app's content-resolver calls
        // reach the in-memory tables; the tables must exist before this.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);

        Account ann = newAccount("Ann Sync");
        Account bob = newAccount("Bob Sync");
        group(ann, bob);
        event(ann, "Town hall", now() + 24 * HOUR, null, false);

        // The sync offer is not marked as seen, so the app shows EventSync to Bob.
        MainHolder main = eventsTab(bob, false);
        View row = row(main, "Town hall");
        click(main.findViewById(R.id.act_main_rl_messages));
        click(main.findViewById(R.id.act_main_rl_events));
        EventSync sync = started(EventSync.class, main);
        click(sync.findViewById(R.id.act_event_sync_btn_allow_sync));
        // Grants what the screen asked for and reports the result directly, since Robolectric does
        // not run the system permission dialog.
        String[] asked = shadowOf(sync).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        sync.onRequestPermissionsResult(EventSync.TAG_PERMISSION_REQUEST_CALENDAR, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With permission granted but no calendar picked yet, the screen asks for a calendar
        // instead of syncing.
        click(sync.findViewById(R.id.act_event_sync_btn_allow_sync));
        assertEquals("Please select a calendar in the dropdown.", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView spinner = (AutoCompleteTextView) sync.findViewById(R.id.act_event_sync_spinner);
        spinner.showDropDown();
        // Selecting item 0 picks the Work calendar, the only row in the calendars table.
        spinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        click(sync.findViewById(R.id.act_event_sync_btn_allow_sync));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.act_event_sync_ll_success).getVisibility());
        // The success text names the chosen calendar.
        assertTrue(shows(sync.findViewById(R.id.act_event_sync_tv_success), "Work"));
        click(sync.findViewById(R.id.act_event_sync_btn_got_it));

        // The row is looked up again because the list may have rebound its rows since the first
        // lookup.
        row = row(main, "Town hall");
        ((SwipeLayout) row.findViewById(R.id.row_event_swipelayout)).open(false);
        // Accepting the event is what puts it into the chosen calendar.
        click(row.findViewById(R.id.row_event_action_accept));
        settle();
        click(main.findViewById(R.id.act_main_rl_messages));
        click(main.findViewById(R.id.act_main_rl_events));
        // Only accepted events are written, so exactly one Town hall row appears for calendar 7.
        waitFor(() -> count("SELECT COUNT(*) FROM events WHERE calendar_id = 7 AND title = 'Town hall'") == 1);
        // The linker's worker adds the reminder just after the event row.
        waitFor(() -> count("SELECT COUNT(*) FROM reminders WHERE minutes = 1440") == 1);
    }

    /** The device's calendar provider, as the test plays it: calendars, events and reminders in one database. */
    public static class Calendar extends ContentProvider
    {
        /**
         * Shared by the provider methods and count(); the test fills it in before registering the
         * provider.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate()
        {
            // Nothing to set up, since db is assigned from outside.
            return true;
        }

        /**
         * A URI with one segment such as events uses the caller's selection as is; with a row id,
         * as in events/5 with selection "title = ?", it becomes "_id = 5 AND (title = ?)", and
         * with no selection just "_id = 5".
         */
        private static String where(Uri uri, String selection)
        {
            // The parentheses keep any OR in the caller's selection from escaping the id filter.
            return uri.getPathSegments().size() < 2 ? selection : "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // The first path segment names the table, so calendars, events and reminders URIs map
            // onto the three tables created in the test.
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // The new row id from insert is appended to the URI, as a real provider returns it, so
            // the caller can parse the event id back out, for example to attach a reminder.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri)
        {
            // No MIME types are served.
            return null;
        }
    }

    /**
     * Runs a COUNT query on the provider's database and reads the first column of its single row.
     */
    private static long count(String sql)
    {
        try (Cursor c = Calendar.db.rawQuery(sql, null))
        {
            // Aggregate queries always yield one row, so moving to the first row is enough.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static long now()
    {
        // Seconds since the epoch, the unit of the server's start, end and RSVP dates.
        return System.currentTimeMillis() / 1000;
    }

    /** The admin makes a group and every other account joins it through an invitation. */
    private void group(Account admin, Account... members) throws Exception
    {
        // The group's id is kept for the later event calls and for eventsTab's wait on the group
        // store.
        groupId = groupWith(admin, "Club " + admin.name, members);
    }

    /**
     * Creates an event on the server as the admin and returns its id; it lasts two hours from
     * start, sits at fixed coordinates, and a null rsvp is sent as a JSON null, meaning no RSVP
     * deadline.
     */
    private String event(Account admin, String name, long start, Long rsvp, boolean guests) throws Exception
    {
        JsonObject e = obj("name", name);
        e.addProperty("description", name + " for everyone");
        e.addProperty("location", "Town Square");
        e.addProperty("startDate", start);
        e.addProperty("endDate", start + 2 * HOUR);
        e.addProperty("rsvpDate", rsvp);
        e.addProperty("areGuestsAllowed", guests);
        JsonObject geo = new JsonObject();
        geo.addProperty("latitude", 55.67);
        geo.addProperty("longitude", 12.56);
        e.add("geoLocation", geo);
        return call(admin, "POST", "/groups/" + groupId + "/calendar/events", e).get("id").getAsString();
    }

    private JsonArray events(Account as)
    {
        // Lists every event the account can see from the epoch to 400 days ahead, which covers all
        // the events the tests create.
        return fetch(as, "/users/" + as.id + "/calendar/groupEvents/0/" + (now() + 400 * 24 * HOUR) + "?status=ok").getAsJsonArray("events");
    }

    private JsonObject registration(Account as, String eventId)
    {
        // Scans the account's registrations over the same window and returns the one for the
        // event, or null when the account has not answered it.
        for (JsonElement r : fetch(as, "/users/" + as.id + "/calendar/registrations/0/" + (now() + 400 * 24 * HOUR)).getAsJsonArray("registrations"))
            if (eventId.equals(r.getAsJsonObject().get("eventId").getAsString()))
                return r.getAsJsonObject();
        return null;
    }

    private String status(Account as, String eventId)
    {
        JsonObject r = registration(as, eventId);
        // Null means the account has no registration for the event yet.
        return r == null ? null : r.get("status").getAsString();
    }

    private JsonArray guests(Account as, String eventId)
    {
        // Expects a registration to exist; the guests live on it.
        return registration(as, eventId).getAsJsonArray("guests");
    }

    private static JsonObject fetch(Account as, String path)
    {
        try
        {
            // Checked exceptions are rethrown as AssertionError, so fetch can be used inside
            // waitFor lambdas.
            return call(as, "GET", path, null);
        } catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static JsonObject obj(String key, String value)
    {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /**
     * Logs the account in on the Login screen (which loads the user, groups and connections, then
     * hands on to MainHolder) and opens the Events tab. A user who has already seen the calendar-sync
     * offer (as the app records it) is not offered it again.
     */
    private MainHolder eventsTab(Account account, boolean syncOfferSeen)
    {
        // Recorded before Login starts, so MainHolder reads it when it opens.
        if (syncOfferSeen)
            EventToCalendarLinker.setSyncActivitySeen(true, app);
        // The device's clock shows the time the app and the server see (Robolectric's starts at 1970,
        // so the framework's DateUtils.isToday would never hold), and the device has been up a while
        // (Login and SelectedEvent ignore taps within a second of boot).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setup() drives Login through create, start and resume, so its views can be clicked right
        // away.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Switches Login to the form for an existing account.
        click(login.findViewById(R.id.act_login_btn_have_account));
        ((EditText) login.findViewById(R.id.act_login_fl_email)).setText(account.email);
        ((EditText) login.findViewById(R.id.act_login_fl_password)).setText(account.password);
        click(login.findViewById(R.id.act_login_btn_login));
        waitFor(login::isFinishing);
        // MainHolder is the screen Login started as it finished.
        MainHolder main = started(MainHolder.class, login);
        // Login does not wait for the groups; CreateEvent needs them.
        waitFor(() -> StoreGroups.getInstance().getGroupById(groupId) != null);
        click(main.findViewById(R.id.act_main_rl_events));
        // The Events fragment's list appears only once the tab's fragment has been attached.
        waitFor(() -> main.findViewById(R.id.frag_events_event_list) != null);
        return main;
    }

    /** The list row that shows the event's name. */
    private static View row(MainHolder main, String name)
    {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.frag_events_event_list);
        // A one-slot array lets the waitFor lambda hand the matching row back; if several rows
        // match, the last one found wins.
        View[] found = new View[1];
        waitFor(() ->
        {
            for (int i = 0; i < list.getChildCount(); i++)
            {
                // Section headers have no title view, so a null check skips them.
                View title = list.getChildAt(i).findViewById(R.id.row_event_title);
                if (title != null && name.equals(((TextView) title).getText().toString()))
                    found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private SelectedEvent open(MainHolder main, String name)
    {
        // The swipe layout's surface view is the part that opens the details; the hidden actions
        // sit under it.
        click(((SwipeLayout) row(main, name).findViewById(R.id.row_event_swipelayout)).getSurfaceView());
        return started(SelectedEvent.class, main);
    }

    /**
     * Fills the three guest fields, which sit inside FloatLabel wrappers, then presses the add
     * button, so each call is one attempt at saving.
     */
    private static void guest(AddGuest form, String name, String company, String email)
    {
        ((FloatLabel) form.findViewById(R.id.popup_add_guest_fl_name)).getEditText().setText(name);
        ((FloatLabel) form.findViewById(R.id.popup_add_guest_fl_company)).getEditText().setText(company);
        ((FloatLabel) form.findViewById(R.id.popup_add_guest_fl_email)).getEditText().setText(email);
        click(form.findViewById(R.id.popup_add_guest_btn_add_guest));
    }

    /**
     * Hands the finished child's result back to the activity that started it, as the system does, and
     * lets the parent draw its next frames (its lists lay their changed rows out then).
     */
    private static void back(Activity parent, Activity child)
    {
        // Fails fast if the child has not finished, because its result would not be final yet.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
        // Runs one second of main-looper time so delayed posts, such as row layout and debounced
        // taps, have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger tap on the view (down and up), as item-touch listeners read it. */
    private static void tap(View view)
    {
        // Taps the view's centre in window coordinates, sent from the root view so touch dispatch
        // reaches the list's item-touch listeners just as a real finger would.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // The up follows the down by 50 ms, a short press rather than a long press.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Unlike tap(), the touch goes straight to the view at its own point (1, 1), for views that
     * act on the touch itself.
     */
    private static void touch(View view)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Lets pending work run, then searches the activity's whole window for the text.
     */
    private static boolean shown(Activity activity, String text)
    {
        settle();
        return shows(activity.getWindow().getDecorView(), text);
    }
    /** The screen that `from` started, built and set up. */
}
