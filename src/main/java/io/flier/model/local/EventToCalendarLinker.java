/*
 * Mirrors server events the user has registered for into one device calendar the user picked,
 * using the Android CalendarContract content provider. One private SharedPreferences file holds
 * the picked calendar id, a Gson-serialized map from server event id to calendar event row id, and
 * two user flags. syncEvents, removeCancelledEvents and removeAllKnownEvents each read that map,
 * change calendar rows and then write the map back. For each event, doesEventAlreadyExist finds a
 * matching row, by stored row id or by field values, and syncSingle then creates, updates or
 * deletes it depending on the registration status. Nothing is written to the calendar until
 * storeCalendarId and setSyncEvents(true) have been called and the calendar permissions are
 * granted.
 */
package io.flier.model.local;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Instance state is only the context and the group list; the calendar id, known-event map and
 * flags live in SharedPreferences, so every instance and the static helpers share them.
 */
public class EventToCalendarLinker{


    private static final String DEBUG_TAG = "EventToCalendarLinker";
    // Known event id stored in SharedPreferences
    private static final String KNOWN_EVENTS_KEY = "io.flier.events.key";
    // Calendar id PAIRED with known events in KNOWN_EVENTS_KEY, stored ind same SharedPreferences
    private static final String PICKED_CALENDAR_ID_KEY = "io.flier.calendar.id.key";
    // Knwon events are stored in PREF_KNOWN_EVENTS_LOCATION
    private static final String PREF_KNOWN_EVENTS_LOCATION = "io.flier.known.events.in.calendar";
    // Bool wheter sync is allowed right now or not
    private final static String SYNC_ACTIVATED_KEY = "io.flier.sync.activated.key";
    // Whether the user has seen the sync activity
    private final static String SYNC_ACTIVITY_HAS_BEEN_SHOWN_KEY = "io.flier.sync.activity.has.been.shown";

    //  Keys for creating/updateing events in calendar
    public static final int PROJECTION_EVENT_ID = 0;
    /**
     * Column indexes into EVENT_PROJECTION; each one must equal the position of its column in that
     * array, e.g. index 3 reads DTSTART.
     */
    public static final int PROJECTION_EVENT_TITLE = 1;
    public static final int PROJECTION_EVENT_DESCRIPTION = 2;
    public static final int PROJECTION_EVENT_DATE_START = 3;
    public static final int PROJECTION_EVENT_DATE_END = 4;
    public static final int PROJECTION_EVENT_LOCATION = 5;
    public static final int PROJECTION_EVENT_CAL_ID = 6;

