/*
 * Turns incoming GCM messages into store refreshes, observer updates and system notifications.
 * onMessageReceived passes the bundle to sendNotification, which drops the message unless the
 * caller is valid and its epHash matches the hash stored at registration. It then branches on the
 * message type: each branch reloads the stores that type affects. Then, often inside a reload
 * callback, it either notifies NotificationCenter observers or posts a notification through
 * createNotification. The per-message values live in instance fields that every message
 * overwrites, so branches with callbacks copy them into final locals first.
 */
package io.flier.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.activities.Login;
import io.flier.app.NotificationCenter;
import io.flier.div.DateHelper;
import io.flier.div.MyLifecycleHandler;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Caller;
import io.flier.model.callers.Events;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Event;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreAdminJoinGroupRequests;
import io.flier.model.stores.StoreAdminJoinSpecificGroupRequest;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreConversations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreMyJoinGroupRequests;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StoreUnreadPostsCount;
import io.flier.model.stores.StoreUser;
import io.flier.wrapper.EventWrapper;
import io.flier.wrapper.Pagination;

import java.util.List;
import java.util.Random;

public class GcmIntentService extends GcmListenerService {

    ////////////////////////// Global vars ////////////////////////////
    private NotificationManager mNotificationManager;

    /**
     * Every notification uses this one ID; NotificationManager keys notifications by tag plus ID,
     * so a later one with the same tag replaces the earlier one, e.g. two messages in conversation
     * c1 leave a single notification.
     */
    private int defaultNotificationId = 310;

    /**
     * Message type taken from the pType extra, assigned only when that extra is present.
     */
    @Nullable
    private String type         = "unset type";

    @NonNull
    private String title        = "Flier update";

    @NonNull
    private String senderId     = "not set";

    @Nullable
    private String msgBody      = "";

    /**
     * Fallback tag from 0 to 99, drawn again for each message. A conversation id or event id
     * replaces it when the message carries one.
     */
    @Nullable
    private String tag          = "" + new Random().nextInt(100);

    @NonNull
    private String notificatinTypeKey = "unknown type";

    /**
     * Read from the silent extra for each message; a silent message still refreshes stores and
     * notifies observers, but no branch posts a notification for it.
     */
    private boolean isNotificationSilent = false;

    /////////////////////////// End global vars //////////////////////


