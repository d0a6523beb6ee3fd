/*
 * Builds calendar requests for users and group events: reading registrations and events in a time
 * range, registering, editing registrations and their guests, creating and updating events, and
 * checking attendees in. Methods that return an AsyncRequestHolder use createSecure. The others
 * send at once with callSecure, and the guest methods always use tag 0.
 */
package io.flier.model.callers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.Attendee;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.AsyncRequest;

import java.util.List;

public class Events extends Caller {
    public Events(Context con) {
        super(con);
    }

    public Events(OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    /**
     * startTime and endTime go into the path as plain integers, start first, so 100 and 200 give a
     * path ending in /registrations/100/200.
     */
    public AsyncRequest.AsyncRequestHolder getRegistrationsForUser(@NonNull User user, int startTime, int endTime) {
        return AsyncRequest.createSecure(this, "/users/" + user.getId() + "/calendar/registrations/" + startTime + "/" + endTime, AsyncRequest.HTTPTYPE.GET, null);
    }

    public AsyncRequest.AsyncRequestHolder getEventsForUser(@NonNull User user, int startTime, int endTime, @NonNull Event.EventStatus status) {
        // The status filter is sent in the query string as the enum's raw value.
        return AsyncRequest.createSecure(this, "/users/" + user.getId() + "/calendar/groupEvents/" + startTime + "/" + endTime + "?status=" + status.getRawValue(), AsyncRequest.HTTPTYPE.GET, null);
    }

    public void registerToEvent(@NonNull Event event, @NonNull Registration.RegistrationStatus status, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("status", status.getRawValue());
        // The registration is posted under the event's group and id, and the body holds only the
        // status raw value.
        AsyncRequest.callSecure(this, "/groups/" + event.getGroupId() + "/calendar/events/" + event.getId() + "/registrations", AsyncRequest.HTTPTYPE.POST, jOb, tag);
    }

    public void updateRegistrations(@NonNull User user, @NonNull Registration registration, int tag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("status", registration.getStatus().getRawValue());
        // Only the registration's status is patched.
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/calendar/registrations/" + registration.getId(), AsyncRequest.HTTPTYPE.PATCH, jOb, tag);
    }

    /**
     * Name, email and worksFor are read from attendee, so attendee must be non-null even though it
     * carries no annotation.
     */
    public void addGuestToRegistration(@NonNull User user, @NonNull Registration registration, Attendee attendee) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("name", attendee.getName());
        jOb.addProperty("email", attendee.getEmail());
        jOb.addProperty("worksFor", attendee.getWorksFor());

        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/calendar/registrations/" + registration.getId() + "/guests", AsyncRequest.HTTPTYPE.POST, jOb, 0);
    }

    public void editGuestOnRegistration(@NonNull User user, @NonNull Registration registration, Attendee attendee) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("name", attendee.getName());
        jOb.addProperty("email", attendee.getEmail());
        jOb.addProperty("worksFor", attendee.getWorksFor());

        // The guest is addressed by attendee's id, and the PUT body replaces all three fields.
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/calendar/registrations/" + registration.getId() + "/guests/" + attendee.getId(), AsyncRequest.HTTPTYPE.PUT, jOb, 0);
    }

    public void removeGuest(@NonNull User user, @NonNull Registration registration, Attendee attendee) {
        // The DELETE carries no body.
        AsyncRequest.callSecure(this, "/users/" + user.getId() + "/calendar/registrations/" + registration.getId() + "/guests/" + attendee.getId(), AsyncRequest.HTTPTYPE.DELETE, null, 0);
    }

    public AsyncRequest.AsyncRequestHolder getRegistrationsForEvent(Event event) {
        // Uses the createSecure overload that takes no body argument.
        return AsyncRequest.createSecure(this, "/groups/" + event.getGroupId() + "/calendar/events/" + event.getId() + "/registrations", AsyncRequest.HTTPTYPE.GET);
    }

    public AsyncRequest.AsyncRequestHolder createEvent(Event event) {

        // The whole event is serialized by GsonHelper, and two fields are then adjusted below.
        JsonObject jsonObject = GsonHelper.toJsonObject(event, Event.class);

        if (event.getRsvpDate() == null) {
            // Gson stores a null value as JsonNull, so a missing RSVP date is sent as an explicit
            // rsvpDate null.
            jsonObject.add("rsvpDate", null);
        }

        // files is replaced by an array holding only the first file's id, so files f1 and f2 give
        // ["f1"]. With no files, the serialized value is left as GsonHelper produced it.
        if(event.getFiles()!=null && event.getFiles().size()>0) {
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(event.getFiles().get(0).getId());
            jsonObject.add("files", jsonArray);
        }



        return AsyncRequest.createSecure(this, "/groups/" + event.getGroupId() + "/calendar/events", AsyncRequest.HTTPTYPE.POST, jsonObject);
    }

    public AsyncRequest.AsyncRequestHolder updateEvent(Event event) {

        // Follows the same body rules as createEvent, but the event is addressed by its id and
        // sent with PATCH.
        JsonObject jsonObject = GsonHelper.toJsonObject(event, Event.class);

        if (event.getRsvpDate() == null) {
            jsonObject.add("rsvpDate", null);
        }

        if(event.getFiles()!=null && event.getFiles().size()>0) {
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(event.getFiles().get(0).getId());
            jsonObject.add("files", jsonArray);
        }


        return AsyncRequest.createSecure(this, "/groups/" + event.getGroupId() + "/calendar/events/" + event.getId(), AsyncRequest.HTTPTYPE.PATCH, jsonObject);
    }

    public AsyncRequest.AsyncRequestHolder checkInAttendeesForEvent(Event event, List<Registration> selectedRegistrations) {

        JsonArray jsonArray = new JsonArray();

        // Each selected registration becomes one attendee identified by its registrant id, not its
        // registration id. guest true is added only for guests, so the flag is absent for everyone
        // else. An empty list sends an empty attendees array.
        for (Registration registration : selectedRegistrations) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("id", registration.getRegistrantId());
            if (registration.isGuest()) {
                jsonObject.addProperty("guest", true);
            }

            jsonArray.add(jsonObject);
        }

        JsonObject values = new JsonObject();
        values.add("attendees", jsonArray);

        return AsyncRequest.createSecure(this, "/groups/" + event.getGroupId() + "/calendar/events/" + event.getId() + "/registrations/checkin", AsyncRequest.HTTPTYPE.POST, values);
    }
}
