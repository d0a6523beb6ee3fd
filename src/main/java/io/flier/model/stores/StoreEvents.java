/*
 * Holds a paginated list of the events the user is involved in, shared through one instance and
 * backed by a disk copy and the server. loadStore reads the disk copy once, then either reloads or
 * just notifies, depending on UpdateCheck. reloadStore chains two requests over a time window:
 * first it gets the user's registrations into a map, then it gets the events, attaches each
 * event's registration, sorts, persists and updates the invite badge. Creating or updating an
 * event merges the server's copy through addOrUpdateEventInStore, and the pagination callbacks
 * notify listeners when further pages arrive.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.PaginationCallback;
import io.flier.model.callers.Events;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.BadgeUpdater;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.wrapper.Pagination;
import io.flier.wrapper.RegistrationWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All Events where the user is involved
 */
public class StoreEvents extends AbstractStore<Pagination<Event>> implements PaginationCallback {

    private static StoreEvents ourInstance = new StoreEvents();

    public static StoreEvents getInstance() {
        return ourInstance;
    }

    /**
     * Registers for pagination callbacks; the end of the time window is fixed here at four years
     * ahead, in seconds, and is not moved afterwards.
     */
    private StoreEvents() {
        events.setCallback(this);
        endTime = DateHelper.addYearsToCurrentInSeconds(4);
    }

    /**
     * The single list handed to callers; its data is replaced in place, so references held
     * elsewhere stay current.
     */
    private Pagination<Event> events = new Pagination<>("events");

    /**
     * Guards the one-time disk read; a successful reload also sets it, so a later disk read cannot
     * overwrite fresh server data.
     */
    private boolean wasLoaded = false;
    private int endTime = 0;

    /**
     * Registrations keyed by event id; this stays null until the first reply, and while it is null
     * the registrations request is sent without an ETag.
     */
    private Map<String, Registration> registrations;


    /**
     * Loads the disk copy first if that has not happened yet; the no-argument overload returns the
     * list as it is.
     */
    public Pagination<Event> getEvents(@Nullable Context context) {
        initLocal(context);
        return events;
    }

    public Pagination<Event> getEvents() {
        return events;
    }


    /**
     * Returns true when this call performed the disk read, even if nothing was stored; otherwise
     * returns false.
     */
    boolean initLocal(@Nullable Context context) {
        boolean changed = true;
        if (context != null && !wasLoaded) {
            Pagination<Event> localEvents = LocalOperations.getPaginationForLocation(context, LocalOperations.DiskLocation.EVENTS);
            if (localEvents != null) {
                events.getData().clear();
                events.getData().addAll(localEvents.getData());
                events.setMeta(localEvents.getMeta());
                BadgeUpdater.countEventInvites(context, events);
            }
            wasLoaded = true;
        } else {
            changed = false;
        }
        return changed;
    }


    @Override
    public void loadStore(@Nullable Context context) {
        if (context != null) {
            // Listeners see disk data first, then either the server reload or a plain
            // notification.
            boolean changed = initLocal(context);
            if (changed) {
                fireChanged();
            }
            if (UpdateCheck.isTimeToUpdate(UpdateCheck.UpdateCheckArea.KEY_EVENTS_UPDATE, context)) {
                reloadStore(context);
            } else {
                fireChanged();
            }
        }
    }

    @Override
    public void reloadStore(@Nullable Context context) {
        reloadStore(context, null);
    }

