package io.flier.model.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.div.StringHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.User;
import io.flier.wrapper.Pagination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * LocalOperations contains all the operations which provide helping functionalities for keeping, changing or retrieving data on the phone
 * itself.
 * Store and retrieve are store saves data on the phone of the user. General storemethods are storeListasJSON and storeUserAsJSON.
 * Retrieve is generally done by getListFromJSON or getUserFromJSON. Both generic functions are added to return the correct typed variable.
 * The other operations are helper operations which present stored information to the user.
 */
public class LocalOperations {

    /**
     * PREF_NAME and every key below are persisted names. Renaming one loses the value stored under
     * the old name on devices that already have it.
     */
    private static final String PREF_NAME = "io.flier.app.prefs";
    private static final String REG_ID_SERVER = "io.flier.reg.id";
    private static final String REG_ID_SERVER_REGISTERED = "io.flier.reg.id.is.registered";
    private static final String ENDPOINT_HASH = "io.flier.endpoint.hash";

    private static final String POSTS_FILTER_ONLY_MINE = "io.flier.posts.is.only.mine.active";

    private static final String VALID_CONNECTION = "io.flier.connection_valid";

    private static final String CUS_PERSONAL_SUB = "io.flier.p.sub.2839";
    private static final String CUS_PERSONAL_MSG = "io.flier.p.msg.4848";

    private static final String CUS_REFERRAL_SUB = "io.flier.r.sub.9483";
    private static final String CUS_REFERRAL_MSG = "io.flier.r.msg.1213";

    /**
     * Persisted key. Changing it makes hasJoinCreateGroupBeenShowned return false again for every
     * user, because the new key is unset.
     */
    private static final String SHOW_CREATE_JOIN_GROUP = "io.flier.show.cj.group.19";


    /**
     * DiskLocation
     * De disklocations are contstants defining where objects can be fetched or stored.
     * The strings for each location must be unique across the system.
     * Initially created with string, changing the 'name' of a diskstore does not corrupt the store key.
     */
    public enum DiskLocation {
        /**
         * These strings are the persisted preference keys and live in the same file as the
         * constants above. Changing one orphans data stored under the old string, and two
         * constants sharing a string would overwrite each other. Renaming the enum constant itself
         * is harmless.
         */
        FLIERS("io.flier.FLIERS"),
        USER("io.flier.USER"),
        CONNECTION("io.flier.CONNECTIONS"),
        GROUPS("io.flier.GROUPS"),
        MESSAGES("io.flier.MESSAGES"),
        EVENTS("io.flier.events"),
        POSTS("io.flier.posts");

        private String locationString;

        DiskLocation(String loc) {
            setLocationString(loc);
        }

        public String getLocationString() {
            return locationString;
        }

        /**
         * Enum constants are singletons, so this changes the key for every caller in the process.
         * The change is not persisted, and a restart brings back the declared string.
         */
        public void setLocationString(String locationString) {
            this.locationString = locationString;
        }
    }

    /**
     * This sharedpreferences handler returns the app's SharedPreferences object, or null when no context is given.
     *
     * @param con The context the SharedPreferences are supposed to be initiated on.
     */

