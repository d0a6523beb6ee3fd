/*
 * Keeps the registrations of one selected event, split into coming, declined and no-reply lists,
 * in a single shared instance. A caller sets the event with setSelectedEvent and then calls
 * reloadStore, which fetches the registrations with an ETag; handleReturn parses the reply, sorts
 * each registration into a list by status, adds each guest as an extra registration, and adds
 * every group connection without a registration as an undecided one. The per-status getters filter
 * out deactivated entries, while getAll serves a merged, sorted cache that is rebuilt when the
 * lists change. checkInRegistrations sends a check-in and feeds its reply through the same
 * handleReturn path.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Events;
import io.flier.model.domains.Attendee;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.ApiResponseStatus;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Store for the registrations of an event
 */
public class StoreEventRegistrations extends AbstractStore<List<Registration>> {

    /**
     * Created eagerly, so every caller shares the same lists and selected event.
     */
    private static StoreEventRegistrations ourInstance = new StoreEventRegistrations();

    public static StoreEventRegistrations getInstance() {
        return ourInstance;
    }

    private StoreEventRegistrations() {
    }

    /**
     * Filled only by handleReturn, and already sorted with RegistrationComparator; this list also
     * holds guest and connection placeholders.
     */
    private List<Registration> coming = new ArrayList<>();
    private List<Registration> declined = new ArrayList<>();
    private List<Registration> noReply = new ArrayList<>();
    /**
     * A cached merge of the three lists, rebuilt by getAll; unlike the per-status getters, it
     * keeps deactivated registrations.
     */
    private List<Registration> all = new ArrayList<>();
    /**
     * Set by handleReturn so that getAll rebuilds even when the total size is unchanged, for
     * example when one person moves from declined to coming and the sizes still sum to the same
     * count.
     */
    boolean allChanged = false;


    /**
     * Returns a fresh filtered list, so callers can change it without touching the store.
     */
    public List<Registration> getComing() {
        return onlyActive(coming);
    }

    public List<Registration> getDeclined() {
        return onlyActive(declined);
    }

    public List<Registration> getNoReply() {
        return onlyActive(noReply);
    }

    public List<Registration> getAll() {
        // Example: with 3 coming, 1 declined and 2 no-reply, a cache of 6 is reused unless
        // allChanged is set; after setSelectedEvent empties the cache, 0 differs from 6 and the
        // cache is rebuilt.
        if ((coming.size() + declined.size() + noReply.size()) != all.size() || allChanged) {
            allChanged = false;
            all.clear();
            all.addAll(coming);
            all.addAll(declined);
            all.addAll(noReply);
        }
        // Sorts on every call, even on a cache hit, and returns the internal list itself rather
        // than a copy.
        Collections.sort(all, new Registration.RegistrationComparator());
        return all;
    }


    /**
     * Keeps the input order and always builds a new list; an empty input gives an empty list.
     */
    public List<Registration> onlyActive(List<Registration> data) {
        List<Registration> activeRegistrations = new ArrayList<>();
        for(Registration reg : data) {
            if (!reg.isDeactivated()) {
                activeRegistrations.add(reg);
            }
        }
        return activeRegistrations;
    }


    /**
     * The current visible event
     */
    @Nullable
    private Event selectedEvent;


    @Nullable
    public Event getSelectedEvent() {
        return selectedEvent;
    }


    /**
     * Only the merged cache is emptied here; the three lists keep the previous event's data until
     * the next reload replaces them.
     */
    public StoreEventRegistrations setSelectedEvent(@Nullable Event selectedEvent) {
        all.clear();
        this.selectedEvent = selectedEvent;
        return this;
    }

    @Override
    public void loadStore(@Nullable Context context) {
        // ignore
    }

    @Override
    public void reloadStore(@Nullable Context context) {
        reloadStore(context, null);
    }

