/*
 * Keeps the app's badge counts. Unread conversations and pending event invites are stored in
 * shared preferences, then pushed on the main thread to in-app tab bar observers and to the
 * launcher icon badge. countUnread and countEventInvites each work out one count from fresh data,
 * save it, and call update with it plus the other count read back from storage. The update
 * overload without counts re-broadcasts both stored counts, and reset zeroes them in storage only.
 */
package io.flier.model.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flier.app.NotificationCenter;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Participant;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.stores.StorePosts;
import io.flier.wrapper.Pagination;

import java.util.Collections;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUpdater {


    /**
     * Preference keys for the two stored counts; both are read with a default of 0.
     */
    private final static String KEY_UNREAD_MESSAGES = "io.flier.unread.messages";
    private final static String KEY_EVENT_INVITES = "io.flier.event.invites";




    /**
     * Writes asynchronously through apply; nothing is saved when LocalOperations.getPref returns
     * null.
     */
    public static void saveUnreadMessagesCount(Context con, int count) {
        SharedPreferences mySharedPreferences = LocalOperations.getPref(con);
        if (mySharedPreferences!=null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt(KEY_UNREAD_MESSAGES, count);
            editor.apply();
        }
    }


    public static void saveEventInvitesCount(Context con, int invites) {
        SharedPreferences mySharedPreferences = LocalOperations.getPref(con);
        if (mySharedPreferences!=null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putInt(KEY_EVENT_INVITES, invites);
            editor.apply();
        }
    }

    /**
     * Returns 0 when preferences are unavailable or the key was never written.
     */
    private static int getCountForKey(Context con, String key) {
        SharedPreferences mySharedPreferences = LocalOperations.getPref(con);
        if (mySharedPreferences!=null) {
            return  mySharedPreferences.getInt(key,0);
        } else {
            return 0;
        }
    }



    /**
     * Only clears the stored values; badges already shown keep their numbers until update runs
     * again.
     */
    public static void reset(Context con) {
        saveEventInvitesCount(con,0);
        saveUnreadMessagesCount(con,0);
    }


    public static void update(@NonNull Context applicationContext) {
        update(applicationContext, getCountForKey(applicationContext, KEY_UNREAD_MESSAGES), getCountForKey(applicationContext,KEY_EVENT_INVITES));
    }


    public static void update(@Nullable final Context applicationContext, final int unreadCount, final int eventInvites) {
        if (applicationContext!=null) {
            // Posting to the main looper lets callers on background threads update observers and
            // the launcher badge on the UI thread.
            Handler handler = new Handler(applicationContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    NotificationCenter notifyCenter = NotificationCenter.getInstance();

                    // Each count goes out in its own Bundle, with setChanged before and
                    // clearChanged after, so observers get two separate notifications, each
                    // carrying its count as a string.
                    notifyCenter.setChanged();
                    Bundle unreadMsgsBundle = new Bundle();
                    unreadMsgsBundle.putString("io.flier.tabbar.badge.count.unread.messages", unreadCount + "");
                    notifyCenter.notifyObservers(unreadMsgsBundle);

                    notifyCenter.clearChanged();

                    notifyCenter.setChanged();
                    Bundle eventInvitesBundle = new Bundle();
                    eventInvitesBundle.putString("io.flier.tabbar.badge.count.event.invites", eventInvites + "");
                    notifyCenter.notifyObservers(eventInvitesBundle);

                    notifyCenter.clearChanged();



                    //conversations with new messages + event invites + 1 if there are unread posts
                    ShortcutBadger.applyCount(applicationContext, unreadCount + eventInvites + (StorePosts.getInstance().isThereUnreadPosts()?1:0));
                }

            });
        }
    }


    /**
     * Does nothing when user is null. The launcher badge set by update adds both counts plus 1
     * when there are unread posts, e.g. 3 unread conversations and 2 invites with unread posts
     * give 6.
     */
    public static void countUnread(@Nullable Context con, @Nullable User user, @NonNull Pagination<Conversation> convs) {
        if (user!=null) {
            int unreadCount = 0;
            for (Conversation conv : convs) {
                Map<String, Participant> mapParticipants = conv.getParticipantsAsMap();
                // A conversation is unread when the user is a participant, it has a last message,
                // and that message's id differs from the participant's last read message id; e.g.
                // last message m9 with last read m7 counts 1.
                if (mapParticipants.get(user.getId()) != null && conv.getLastMessage()!=null && !conv.getLastMessage().getId().equals(mapParticipants.get(user.getId()).getLastReadMessageId())) {
                    unreadCount = unreadCount + 1;
                }
            }
            // The count is saved even when con is null, but badges are refreshed only with a
            // context, using the invite count from storage.
            saveUnreadMessagesCount(con, unreadCount);
            if (con!=null) {
                update(con.getApplicationContext(), unreadCount, getCountForKey(con, KEY_EVENT_INVITES));
            }
        }
    }

    /**
     * Counts the leading events in sorted order and stops at the first whose registration is set
     * and not UNDECIDED; events with no registration or an undecided one before that point are
     * counted, e.g. statuses null, UNDECIDED, decided, UNDECIDED give 2.
     */
    public static void countEventInvites(@Nullable Context con, @NonNull Pagination<Event> events) {
        // Sorts the list returned by getData in place; the break below depends on this order,
        // since counting stops at the first decided event.
        Collections.sort(events.getData(), new Event.EventComparator());
        int invitedCounter = 0;
        for (Event event:events) {
            if (event.getRegistration() != null && event.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) {
                break;
            }
            invitedCounter++;
        }



        saveEventInvitesCount(con, invitedCounter);
        if (con!=null) {
            update(con.getApplicationContext(), getCountForKey(con, KEY_UNREAD_MESSAGES), invitedCounter);
        }

    }


}