    @Nullable
    public static SharedPreferences getPref(@Nullable Context con) {
        // Returns null only for a null context. Every accessor in this class checks for that and
        // then does nothing or returns its default.
        SharedPreferences mySharedPreferences = null;
        if (con != null) {
            mySharedPreferences = con.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE);
        }
        return mySharedPreferences;
    }

    /**
     * Checks and resets the local data if the current code version is greater than the last known version.
     * This guarantees when updating the phone is reset so changes can be reflected in the app.
     *
     * @param con The context this app is currently be running in.
     */
    public static boolean shouldForceReset(@NonNull Context con) {

        // Returns false only when the package lookup throws. When no preferences are available it
        // still returns true.
        boolean result = false;

        try {
            SharedPreferences mySharedPreferences = getPref(con);
            if (mySharedPreferences != null) {

                int versionCode = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
                int savedCode = mySharedPreferences.getInt("current_version_code_d", 0);

                // A fresh install or cleared data reads savedCode 0, so any positive versionCode
                // resets. Example: installed 12, saved 11 gives a reset and then 12 is stored, so
                // the next launch with 12 skips it. A lower installed code (a downgrade) only
                // overwrites the stored value.
                if (versionCode > savedCode) {
                    // We need to set our savedCode for future reference and do a forced full update
                    UpdateCheck.resetAll(con);
                }

                // Written after the reset and on every call, so the reset runs once per upgrade.
                // commit() finishes the disk write before returning.
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putInt("current_version_code_d", versionCode);
                editor.commit();

            }
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            // The result stays false.
        }

        return result;
    }

    /**
     * This update flag indicates that a phonehasn't been registered with a server yet,
     * or that a phone was registered with a server which isn't being used anymore.
     *
     * @param con             The context the SharedPreferences are supposed to be handled on.
     * @param isRegistered    Boolean which indicates if the GCM endpoint is registered at Flier server or not.
     * @param currentGCMRegId String with the current GCM endpoint id.
     */
    public static void setRegIdRegisteredAtServer(@NonNull Context con, boolean isRegistered, @NonNull String currentGCMRegId) {
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(REG_ID_SERVER_REGISTERED, isRegistered);
            // Only a hash of the id is kept. isRegIdRegisteredAtServer hashes the id it is given
            // and compares, so both sides must use the same StringHelper.stringToHash.
            editor.putString(REG_ID_SERVER, StringHelper.stringToHash(currentGCMRegId));
            editor.commit();
        }
    }

    /**
     * Check if the GCM endpoint has been registered at the server or not.
     *
     * @param con             The context the SharedPreferences are supposed to be handled on.
     * @param currentGCMRegId String with the current GCM endpoint id.
     * @return the bollean if the current GCM endpoint has been registered at the server.
     */
    public static boolean isRegIdRegisteredAtServer(@NonNull Context con, @NonNull String currentGCMRegId) {
        boolean result = false;
        SharedPreferences mySharedPreferences = getPref(con);

        if (mySharedPreferences != null) {

            boolean isRegistered = mySharedPreferences.getBoolean(REG_ID_SERVER_REGISTERED, false);
            String currentRegId = StringHelper.stringToHash(currentGCMRegId);
            String lastRegId = mySharedPreferences.getString(REG_ID_SERVER, "");
            String endPointHash = getEndpointHash(con);

            // All three must hold: the flag is set, the current id hashes to the stored value, and
            // a server endpoint hash is present. A new GCM id therefore reads as unregistered even
            // while the flag is still true.
            if (isRegistered && currentRegId.equals(lastRegId) && endPointHash.length() != 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Stores the endpoint id which is added by the server upon registration
     *
     * @param con      the context the SharedPreferences are supposed to be handled on.
     * @param endpoint String with the endpoint generated by flier.
     */
    public static void storeEndpointHash(@NonNull Context con, String endpoint) {
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // Storing an empty endpoint makes isRegIdRegisteredAtServer return false for every id.
            editor.putString(ENDPOINT_HASH, endpoint);
            editor.commit();
        }
    }

    /**
     * Gets the endpoint hash stored on this device, generated by the server upon registration.
     *
     * @param con the context the SharedPreferences are supposed to be handled on.
     * @return the endpoint generated by Flier server stored on this device
     */
    @Nullable
    public static String getEndpointHash(@NonNull Context con) {
        SharedPreferences mySharedPreferences = getPref(con);
        // A missing key and missing preferences both give the empty string here.
        return mySharedPreferences != null ? mySharedPreferences.getString(ENDPOINT_HASH, "") : "";
    }


    /**
     * stores the last seen updated_at of updated events.
     *
     * @param con     the context the SharedPreferences are supposed to be handled on.
     * @param eventId the given event we want to store the lastSeenUpdatedAt for.
     * @param lastSeenUpdatedAt the timestamp string we want to store for the given event.
     */
    public static void storeSeenUpdatedEvents(@NonNull Context con, String eventId, String lastSeenUpdatedAt) {

        // Kept in its own preferences file keyed by event id, so getSeenUpdatedEvents can return
        // the whole file through getAll(). Mode 0 is MODE_PRIVATE. A second call for the same id
        // replaces the earlier timestamp.
        SharedPreferences preferences = con.getSharedPreferences("LAST_SEEN_UPDATED_EVENTS", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(eventId, lastSeenUpdatedAt);
        editor.commit();
    }

    /**
     * Get a mapping a long with the updated events and their last 'seen' updated at timestamp.
     *
     * @param con the context the SharedPreferences are supposed to be handled on.
     * @return the hashmap with a mapping of seen updated events.
     */
    @NonNull
    public static HashMap<String, String> getSeenUpdatedEvents(@NonNull Context con) {
        SharedPreferences preferences = con.getSharedPreferences("LAST_SEEN_UPDATED_EVENTS", 0);
        // The cast relies on every value in this file being a String, as storeSeenUpdatedEvents
        // writes them.
        return (HashMap<String, String>) preferences.getAll();
    }


    /**
     * Stores a flag whether the connection is valid.
     *
     * @param con   the context the SharedPreferences are supposed to be handled on.
     * @param valid boolean flag whether the connection is valid
     */
    public static void setValidConnection(@NonNull Context con, boolean valid) {
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(VALID_CONNECTION, valid);
            editor.commit();
        }
    }


    /**
     * Reads the stored connection flag; defaults to valid.
     *
     * @param con the context the SharedPreferences are supposed to be handled on.
     * @return A boolean indicating if the connection is valid.
     */
    public static boolean isConnectionValid(@NonNull Context con) {
        SharedPreferences mySharedPreferences = getPref(con);
        // Defaults to true. An unset flag and missing preferences both count as a valid
        // connection.
        return mySharedPreferences != null ? mySharedPreferences.getBoolean(VALID_CONNECTION, true) : true;
    }

    /**
     * Takes a list of objects and saves them to the corresponding disklocation.
     * These objects are saved in JSON format.
     *
     * @param con      the context the SharedPreferences are supposed to be handled on.
     * @param list     The list of objects which needs to be saved.
     * @param location The disklocation where the list is safed at, this is a static parameter defined in the code section of Disklocations.
     */
    public static <T> void storeListAsJSON(@Nullable Context con, @Nullable List<T> list, @NonNull DiskLocation location) {
        if (con != null) {
            SharedPreferences mySharedPreferences = getPref(con);
            if (mySharedPreferences != null) {
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                String json = "";

                // A null list is stored as an empty string.
                if (list != null) {
                    // Written as a JSON array through toArray(), so getListfromJSON can read it
                    // back with a T[] class.
                    json = GsonHelper.generateProperGson().create().toJson(list.toArray());
                }

                editor.putString(location.getLocationString(), json);
                // apply() writes to disk asynchronously. Reads in this process see the new value
                // at once from memory.
                editor.apply();
            }
        }
    }

    /**
     * Gets a list of objects from the given disklocation.
     *
     * @param con       The context the SharedPreferences are supposed to be handled on.
     * @param location  The disklocation where the list is safed at, this is a static parameter defined in the code section of Disklocations.
     * @param classType The class type to parse this json string too
     * @return The list of objects retrieved from the data stored under the given disklocation.
     */
    @NonNull
    public static <T> List<T> getListfromJSON(@Nullable Context con, @NonNull DiskLocation location, @NonNull Class<T[]> classType) {
        List<T> result = new ArrayList<>();

        if (con != null) {
            SharedPreferences mySharedPreferences = getPref(con);
            if (mySharedPreferences != null) {
                // An empty string, whether never stored or stored from a null list, returns an
                // empty ArrayList. A parsed result comes from Arrays.asList, which is fixed-size,
                // so callers cannot add to it or remove from it.
                String json = mySharedPreferences.getString(location.getLocationString(), "");

                if (json.length() > 0) {
                    try {
                        // Each location must hold one format. A Pagination object stored under the
                        // same key by storePagination is not an array, so it fails here and gives
                        // an empty list.
                        T[] data = GsonHelper.generateProperGson().create().fromJson(json, classType);
                        result = Arrays.asList(data);
                    } catch (Exception e) {
                        // If the string was corrupt for some reason, when fetching it, result will just be an empty list.
                    }
                }

            }
        }

        return result;
    }

    /**
     * Stores the complete user object as json format.
     *
     * @param con     The context the SharedPreferences are supposed to be handled on.
     * @param userObj The user object which needs to be saved in the local storage of the phone.
     */

    public static void storeUserAsJSON(@NonNull Context con, User userObj) {
        SharedPreferences mySharedPreferences = getPref(con);
        if (mySharedPreferences != null) {

            SharedPreferences.Editor editor = mySharedPreferences.edit();
            Gson gson = GsonHelper.generateProperGson().create();
            // Gson turns a null user into the text "null" rather than a null string, so something
            // is always written.
            String json = gson.toJson(userObj, User.class);

            if (json != null) {
                editor.putString(DiskLocation.USER.getLocationString(), json);
                editor.apply();
            }
        }
    }

    /**
     * Retrieves the user object stored on the phone of the user.
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return The user object retrieved from the device.
     */

    public static User getUserFromJSON(@NonNull Context con) {
        SharedPreferences mySharedPreferences = getPref(con);

        if (mySharedPreferences != null) {
            String json = mySharedPreferences.getString(DiskLocation.USER.getLocationString(), "");
            if (json.length() > 0) {
                // A stored "null" parses to null. A malformed string is not caught here, so the
                // parse exception reaches the caller.
                return GsonHelper.get().fromJson(json, User.class);
            }
        }
        // When nothing is stored, a fresh empty User is returned instead of null.
        return new User();
    }


    /**
     * Stores incoming Pagination to disk - and replace the old one.
     *
     * @param context  - Context
     * @param location - Disklocation
     * @param incoming - The new object containing a list
     */
    public static <T> void storePagination(Context context, DiskLocation location, Pagination<T> incoming) {
        // Replaces whatever the location held, including a list written by storeListAsJSON.
        // commit() writes synchronously.
        String json = GsonHelper.get().toJson(incoming);
        SharedPreferences mySharedPreferences = getPref(context);
        if (mySharedPreferences != null && json != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(location.getLocationString(), json);
            editor.commit();
        }
    }

    /**
     * Returned the Pagination object from the cache
     *
     * @param context  Context to get the Preferences
     * @param location Location of the previously stored Pagination
     * @param <T>      The Type of Pagination ( such as Pagination<Message>, Pagination<Post>, etc)
     * @return found Pagination or null
     */
    @Nullable
    public static <T> Pagination<T> getPaginationForLocation(Context context, DiskLocation location) {
        Pagination<T> listFromJSON = null;

        SharedPreferences mySharedPreferences = getPref(context);
        if (mySharedPreferences != null ) {
            String json = mySharedPreferences.getString(location.getLocationString(), "");

            if (json.length() > 0) {
                // The anonymous TypeToken subclass carries the generic Pagination type to Gson.
                // When nothing is stored at this location, null is returned.
                listFromJSON = GsonHelper.get().fromJson( json, new TypeToken<Pagination<T>>(){}.getType());
            }
        }

        return listFromJSON;
    }


    public static void storePostsFilterOnlyMine(Context context, boolean state) {

        SharedPreferences mySharedPreferences = getPref(context);

        if (mySharedPreferences != null ) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(POSTS_FILTER_ONLY_MINE, state);
            editor.apply();
        }
    }

    public static boolean getPostsFilterOnlyMine(Context context) {

        SharedPreferences mySharedPreferences = getPref(context);

        if (mySharedPreferences != null ) {
            // Defaults to false when the flag is unset.
            return mySharedPreferences.getBoolean(POSTS_FILTER_ONLY_MINE, false);
        }

        return false;
    }

    /**
     * Based on user local data, will return the ShareToken for current user.
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns tge current user share token.
     */

    public static User.ShareToken getShareChain(@NonNull Context con) {
        User user = getUserFromJSON(con);
        return user != null ? user.getShareToken() : null;
    }

    /**
     * Get the last known custom subject line being used when referring some one else
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the current custom personal subject line
     */
    public static String getPersonalSubject(@NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);

        String returner = "";

        if (mySharedPreferences != null) {
            returner = mySharedPreferences.getString(CUS_PERSONAL_SUB, getDefaultPersonalSubject(con));
        }

        // The default is applied twice: once as getString's fallback for a missing key, and again
        // when the stored value is empty. Storing "" through storePersonalText therefore brings
        // back the resource default.
        if (returner.length() <= 0) {
            returner = getDefaultPersonalSubject(con);
        }

        return returner;
    }

    /**
     * Get the last known custom message body being used when referring some one else
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the current custom personal message body
     */
    public static String getPersonalMessage(@NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);

        String returner = "";

        if (mySharedPreferences != null) {
            returner = mySharedPreferences.getString(CUS_PERSONAL_MSG, getDefaultPersonalText(con));
        }

        // Same rule as the subject: a missing or empty stored body returns the resource default.
        if (returner.length() <= 0) {
            returner = getDefaultPersonalText(con);
        }

        return returner;
    }

    /**
     * Store custom message upon referring a contact to other contacts
     *
     * @param con         The context the SharedPreferences are supposed to be handled on.
     * @param subjectLine The custom subject line or empty string
     * @param message     The custom message body or empty string.
     */

    public static void storePersonalText(@NonNull Context con, String subjectLine, String message) {
        SharedPreferences mySharedPreferences = getPref(con);

        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // Empty strings are accepted here, and the getters read them as "use the default".
            editor.putString(CUS_PERSONAL_SUB, subjectLine);
            editor.putString(CUS_PERSONAL_MSG, message);
            editor.apply();
        }
    }

    /**
     * Get the last known custom subject line being used when referring some one else
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the current custom referral subject line
     */
    public static String getReferralSubject(@NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);
        String returner = "";

        if (mySharedPreferences != null) {
            returner = mySharedPreferences.getString(CUS_REFERRAL_SUB, getDefaultReferralSubject(con));
        }

        // A missing or empty stored value falls back to the resource default, so storing "" resets
        // it.
        if (returner.length() <= 0) {
            returner = getDefaultReferralSubject(con);
        }

        return returner;
    }

    /**
     * Get the last known custom message body being used when referring some one else
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the current custom referral message body
     */
    public static String getReferralMessage(@NonNull Context con){
        SharedPreferences mySharedPreferences = getPref(con);
        String returner = "";

        if (mySharedPreferences != null) {
            returner = mySharedPreferences.getString(CUS_REFERRAL_MSG, getDefaultReferralText(con));
        }

        // Same fallback as the referral subject: a missing or empty body returns the resource
        // default.
        if (returner.length() <= 0) {
            returner = getDefaultReferralText(con);
        }

        return returner;
    }

    /**
     * Store custom message upon referring a contact to other contacts
     *
     * @param con         The context the SharedPreferences are supposed to be handled on.
     * @param subjectLine The custom subject line or empty string
     * @param message     The custom message body or empty string.
     */

    public static void storeReferralText(@NonNull Context con, String subjectLine, String message) {
        SharedPreferences mySharedPreferences = getPref(con);

        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // Empty strings are accepted and make the referral getters return their defaults.
            editor.putString(CUS_REFERRAL_SUB, subjectLine);
            editor.putString(CUS_REFERRAL_MSG, message);
            editor.apply();
        }
    }

    /**
     * Get the default subject line to use when referring a contact
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the default personal entered subject line
     */
    private static String getDefaultPersonalSubject(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_personal_subject);
    }

    /**
     * Get the default subject line to use when referring to other contacts
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the default personal subject line when introducing other contacts
     */
    private static String getDefaultReferralSubject(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_referring_subject);
    }

    /**
     * Get the default message body to use when referring a contact
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the default personal entered message body
     */
    private static String getDefaultPersonalText(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_personal_msg);
    }

    /**
     * Get the default message body to use when referring to other contacts
     *
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return Returns the default personal message body when introducing other contacts
     */
    private static String getDefaultReferralText(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_referring_msg);
    }

    /**
     * The next few methods are just helpers to make sure the strings are centralized every where there needs to be a replacement
     * It also reduces some lines of code.
     */

    public static String getReplaceTagLink(@NonNull Context con) {
        // The tag getters return the placeholder text found inside message templates. Replacement
        // code and the template resources must use the same tag strings.
        return con.getResources().getString(R.string.flier_msg_link);
    }

    public static String getReplaceTagReceiver(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_msg_receiver);
    }

    public static String getReplaceTagReferral(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_msg_referral);
    }

    public static String getReplaceTagUsersname(@NonNull Context con) {
        return con.getResources().getString(R.string.flier_msg_myname);
    }

    public static String getIveIntroduceYouTo(@NonNull Context con, @NonNull String nameOfReceiver) {
        String introCoreMsg = con.getResources().getString(R.string.flier_introduced_you_to_as_subject);
        // String.replace substitutes every occurrence of the receiver tag. The template resource
        // must contain the exact text of flier_msg_receiver, or the name is never inserted.
        return introCoreMsg.replace(getReplaceTagReceiver(con), nameOfReceiver);
    }

    public static void setJoinCreateGroupAsSeen(Context context, boolean seen) {
        SharedPreferences mySharedPreferences = getPref(context);
        if (mySharedPreferences != null ) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean(SHOW_CREATE_JOIN_GROUP, seen);
            editor.apply();
        }
    }

    public static boolean hasJoinCreateGroupBeenShowned(Context context) {

        // Defaults to true without preferences, so the prompt counts as already seen. When
        // preferences exist but nothing is stored, the result is false.
        boolean hasSeen = true;

        SharedPreferences mySharedPreferences = getPref(context);
        if (mySharedPreferences != null ) {
            hasSeen = mySharedPreferences.getBoolean(SHOW_CREATE_JOIN_GROUP, false);
        }

        return hasSeen;
    }

}