    //Gets called by Google layer when we receive a message
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        super.onMessageReceived(from, data);
        final Bundle extras = data;
        sendNotification(extras);
    }


    private void sendNotification(@NonNull final Bundle extras)
    {
        // The check compares the epHash extra with the endpoint hash FlierGcmRegistration stored
        // after the server accepted the token; a message with another hash gets no refresh,
        // observer update or notification.
        if(Caller.isCallerValid(getBaseContext()) && extras.containsKey("epHash")
                && extras.getString("epHash").equals(LocalOperations.getEndpointHash(this)))
        {
            final User currentUser = StoreUser.getInstance().getUser(this);

            // Reset per message so a body, sender or tag from an earlier message is not reused;
            // the tag gets a fresh random fallback.
            msgBody = "";
            senderId = "not set";
            tag = "" + new Random().nextInt(100);

            if (extras.containsKey(GcmProperties.General.pType))
                type = extras.getString(GcmProperties.General.pType);

            // Boolean.valueOf is true only for "true" in any case; a missing extra gives null and
            // so false, e.g. "TRUE" is silent but "yes" is not.
            isNotificationSilent = Boolean.valueOf(extras.getString(GcmProperties.General.pSilent));

            if (type != null) {
                if (type.equals(GcmTypes.MESSAGE_ADDED.getRawValue())) {
                    if (extras.containsKey(GcmProperties.Conversation.pNotificationBody))
                        msgBody = extras.getString(GcmProperties.Conversation.pNotificationBody);

                    if (extras.containsKey(GcmProperties.Conversation.pSenderId))
                        senderId = extras.getString(GcmProperties.Conversation.pSenderId);

                    if (extras.containsKey(GcmProperties.Conversation.pConversationId))
                        tag = extras.getString(GcmProperties.Conversation.pConversationId);

                    title = "New Message";
                    notificatinTypeKey = GcmProperties.TAG_NOTIFICATION_TYPE_CONVERSATION;
                    // Copies for the callback, because the next message overwrites the fields and
                    // may arrive before the conversation reload finishes.
                    final String msgType = type, msgTitle = title, body = msgBody, msgTag = tag, sender = senderId, typeKey = notificatinTypeKey;
                    final boolean silent = isNotificationSilent;

                    StoreConversations.getInstance().reloadStore(this, new AsyncStoreCallDone<Pagination<Conversation>>() {
                        @Override
                        public void storeReloaded(ResultStatus resultStatus, @Nullable Pagination<Conversation> storeData) {
                            // A notification appears only when the app is in the background, the
                            // message is not silent and the current user did not send it;
                            // observers are told in every case, whatever the reload result.
                            if (!MyLifecycleHandler.isApplicationInForeground() && !silent && !sender.equals(currentUser.getId())) {
                                // The extras gain an entry under the conversation key holding the
                                // message type, and createNotification passes all extras on to the
                                // Login intent.
                                extras.putString(typeKey, msgType);
                                createNotification(extras, msgTitle, body, msgTag);
                            }

                            notifyObservers(extras);
                        }
                    });
                } else if (type.equals(GcmTypes.NEW_EVENT_ADDED.getRawValue()) || type.equals(GcmTypes.NEW_EVENT_UPDATE.getRawValue())) {
                    //Pick title by event type
                    if (type.equals(GcmTypes.NEW_EVENT_ADDED.getRawValue())) {
                        title = "New event";
                    } else if (type.equals(GcmTypes.NEW_EVENT_UPDATE.getRawValue())) {
                        title = "Event update";

                        // A cancelled event still gets the notification below; in addition, a
                        // separate request fetches the user's cancelled events and removes them
                        // from the device calendar.
                        if (extras.containsKey(GcmProperties.Event.pStatus)
                                && extras.getString(GcmProperties.Event.pStatus).equals(Event.EventStatus.CANCELED.getRawValue())) {
                            title = "Event cancelled";
                            //Remove cancelled events from the calendar
                            getCancelledEventsAndRemove(currentUser);
                        }
                    }

                    if (extras.containsKey(GcmProperties.Event.pEventId))
                        tag = extras.getString(GcmProperties.Event.pEventId);

                    if (extras.containsKey(GcmProperties.Event.pMessage))
                        msgBody = extras.getString(GcmProperties.Event.pMessage);

                    notificatinTypeKey = GcmProperties.TAG_NOTIFICATION_TYPE_EVENT;
                    final String msgType = type, msgTitle = title, body = msgBody, msgTag = tag, typeKey = notificatinTypeKey;
                    final boolean silent = isNotificationSilent;

                    StoreEvents.getInstance().reloadStore(this, new AsyncStoreCallDone<Pagination<Event>>() {
                        @Override
                        public void storeReloaded(ResultStatus resultStatus, Pagination<Event> list) {
                            // In the background and not silent, the notification is posted and the
                            // reloaded events are synced to the calendar; observers hear of the
                            // change only when the reload succeeded.
                            if (!MyLifecycleHandler.isApplicationInForeground() && !silent) {
                                extras.putString(typeKey, msgType);
                                createNotification(extras, msgTitle, body, msgTag);
                                new EventToCalendarLinker(GcmIntentService.this).syncEvents(StoreEvents.getInstance().getEvents(GcmIntentService.this).getData());
                            }

                            if (resultStatus.isOk())
                                notifyObservers(extras);
                        }
                    });
                } else if (type.equals(GcmTypes.MEMBERSHIP_ADDED.getRawValue())
                        || type.equals(GcmTypes.MEMBERSHIP_UPDATED.getRawValue())
                        || type.equals(GcmTypes.MEMBERSHIP_REMOVED.getRawValue())
                        || type.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue())) {

                    // Stays empty when the user object or its id is absent, so only
                    // isRequestUpdate can then trigger the user reload.
                    String userId = "";

                    //extract userid
                    if (extras.containsKey(GcmProperties.MemberShip.pUserObject)) {
                        JsonParser parser = new JsonParser();
                        // The user object arrives as a JSON string inside the bundle and must
                        // parse to a JSON object.
                        JsonObject jsonObject = parser.parse(extras.getString(GcmProperties.MemberShip.pUserObject)).getAsJsonObject();
                        if (jsonObject.has(GcmProperties.MemberShip.pUserId))
                            userId = jsonObject.get(GcmProperties.MemberShip.pUserId).getAsString();
                    }

                    // Removals and join request updates change pending and admin request lists, so
                    // those stores are reloaded and update checks reset.
                    final boolean isRequestUpdate = type.equals(GcmTypes.MEMBERSHIP_REMOVED.getRawValue()) || type.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue());
                    final String reqType = type;
                    final boolean silent = isNotificationSilent;

                    if (isRequestUpdate) {
                        StoreMyJoinGroupRequests.getInstance().reloadStore(this);
                        StoreAdminJoinGroupRequests.getInstance().loadStore(this);
                        UpdateCheck.resetAll(this);
                    }

                    // With no current user, nothing further is reloaded and no observer or
                    // notification follows.
                    if (currentUser != null) {
                        // The user store reloads only when the change concerns the current user or
                        // is a request update; groups, events, posts and conversations reload for
                        // any membership change.
                        if (currentUser.getId().equals(userId) || isRequestUpdate)
                            StoreUser.getInstance().reloadStore(this);

                        //render changes even if not update is for current user
                        StoreGroups.getInstance().reloadStore(this);

                        StoreEvents.getInstance().reloadStore(this);

                        StorePosts.getInstance().reloadStore(this);

                        StoreConversations.getInstance().reloadStore(this);

                        //render changes even if not update is for current user
                        StoreConnections.getInstance().reloadStore(this, new AsyncStoreCallDone<List<Connection>>() {
                            @Override
                            public void storeReloaded(ResultStatus resultStatus, List<Connection> storeData) {
                                // Only a successful connections reload leads on: in the foreground
                                // observers are told, and in the background only a non-silent join
                                // request update with a body posts a notification.
                                if (resultStatus.isOk()) {
                                    if (MyLifecycleHandler.isApplicationInForeground()) {
                                        notifyObservers(extras);
                                    } else if (!silent && reqType.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue())) {
                                        if (extras.containsKey(GcmProperties.JoinGroup.pBody)) {
                                            // The type string is the notification tag, so each
                                            // join request update replaces the previous one, e.g.
                                            // two updates leave one notification.
                                            String message = extras.getString(GcmProperties.JoinGroup.pBody);
                                            //Show membership updated
                                            createNotification(extras, "Membership update.", message, reqType);
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else if (type.equals(GcmTypes.GROUP_UPDATED.getRawValue())) {
                    // A group update only refreshes the groups store, with no observer or
                    // notification; a type no branch matches, such as EVENT_REGISTRATION_UPDATED,
                    // does nothing.
                    StoreGroups.getInstance().reloadStore(this);
                } else if (type.equals(GcmTypes.JOIN_GROUP_REQUEST_CREATED.getRawValue())) {
                    // These reloads are not awaited; observers or the notification are handled
                    // right away.
                    StoreAdminJoinSpecificGroupRequest.getInstance().loadStore(this);
                    StoreAdminJoinGroupRequests.getInstance().loadStore(this);
                    if (MyLifecycleHandler.isApplicationInForeground()) {
                        notifyObservers(extras);
                    } else if (!isNotificationSilent && extras.containsKey(GcmProperties.JoinGroup.pBody)) {
                        String message = extras.getString(GcmProperties.JoinGroup.pBody);
                        createNotification(extras, "Membership requested.", message, type);
                    }
                } else if (type.equals(GcmTypes.POST_CREATED.getRawValue())
                        || type.equals(GcmTypes.POST_UPDATED.getRawValue())
                        || type.equals(GcmTypes.POST_REACTION_CREATED.getRawValue())) {
                    StoreUser.getInstance().reloadStore(this);
                    StoreUnreadPostsCount.getInstance().reloadStore(this);

                    String postId = "";
                    // This local hides the title field and stays empty when neither a post nor a
                    // reaction extra is present.
                    String title = "";

                    if (extras.containsKey("post"))
                    {
                        String post = extras.getString("post");
                        if (post != null) {
                            // A post carries its id at the top level; for a reaction the id sits
                            // in its nested post object.
                            postId = new JsonParser().parse(post).getAsJsonObject().get("id").getAsString();
                        }
                        title = "New headline";
                    }
                    else if (extras.containsKey("reaction"))
                    {
                        String reaction = extras.getString("reaction");
                        if (reaction != null) {
                            postId = new JsonParser().parse(reaction).getAsJsonObject().get("post").getAsJsonObject().get("id").getAsString();
                        }

                        title = "Reaction added";
                    }

                    // A known post id fetches only that post; otherwise the whole posts store
                    // reloads.
                    if (postId != null && postId.length() > 0)
                        StorePosts.getInstance().getPost(this, postId);
                    else
                        StorePosts.getInstance().reloadStore(this);

                    // Only new posts notify, and only when the bundle carries both post and body;
                    // with the type as tag, the latest new-post notification replaces the previous
                    // one.
                    if (!isNotificationSilent && type.equals(GcmTypes.POST_CREATED.getRawValue()) && extras.containsKey("post")) {
                        String body = extras.getString("body");

                        if (body != null)
                            createNotification(extras, title, body, type);
                    }
                }
            }
        }
    }

    ///////////////////////////// custom methods //////////////////////////


    public void getCancelledEventsAndRemove(@NonNull final User currentUser)
    {
        // The DateHelper bounds, in seconds, limit the cancelled-event query; cancelled events
        // outside them stay in the calendar.
        int beginTimeInSeconds  = DateHelper.getToDayInSeconds();
        int endTimeInSeconds    = DateHelper.getNextYearInSeconds();

        new Events(this).getEventsForUser(currentUser, beginTimeInSeconds, endTimeInSeconds, Event.EventStatus.CANCELED)
                .setUseEtag(false)
                .setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        // On a failed request nothing is removed, and this code makes no retry.
                        if (status.isOk()) {
                            List<Event> cancelledEvents = EventWrapper.toObjects(returnedData);
                            new EventToCalendarLinker(GcmIntentService.this).removeCancelledEvents(cancelledEvents);
                        }
                    }
                })
                .execute();
    }

    public void notifyObservers(Bundle extras)
    {
        // Observers are reached only while the application object exists; otherwise the update is
        // only logged.
        if(getApplication() != null) {
            NotificationCenter notifyCenter = NotificationCenter.getInstance();
            notifyCenter.setChanged();
            notifyCenter.notifyObservers(extras);
            notifyCenter.clearChanged();
        }
        else
        {
            Log.e("Application was null", "Not active");
        }
    }

    public void createNotification(Bundle extras, String title, String msgBody, String tag)
    {
        // Tapping the notification opens Login with the message extras, including the type entry
        // the caller added.
        Intent notificationIntent = new Intent(this, Login.class);
        notificationIntent.putExtras(extras);
        //reuse an existing Login instance on top of the task instead of stacking a new one
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // PendingIntents with the same request code and an equal intent are reused. A time based
        // request code keeps them apart, and the extras are updated if one is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        //Build builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // The large icon cast expects ic_flier_logo to load as a BitmapDrawable; the group tag
        // plus setGroupSummary makes each notification the summary of its own group, and the
        // pattern waits 100 ms, vibrates 200 ms, then pauses 300 ms.
        mBuilder.setSmallIcon(R.drawable.ic_white_flier)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_flier_logo)).getBitmap())
                .setContentTitle(title)
                .setContentText(msgBody)
                .setStyle(new NotificationCompat.InboxStyle()
                        .addLine(msgBody)
                        .setBigContentTitle(title)
                        .setSummaryText("Flier"))
                .setGroup(tag)
                .setGroupSummary(true)
                .setVibrate(new long[]{100, 200, 300})
                .setContentIntent(contentIntent);

        Notification notifi = mBuilder.build();
        // Auto-cancel is added to the builder's flags, so a tap dismisses the
        // notification.
        notifi.flags |= Notification.FLAG_AUTO_CANCEL;

        if(getApplication() != null && getApplication().getPackageName() != null)
            notifi.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification);

        //Trigger
        mNotificationManager.notify(tag, defaultNotificationId, notifi);
    }
}