    @Override
    public void reloadStore(@Nullable final Context context, @Nullable final AsyncStoreCallDone<Pagination<Event>> callDone) {
        if (context != null) {
            if (Connected.isNetworkConnected(context)) {
                final User user = StoreUser.getInstance().getUser(context);
                // The window starts at the beginning of the current day.
                final int startTime = DateHelper.getStartOfTheDay();
                // Marked as updated before the request; each failure path resets it so that the
                // next loadStore tries again.
                UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_EVENTS_UPDATE, context);
                new Events(context).getRegistrationsForUser(user, startTime, endTime).setUseEtag(registrations!=null).setCallback(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(@NonNull String returnedData, @NonNull final ApiResponseStatus regStatus, int returnTag) {
                        if (regStatus.isOk()) {
                            // A not-modified reply keeps the previous map.
                            if (!regStatus.isNotModified()) {
                                List<Registration> registrations = RegistrationWrapper.toObjects(returnedData);
                                StoreEvents.this.registrations = RegistrationWrapper.convertToMap(registrations);
                            }
                            // All fine get the events
                            new Events(context).getEventsForUser(user, startTime, endTime, Event.EventStatus.OK).setUseEtag(true).setCallback(new OnAsyncRequestDone() {
                                @Override
                                public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                                    if (status.isOk()) {
                                        // Keeps the lookups below from failing; an event without a
                                        // registration gets null.
                                        if (registrations == null) {
                                            registrations = new HashMap<>();
                                        }
                                        // Three cases: if the events changed, they are replaced
                                        // and the registrations attached; if only the
                                        // registrations changed, they are attached to the existing
                                        // events; if both are unchanged, nothing is attached.
                                        if (!status.isNotModified()) {
                                            events.setJsonStrAsData(returnedData, true, Event[].class);
                                            for (Event event : events) {
                                                event.setRegistration(registrations.get(event.getId()));
                                            }
                                        } else if (!regStatus.isNotModified()) {
                                            for (Event event : events) {
                                                event.setRegistration(registrations.get(event.getId()));
                                            }
                                        }

                                        // Sorting, persisting and the badge count run on every OK
                                        // reply, including not-modified ones.
                                        Collections.sort(events.getData(), new Event.EventComparator());
                                        fireChanged();
                                        wasLoaded = true;
                                        BadgeUpdater.countEventInvites(context, events);
                                        persist(context);
                                        finish(callDone, ResultStatus.SUCCESS, events);
                                    } else {
                                        UpdateCheck.reset(UpdateCheck.UpdateCheckArea.KEY_EVENTS_UPDATE, context);
                                        finish(callDone, ResultStatus.FAILURE, null);
                                    }
                                }
                            }).execute();
                        } else {
                            // A failed registrations request ends the chain before any events
                            // request is made.
                            UpdateCheck.reset(UpdateCheck.UpdateCheckArea.KEY_EVENTS_UPDATE, context);
                            finish(callDone, ResultStatus.FAILURE, null);
                        }
                    }
                }).execute();
            } else {
                // When offline, the user is notified and the caller gets a failure.
                notifyAboutConnectionError();
                finish(callDone, ResultStatus.FAILURE, null);
            }
        }
    }

    @Override
    public void persist(@Nullable Context context) {
        if (context != null) {
            // Writes the whole pagination, data and meta, to the events disk location.
            LocalOperations.storePagination(context, LocalOperations.DiskLocation.EVENTS, events);
        }
    }

    @Override
    public void clear(@Nullable Context context) {
        // The emptied list is also written to disk when a context is given.
        events.clear();
        persist(context);
    }

    @Override
    public String getStoreId() {
        return StoreEvents.class.getName();
    }


    /**
     * Matches by id with a linear scan; a match is replaced at the same index, otherwise the event
     * is appended, and both paths persist and then notify.
     */
    public void addOrUpdateEventInStore(@NonNull Event event, @Nullable Context context) {
        // Look if the event is already in the store
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId().equals(event.getId())) {
                events.getData().set(i, event);
                persist(context);
                fireChanged();
                return;
            }
        }
        events.add(event);
        persist(context);
        fireChanged();
    }


    @Nullable
    public Event getEventById(String eventId) {
        Event event = null;
        for (Event temp : events) {
            if (temp.getId().equals(eventId)) {
                event = temp;
                break;
            }
        }
        return event;
    }

    /**
     * A null context is treated the same as being offline; on success the server's copy of the
     * event is stored and returned.
     */
    public void createEvent(final Context context, Event tmpEvent, final AsyncStoreCallDone<Event> callDone) {
        if (context != null && Connected.isNetworkConnected(context)) {
            new Events(context).createEvent(tmpEvent).setCallback(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        // All fine
                        Event event = GsonHelper.get().fromJson(returnedData, Event.class);
                        StoreEvents.this.addOrUpdateEventInStore(event, context);
                        finish(callDone, ResultStatus.SUCCESS, event);
                    } else {
                        finish(callDone, ResultStatus.FAILURE.setStatusMsg("Couldn't create your new event\nPlease check your connection."), null);
                    }
                }
            }).execute();
        } else {
            finish(callDone, ResultStatus.FAILURE.setNetworkIssue(), null);
        }
    }

    /**
     * Same flow as createEvent, storing the server's copy of the updated event.
     */
    public void updateEvent(final Context context, Event tmpEvent, final AsyncStoreCallDone<Event> callDone) {
        if (Connected.isNetworkConnected(context)) {
            new Events(context).updateEvent(tmpEvent).setCallback(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        // All fine
                        Event event = GsonHelper.get().fromJson(returnedData, Event.class);
                        StoreEvents.this.addOrUpdateEventInStore(event, context);
                        finish(callDone, ResultStatus.SUCCESS, event);
                    } else {
                        finish(callDone, ResultStatus.FAILURE.setStatusMsg("Couldn't update the event\nPlease check your connection."), null);
                    }
                }
            }).execute();

        } else {
            finish(callDone, ResultStatus.FAILURE.setNetworkIssue(), null);
        }
    }


    /**
     * A newly loaded page only needs a notification, because Pagination already holds the data.
     */
    @Override
    public void didLoadNext() {
        fireChanged();
    }

    @Override
    public void didLoadPrevious() {
        // Ignore
    }

    /**
     * Reports a failed page load to the user.
     */
    @Override
    public void unableToLoad() {
        notifyAboutError("Couldn't load additional events.", "Please check your connection");
    }
}
