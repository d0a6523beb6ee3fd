/*
 * Throttles network refreshes per data area. It keeps each area's last refresh time, in
 * milliseconds, in a private SharedPreferences file under the area's raw key. Stores call
 * setAreaAsUpdated just before a request and ask isTimeToUpdate on load. After a failed request
 * they call reset, so the next check reports the area as due again. getTimeForArea supplies the
 * interval each check compares against, and resetAll wipes every stored time so all areas become
 * due.
 */
package io.flier.model.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

public class UpdateCheck {
    private static final String PREF_NAME = "io.flier.app.prefs.update.check";

    /**
     * Area which can be updated
     */
    public enum UpdateCheckArea {
        KEY_GROUPS("UPDATED_TIME_GROUP"),
        KEY_CONNECTIONS("UPDATED_TIME_CONS"),
        KEY_MESSAGE("UPDATED_TIME_MESSAGES"),
        KEY_FLIERS("UPDATED_TIME_FLIERS"),
        KEY_EVENTS_UPDATE("UPDATED_TIME_EVENTS"),
        KEY_USER("UPDATED_USER"),
        KEY_MY_JOIN_GROUPS("UPDATED_JOIN_GROUPS"),
        KEY_POSTS("UPDATED_TIME_POSTS");

        /**
         * Preference key for the area; toString returns it, so every read and write of a timestamp
         * goes through this string.
         */
        String rawValue = "";

        UpdateCheckArea(String val){
            rawValue = val;
        }

        @Override
        public String toString() {
            return rawValue;
        }
    }

    /**
     * Returns null when no context is given; callers check for that and skip their work.
     */
    @Nullable
    public static SharedPreferences getPref(@Nullable Context con){
        SharedPreferences mySharedPreferences = null;
        if (con != null) {
            mySharedPreferences = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return mySharedPreferences;
    }

    public static void resetAll(@NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null){
            mySharedPreferences.edit().clear().apply();
        }
    }

    /**
     * Mark area as updated
     * @param area
     * @param con
     */
    public static void setAreaAsUpdated(UpdateCheckArea area, @Nullable Context con) {
        if (con == null) {
            return;
        }

        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null){
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putLong(area.toString(), System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Check if it is time to update the given area
     * @param area
     * @param con
     * @return
     */
    public static boolean isTimeToUpdate(UpdateCheckArea area, @NonNull Context con){
        boolean updateNeeded = true;

        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null){
            // A missing key reads as 0, so an area never marked updated is due at once, because 0
            // plus the interval is far below the current time.
            Long lastUpdate = mySharedPreferences.getLong(area.toString(), 0);
            //check if updateTime expires
            updateNeeded = (lastUpdate + getTimeForArea(area)) < System.currentTimeMillis();
        }

        return updateNeeded;
    }

    /**
     * Reset time for update check for a given area
     * @param area
     * @param con
     */
    public static void reset(UpdateCheckArea area, @NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null){
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // Backdates the stored time by one second more than the interval. For KEY_MESSAGE at
            // now = T this writes T - 421000, and isTimeToUpdate then computes T - 421000 + 420000
            // = T - 1000 < now, so the area is due immediately.
            editor.putLong(area.toString(), System.currentTimeMillis() - (getTimeForArea(area) + 1000));
            editor.apply();
        }
    }

    /**
     * returns max time for checking of data
     * @param area
     * @return
     */
    public static long getTimeForArea(UpdateCheckArea area){
        switch (area){
            case KEY_CONNECTIONS: return TimeUnit.MINUTES.toMillis(8);
            case KEY_EVENTS_UPDATE: return TimeUnit.MINUTES.toMillis(8);
            case KEY_GROUPS: return TimeUnit.MINUTES.toMillis(8);
            case KEY_MESSAGE: return TimeUnit.MINUTES.toMillis(7);
            case KEY_MY_JOIN_GROUPS: return TimeUnit.MINUTES.toMillis(10);
        }
        // Areas without a case here (KEY_FLIERS, KEY_USER, KEY_POSTS) fall back to five minutes.
        return TimeUnit.MINUTES.toMillis(5);
    }
}