    @Override
    public void reloadStore(@Nullable Context context, @Nullable final AsyncStoreCallDone<List<Registration>> callDone) {
        // Without a context or a selected event no request is made and callDone is not called.
        if (context != null && selectedEvent != null) {
            new Events(context).getRegistrationsForEvent(selectedEvent).setUseEtag(true).
                    setCallback(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            // The lists are refreshed and listeners are notified before callDone
                            // runs; on success only the coming list is handed back.
                            handleReturn(returnedData, status, returnTag);
                            if (status.isOk()) {
                                finish(callDone, ResultStatus.SUCCESS, coming);
                            } else {
                                finish(callDone, ResultStatus.FAILURE, null);
                                notifyAboutError("Couldn't load registrations.", "Please check your connection.");
                            }
                        }
                    }).
                    execute();
        }
    }


    private void handleReturn(String returnedData, ApiResponseStatus status, int returnTag) {
        // On a not-modified (ETag) or failed response the lists stay as they are, but fireChanged
        // below still runs. This path is skipped when no event is selected.
        if (status.isOk() && !status.isNotModified() && selectedEvent != null) {
            allChanged = true;
            coming.clear();
            declined.clear();
            noReply.clear();
            // Parses the array under the "registrations" key of the reply.
            List<Registration> allRegistrations = new JSONToObjects<Registration>().toListOfObjects(returnedData, "registrations", Registration[].class);
            // Collects the connections in the event's group, keyed by id; each registrant is
            // removed below, so the entries left over are members who have not answered.
            HashMap<String, Connection> availableConnections = new HashMap<>();
            for (Connection con : StoreConnections.getInstance().getConnections()) {
                if (con.isMemberOfGroup(selectedEvent.getGroupId())) {
                    availableConnections.put(con.getId(), con);
                }
            }

            for (Registration registration : allRegistrations) {
                // Sort into coming, declined and no reply
                if (registration.getStatus() == Registration.RegistrationStatus.ATTENDING || registration.getVerifiedStatus() == Registration.RegistrationStatus.ATTENDING) {
                    coming.add(registration);
                } else if (registration.getStatus() == Registration.RegistrationStatus.NOT_ATTENDING) {
                    declined.add(registration);
                } else {
                    noReply.add(registration);
                }
                // Ids that are not in the map are simply ignored by HashMap.remove.
                availableConnections.remove(registration.getRegistrantId());

                // Add guests as fake registrations
                for (Attendee attendee : registration.getGuests()) {
                    // Each guest becomes a registration flagged as a guest, carrying the
                    // attendee's id, name and statuses plus the selected event's id.
                    Registration fakeRegistration = new Registration();
                    fakeRegistration.setRegistrantId(attendee.getId());
                    fakeRegistration.setRegistrantName(attendee.getName());
                    fakeRegistration.setVerifiedStatus(attendee.getVerifiedStatus());
                    fakeRegistration.setStatus(attendee.getStatus());
                    fakeRegistration.setGuest(true);
                    fakeRegistration.setEventId(selectedEvent.getId());

                    if (fakeRegistration.getStatus() == Registration.RegistrationStatus.ATTENDING || registration.getVerifiedStatus() == Registration.RegistrationStatus.ATTENDING) {
                        coming.add(fakeRegistration);
                    } else if (fakeRegistration.getStatus() == Registration.RegistrationStatus.NOT_ATTENDING) {
                        declined.add(fakeRegistration);
                    } else {
                        noReply.add(fakeRegistration);
                    }
                }

            }
            // Display all connections without registration as noReply
            for (Connection value : availableConnections.values()) {
                // Placeholders are UNDECIDED in both statuses, are not flagged as guests, and
                // always land in noReply.
                Registration fakeRegistration = new Registration();
                fakeRegistration.setStatus(Registration.RegistrationStatus.UNDECIDED);
                fakeRegistration.setVerifiedStatus(Registration.RegistrationStatus.UNDECIDED);
                fakeRegistration.setRegistrantId(value.getId());
                fakeRegistration.setRegistrantName(value.getName());
                fakeRegistration.setEventId(selectedEvent.getId());
                noReply.add(fakeRegistration);
            }

            // Sort now everything
            Comparator<Registration> comparator = new Registration.RegistrationComparator();
            Collections.sort(coming, comparator);
            Collections.sort(declined, comparator);
            Collections.sort(noReply, comparator);

        }


        // Runs on every reply, including failures and not-modified replies.
        fireChanged();

    }


    @Override
    public void persist(@Nullable Context context) {
        //ignore
    }

    @Override
    public void clear(@Nullable Context context) {
        // After this, reloadStore does nothing until an event is selected again.
        coming.clear();
        declined.clear();
        noReply.clear();
        selectedEvent = null;
    }

    @Override
    public String getStoreId() {
        return StoreEventRegistrations.class.getName();
    }


    /**
     * The request uses the event passed in, but handleReturn splits the reply using the store's
     * own selected event and replaces the lists from its "registrations" key; on success the
     * caller gets getAll().
     */
    public void checkInRegistrations(Context context, Event selectedEvent, List<Registration> selectedRegistration, final AsyncStoreCallDone<List<Registration>> callDone) {
        if (Connected.isNetworkConnected(context)) {
            new Events(context).checkInAttendeesForEvent(selectedEvent, selectedRegistration).setCallback(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    handleReturn(returnedData, status, returnTag);
                    if (status.isOk()) {
                        finish(callDone, ResultStatus.SUCCESS, getAll());
                    } else {
                        finish(callDone, ResultStatus.FAILURE.setStatusMsg("Check in failed.\nPlease check your connection."), null);
                    }
                }
            }).execute();

        } else {
            // When offline, the call fails at once with the network flag and no request is sent.
            finish(callDone, ResultStatus.FAILURE.setNetworkIssue(), null);
        }

    }
}