    // Keys for retreiven calendar ids
    public static final int PROJECTION_ID_INDEX = 0;
    /**
     * Column indexes into CALENDAR_PROJECTION, in the same order as the array below.
     */
    public static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    public static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    public static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    public static final int PROJECTION_CALENDAR_ACCESS_LEVEL = 4;
    /**
     * Owner account and access level are fetched, but only the id, account name and display name
     * are read into a CalendarHolder.
     */
    public static final String[] CALENDAR_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
    };

    // Keys for checking if calendar event already exist
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.CALENDAR_ID
    };

    // Keys for checking if reminder already exists
    public static final String[] REMINDER_PROJECTION = new String[] {
            CalendarContract.Reminders._ID,
            CalendarContract.Reminders.METHOD,
            CalendarContract.Reminders.MINUTES
    };
    /**
     * Column indexes into REMINDER_PROJECTION; only the id is read, in removeRemindersForEvent.
     */
    public static final int PROJECTION_REMINDER_ID = 0;
    public static final int PROJECTION_REMINDER_METHOD = 1;
    public static final int PROJECTION_REMINDER_MINUTES = 2;

    /**
     * Read once in the constructor and used only to fill the organizer in createContentValues,
     * which skips the organizer when this is null.
     */
    private List<Group> groups;
    private Context mContext;

    /**
     * Groups are loaded here, so groups stored later are not seen by this instance.
     */
    public EventToCalendarLinker(Context context){
        mContext = context;
        groups = LocalOperations.getListfromJSON(mContext, LocalOperations.DiskLocation.GROUPS, Group[].class);
    }

    /**
     * Returns at once and does the work on a new thread; that thread takes the class-wide lock
     * also used by removeCancelledEvents, so syncs and cancel removals never interleave their
     * read-modify-write of the known-event map.
     */
    public synchronized void syncEvents(@Nullable List<Event> newEvents){
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the provider queries below UI work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                synchronized (EventToCalendarLinker.class){
                    // The stored id is -1 until a calendar has been picked, so nothing happens
                    // before that, nor without permissions and the user's sync flag.
                    long selectedCalId = getCalendarId(mContext);
                    if(isAllowed() && selectedCalId > -1L){
                        // This only asks the system to sync calendar accounts; the request runs
                        // asynchronously and is not awaited before the comparison below.
                        requestSync(mContext);
                        // Fetch known events, event id paired with calender id
                        Map<String, Long> knownEvents = getKnownEvents(mContext);
                        // Nothing stored yet yields null, so start from an empty map.
                        if(knownEvents == null){
                            knownEvents = new HashMap<>();
                        }

                        // With a null list no calendar row changes and the map is not rewritten.
                        if(newEvents != null) {
                            List<Event> listCopy = new ArrayList<>(newEvents);
                            for (Event event : listCopy) {
                                // Do we know this event? If so fetch the ids
                                long knownEventFromCalendar = knownEvents.containsKey(event.getId()) ? knownEvents.get(event.getId()) : -1L;

                                // The returned row id is remembered; -1 covers a removed event, a
                                // missing or other registration, and a failed create or update.
                                long eventId = syncSingle(event, selectedCalId, knownEventFromCalendar);
                                // Each -1 drops the mapping, e.g. an event with no registration is
                                // forgotten even if a row for it stays in the calendar.
                                if (eventId != -1) {
                                    // New or confirmed event created in calendar, store this
                                    knownEvents.put(event.getId(), eventId);
                                } else {
                                    // Event is no longer in calendar, forget it
                                    if (knownEvents.containsKey(event.getId())) {
                                        knownEvents.remove(event.getId());
                                    }
                                }
                            }

                            // Store all known events
                            saveKnownEvents(knownEvents, mContext);
                        }
                    }
                }
            }
        });
        workerThread.start();
    }

    /**
     * @return Event id in calendar for this event, -1 if no event exist
     */
    public long syncSingle(@NonNull Event eventFromServer, long selectedCalId, long knownEventFromCal){
        // Events without a registration leave the calendar untouched and return -1.
        Registration registrationForEvent = eventFromServer.getRegistration();
        if(registrationForEvent != null){
            // Looked up once before branching, so both the attending and the not-attending branch
            // work on the same row.
            EventExistHolder eventExistHolder = doesEventAlreadyExist(selectedCalId, knownEventFromCal, eventFromServer);
            // Attending gives three outcomes: keep the row, update it, or create one with a
            // reminder; a failed update falls through to -1.
            if(registrationForEvent.getStatus() == Registration.RegistrationStatus.ATTENDING){
                //User is participating in this event
                if(eventExistHolder.eventExist){
                    // We have an event, make sure it is updated
                    if(shouldUpdate(eventFromServer, eventExistHolder)){
                        // The update rewrites every field from the server event rather than only
                        // the changed ones.
                        boolean success = updateEvent(eventFromServer, selectedCalId, eventExistHolder.eventId);
                        if (success) {
                            return eventExistHolder.eventId;
                        }
                    } else {
                        Log.d(DEBUG_TAG, "Already exist and doesn't need update");
                        // Row already matches the server values, so its id is kept without
                        // writing.
                        return eventExistHolder.eventId;
                    }
                } else {
                    // We don't have this event, create new and add reminder
                    long insertedEventId = createEvent(eventFromServer, selectedCalId);
                    // createEvent returns -1 without write permission or when the insert yields no
                    // Uri; only new rows get a reminder, so updated rows keep theirs.
                    if (insertedEventId > -1L) {
                        addReminderToEvent(insertedEventId);
                        return insertedEventId;
                    }
                }
            } else if(registrationForEvent.getStatus() == Registration.RegistrationStatus.NOT_ATTENDING){
                // User don't want to participate in this event
                if(eventExistHolder.eventExist && eventExistHolder.eventId > -1L){
                    // We don't want to attend, delete
                    removeRemindersForEvent(eventExistHolder.eventId);
                    // Reminders are deleted by their own ids before the event row; the method then
                    // still returns -1 so the caller forgets the mapping. A status other than
                    // these two returns -1 without touching the calendar.
                    deleteEvent(eventExistHolder.eventId, selectedCalId);
                }
            }
        }

        return -1L;
    }

    /**
     * Removes events with EventStatus==CANCELED from the calendar and from the known events.
     */
    public void removeCancelledEvents(@NonNull List<Event> newEvents){
        // Runs on the caller's thread and blocks while a sync worker holds the class lock.
        synchronized (EventToCalendarLinker.class){
        long selectedCalId = getCalendarId(mContext);
        // Same preconditions as a sync: permissions, sync flag and a picked calendar.
        if(isAllowed() && selectedCalId > -1L) {
            Map<String, Long> knownEvents = getKnownEvents(mContext);
            // Fetch known events, event id paired with calender id
            if (knownEvents == null) {
                knownEvents = new HashMap<>();
            }
            // Iterate through all events and delete them in calendar
            for(Event event : newEvents){
                // Only cancelled events are handled; all others keep their rows and mappings.
                if(event.getStatus() == Event.EventStatus.CANCELED){
                    // Check if we know about this event, if we do, fetch the id from calendar
                    long knownEventFromCal = knownEvents.containsKey(event.getId()) ? knownEvents.get(event.getId()) : -1L;

                    // If we have it in calendar, wipe it
                    EventExistHolder eventExistHolder = doesEventAlreadyExist(selectedCalId, knownEventFromCal, event);
                    // The mapping is dropped whether or not a row was found, so a cancelled event
                    // leaves no entry even when its row was already gone.
                    if(eventExistHolder.eventExist){
                        // We have an event to delete
                        deleteEvent(eventExistHolder.eventId, selectedCalId);
                    }
                    // If we know about this event, we need to delete this from our known events
                    if (knownEvents.containsKey(event.getId())) {
                        knownEvents.remove(event.getId());
                    }
                }
            }
            // Written back even when the list held no cancelled events.
            saveKnownEvents(knownEvents, mContext);
        }
        }
    }

    /**
     * Loop through all known events and remove them from calendar.
     * @return true if we the permission to access calendar
     */
    public boolean removeAllKnownEvents(){
        // Checks only the two calendar permissions, not the sync flag, and takes no class lock;
        // returns true with permissions even if no calendar was picked.
        boolean allowed = true;
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)
        {
            allowed = false;
        } else {

            long selectedCalId = getCalendarId(mContext);
            if(selectedCalId > -1L){
                // Fetch known events, event id paired with calender id
                Map<String, Long> knownEvents = getKnownEvents(mContext);
                if(knownEvents == null){
                    knownEvents = new HashMap<>();
                }
                // We delete ALL known events
                for(Long id : knownEvents.values()){
                    // Results of each delete are not checked; afterwards the map is replaced with
                    // an empty one in every case of this branch.
                    deleteEvent(id, selectedCalId);
                }
                // Signal that there aren't any known events left
                saveKnownEvents(new HashMap<String, Long>(), mContext);
            }
        }
        return allowed;
    }

    /**
     *
     * @return true if we have correct permissions and user has enabled syncing
     */
    public boolean isAllowed(){
        // Both calendar permissions and the stored user flag must hold; isSyncEventsActive
        // defaults to false.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && isSyncEventsActive(mContext);
    }

    /**
     *
     * @param calId Calendar to check against
     * @param eventIdFromCal Event id in calendar, looked up directly when known
     * @param eventFromServer Used to match by its fields when the id in calendar is unknown
     * @return Holder describing the found event, eventExist is false if none was found
     */
    @NonNull
    public EventExistHolder doesEventAlreadyExist(long calId, long eventIdFromCal, @NonNull Event eventFromServer){
        // Defaults mean "not found", which is also the result without READ_CALENDAR permission.
        EventExistHolder eventExistHolder = new EventExistHolder();
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED){
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = CalendarContract.Events.CONTENT_URI;

            Cursor cur = null;
            // Known id in calendar, look it up directly
            if(calId >= 0L && eventIdFromCal >= 0L){
                String selection = "("
                        + CalendarContract.Events.CALENDAR_ID+" = ?"
                        + ") AND ("
                        + CalendarContract.Events._ID + " = ?"
                        + ")";
                String[] selectionArgs = new String[] {
                        "" + calId,
                        "" + eventIdFromCal
                };
                cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
            }
            // New event or updating existing
            else if(calId >= 0L) {
                // Matches every stored field exactly; text is trimmed and server times in seconds
                // are scaled to milliseconds, e.g. a start of 1700 becomes "1700000".
                String selection = "("
                        + CalendarContract.Events.CALENDAR_ID + "=?"
                        + ") AND ("
                        + CalendarContract.Events.TITLE + "=?"
                        + ") AND ("
                        + CalendarContract.Events.DESCRIPTION + "=?"
                        + ") AND ("
                        + CalendarContract.Events.DTSTART + "=?"
                        + ") AND ("
                        + CalendarContract.Events.DTEND + "=?"
                        + ") AND ("
                        + CalendarContract.Events.EVENT_LOCATION + "=?"
                        + ")";
                // Argument order must follow the placeholders above: calendar, title, description,
                // start, end, location.
                String[] selectionArgs = new String[]{
                        ""+calId,
                        ""+eventFromServer.getName().trim(),
                        ""+eventFromServer.getDescription().trim(),
                        ""+eventFromServer.getStartDate()*1000,
                        ""+eventFromServer.getEndDate()*1000,
                        ""+eventFromServer.getLocation().trim()
                };
                cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
            }
            // Only the first matching row is used; further duplicates are ignored.
            if(cur != null && cur.moveToNext()){
                Log.d(DEBUG_TAG, "Inside cursor, which means we've found existing.");
                // Stored values are copied so shouldUpdate can compare them with the server event.
                eventExistHolder.eventId = cur.getLong(PROJECTION_EVENT_ID);
                eventExistHolder.title = cur.getString(PROJECTION_EVENT_TITLE);
                eventExistHolder.description = cur.getString(PROJECTION_EVENT_DESCRIPTION);
                eventExistHolder.startTime =  cur.getLong(PROJECTION_EVENT_DATE_START);
                eventExistHolder.endTime =  cur.getLong(PROJECTION_EVENT_DATE_END);
                eventExistHolder.location = cur.getString(PROJECTION_EVENT_LOCATION);
                eventExistHolder.eventExist = true;
                cur.close();
            } else {
                if(cur != null){
                    cur.close();
                }
            }
        }
        return eventExistHolder;
    }

    /**
     * @return Id of the created event in calendar, -1 if it wasn't created
     */
    public long createEvent(@NonNull Event eventToCreate, long calId){
        // Needs WRITE_CALENDAR only; without it -1 is returned.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED){
            ContentResolver cr = mContext.getContentResolver();

            ContentValues values = createContentValues(eventToCreate, calId);
            Uri uriEventCreated = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new row id is the last path segment of the returned Uri, e.g. a Uri ending in
            // segment 42 gives 42.
            if(uriEventCreated != null){
                // Get last segment of the Uri
                long eventId = Long.parseLong(uriEventCreated.getLastPathSegment());
                Log.d(DEBUG_TAG, "" + eventId);
                Log.d(DEBUG_TAG, "Event was created");
                return eventId;
            }
        }
        return -1L;
    }

    /**
     * Writes the full value set, including the calendar id passed in, to the row addressed by
     * eventId; true when the provider reports at least one changed row.
     */
    public boolean updateEvent(@NonNull Event updatedEvent, long calId, long eventId){
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = createContentValues(updatedEvent, calId);
        Uri updateUri = null;

        updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        int rows = cr.update(updateUri, values, null, null);
        if(rows > 0){
            Log.d(DEBUG_TAG, "Event was update");
            return true;
        }
        return false;
    }

    /**
     * Deletes by row id alone; true when the provider reports at least one removed row.
     */
    public boolean deleteEvent(long eventId, long calId){
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        int rows = mContext.getContentResolver().delete(deleteUri,null,null);
        if(rows > 0){
            Log.d(DEBUG_TAG, "Event was deleted");
            return true;
        }
        return false;
    }

    /**
     * Builds the values shared by create and update; text is stored untrimmed while matching and
     * comparison trim it.
     */
    @NonNull
    public ContentValues createContentValues(@NonNull Event newEvent, long calId){
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, newEvent.getName());
        values.put(CalendarContract.Events.DESCRIPTION, newEvent.getDescription());
        // Server times are in seconds and the provider expects milliseconds, e.g. 1500 becomes
        // 1500000.
        values.put(CalendarContract.Events.DTSTART, newEvent.getStartDate()*1000);
        values.put(CalendarContract.Events.DTEND, newEvent.getEndDate()*1000);
        values.put(CalendarContract.Events.EVENT_LOCATION, newEvent.getLocation());

        //Set the calendar that this event should be inserted into
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        // Timezone from user to insert event
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        // Organizer is the name of the event's group
        if(groups != null){
            for(Group group : groups){
                // The first group whose id equals the event's group id gives the organizer name;
                // with no match no organizer key is set.
                if(group.getId().equals(newEvent.getGroupId())){
                    values.put(CalendarContract.Events.ORGANIZER, group.getName());
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Event exist, make sure it is updated
     */
    public boolean shouldUpdate(@NonNull Event eventFromServer, @NonNull EventExistHolder eventExistHolder){
        // True when any trimmed text or millisecond time differs; the holder getters turn null
        // columns into "". Example: server start 100 against a stored 100000 counts as equal. The
        // organizer is not compared.
        if(!eventFromServer.getName().trim().equals(eventExistHolder.getTitle().trim()) ||
                !eventFromServer.getDescription().trim().equals(eventExistHolder.getDescription().trim()) ||
                eventFromServer.getStartDate()*1000 != eventExistHolder.startTime ||
                eventFromServer.getEndDate()*1000 != eventExistHolder.endTime ||
                !eventFromServer.getLocation().trim().equals(eventExistHolder.getLocation().trim()) )
        {
            return true;
        }
        else {
            return false;
        }
    }

    public void requestSync(Context context){
        // Requires isAllowed and GET_ACCOUNTS; each account from AccountManager gets a request
        // with an empty bundle, i.e. default sync options.
        if (context != null && isAllowed()) {
            AccountManager am = AccountManager.get(context);
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED){
                for(Account account : am.getAccounts()){
                    // Pass the settings flags by inserting them in a bundle
                    Bundle settingsBundle = new Bundle();
                    ContentResolver.requestSync(account, CalendarContract.AUTHORITY, settingsBundle);
                }
            }
        }
    }

    @NonNull
    public List<CalendarHolder> getAvailableCalendars(){
        // Returns an empty list without permission or when the query yields no cursor.
        List<CalendarHolder> calendarHolderList = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED ){
            ContentResolver cr = mContext.getContentResolver();

            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            String selection = "(("
                    + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + "=?"
                    + ") OR ("
                    + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + "=?"
                    + ") OR ("
                    + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + "=?"
                    + "))";
            // Only contributor, editor and owner access levels are listed, the levels that permit
            // adding events.
            final String[] selectionArgs = new String[] { "" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
                    ,""+CalendarContract.Calendars.CAL_ACCESS_EDITOR
                    ,""+CalendarContract.Calendars.CAL_ACCESS_OWNER };
            Cursor cur = cr.query(calendarUri, CALENDAR_PROJECTION, selection, selectionArgs, null);
            if(cur != null){
                while (cur.moveToNext()) {
                    CalendarHolder calendarHolder = new CalendarHolder();
                    calendarHolder.calendarId = cur.getLong(PROJECTION_ID_INDEX);
                    calendarHolder.accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                    calendarHolder.displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                    calendarHolderList.add(calendarHolder);
                }
                cur.close();
            }
        }
        return calendarHolderList;
    }

    @Nullable
    public CalendarHolder getCalendarById(String id){
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED ){
            ContentResolver cr = mContext.getContentResolver();
            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            String selection = "(" + CalendarContract.Calendars._ID + "=?)";
            final String[] selectionArgs = new String[] {id};
            Cursor cur = cr.query(calendarUri, CALENDAR_PROJECTION, selection, selectionArgs, null);
            if(cur != null){
                CalendarHolder calendarHolder=null;
                if (cur.moveToNext()) {
                    calendarHolder = new CalendarHolder();
                    calendarHolder.calendarId = cur.getLong(PROJECTION_ID_INDEX);
                    calendarHolder.accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                    calendarHolder.displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                }
                cur.close();
                return calendarHolder;
            }
        }
        return null;
    }

    /**
     * Adds an alert reminder one day before the event.
     */
    private void addReminderToEvent(long eventId){
        // 60 * 24 = 1440 minutes, an alert one day before the start; an SQLException is swallowed
        // so the created event is still reported.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED){
            ContentResolver cr = mContext.getContentResolver();

            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.MINUTES, 60 * 24);
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            try{
                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            } catch (SQLException sqlException){
                // Failing to add the reminder is ignored
            }
        }
    }

    /**
     * True when the provider reports the reminder row deleted.
     */
    private boolean removeReminder(long reminderId){
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId);
        int rows = mContext.getContentResolver().delete(deleteUri,null,null);
        if(rows > 0){
            return true;
        }
        return false;
    }

    private void removeRemindersForEvent(long eventId){
        // CalendarContract.Reminders.query returns the reminders whose event id matches.
        Cursor cursor = CalendarContract.Reminders.query(mContext.getContentResolver(), eventId, REMINDER_PROJECTION);
        while( cursor.moveToNext()){
            long reminderId = cursor.getLong(PROJECTION_REMINDER_ID);
            removeReminder(reminderId);
        }
        cursor.close();
    }

    /**
     * commit writes synchronously, so a following getKnownEvents sees the new map.
     */
    public static void saveKnownEvents(Map<String, Long> map, @NonNull Context con){
        SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                Context.MODE_PRIVATE);
        if (pSharedPref != null){
            Gson gson = new Gson();
            String hashMapString = gson.toJson(map);
            pSharedPref.edit().putString(KNOWN_EVENTS_KEY, hashMapString).commit();
        }
    }

    /**
     * When nothing has been stored the result can be null; all three callers in this class replace
     * null with an empty map.
     */
    public static Map<String, Long> getKnownEvents(@NonNull Context con){
        Map<String, Long> knownEvents = null;
        SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                Context.MODE_PRIVATE);
        if( pSharedPref != null){
            Gson gson = new Gson();
            String storedHashMapString = pSharedPref.getString(KNOWN_EVENTS_KEY, "");
            Type type = new TypeToken<HashMap<String, Long>>(){}.getType();
            knownEvents = gson.fromJson(storedHashMapString, type);
        }
        return knownEvents;
    }

    /**
     * Only the id is stored; the known-event map is left as is, so row ids recorded earlier are
     * then looked up in this calendar.
     */
    public static void storeCalendarId(long calendarId, @NonNull Context con){
        SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                Context.MODE_PRIVATE);
        if(pSharedPref != null){
            pSharedPref.edit().putLong(PICKED_CALENDAR_ID_KEY, calendarId).commit();
        }
    }

    /**
     * -1 means no calendar picked, also returned for a null context.
     */
    public static long getCalendarId(@NonNull Context con){
        long calendarId = -1L;
        if(con != null){
            SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                    Context.MODE_PRIVATE);
            if(pSharedPref != null){
                calendarId = pSharedPref.getLong(PICKED_CALENDAR_ID_KEY, -1L);
            }
        }
        return calendarId;
    }

    /**
     * Stored in the same preferences file; read by isAllowed through isSyncEventsActive.
     */
    public static void setSyncEvents(boolean active, @NonNull Context con){
        SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                Context.MODE_PRIVATE);
        if(pSharedPref != null){
            pSharedPref.edit().putBoolean(SYNC_ACTIVATED_KEY, active).commit();
        }
    }

    /**
     * Defaults to false, so sync stays off until explicitly enabled.
     */
    public static boolean isSyncEventsActive(@NonNull Context con){
        SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                Context.MODE_PRIVATE);
        if(pSharedPref != null){
            return pSharedPref.getBoolean(SYNC_ACTIVATED_KEY, false);
        }
        return false;
    }

    /**
     * False for a null context or when the flag was never written.
     */
    public static boolean syncActivityHasBeenShowned(@Nullable Context con){
        if(con != null){
            SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                    Context.MODE_PRIVATE);
            if(pSharedPref != null){
                return pSharedPref.getBoolean(SYNC_ACTIVITY_HAS_BEEN_SHOWN_KEY, false);
            }
        }
        return false;
    }

    /**
     * Uses apply, so the write happens asynchronously unlike the commit calls above.
     */
    public static void setSyncActivitySeen(boolean hasSeen, @Nullable Context con){
        if(con != null){
            SharedPreferences pSharedPref = con.getSharedPreferences(PREF_KNOWN_EVENTS_LOCATION,
                    Context.MODE_PRIVATE);
            if(pSharedPref != null){
                pSharedPref.edit().putBoolean(SYNC_ACTIVITY_HAS_BEEN_SHOWN_KEY, hasSeen)
                        .apply();
            }
        }
    }

    /**
     * Inner (non-static) class, so creating one needs an EventToCalendarLinker instance;
     * eventExist is true only after a matching row was read.
     */
    public class EventExistHolder{
        public long eventId, startTime, endTime;
        public String title, description, location;
        public boolean eventExist;

        public EventExistHolder(){
            eventId = -1L;
            startTime = -1L;
            endTime = -1L;
            title = "";
            description = "";
            location = "";
            eventExist = false;
        }

        /**
         * The getters map null cursor strings to "" so trimmed comparisons in shouldUpdate don't
         * dereference null.
         */
        public String getDescription(){
            return description == null ? "" : description;
        }

        public String getTitle(){
            return title == null ? "" : title;
        }

        public String getLocation(){
            return location == null ? "" : location;
        }
    }

    /**
     * Lightweight row of the calendar list; toString yields only the display name.
     */
    public static class CalendarHolder{
        public long calendarId;
        public String accountName, displayName;

        public CalendarHolder(){
            calendarId = -1L;
            accountName = "";
            displayName = "";
        }

        @Override
        public String toString(){
            return displayName;
        }
    }
}
