/*
 * Sends group invites by email as two chained requests. The first POST creates invites for the
 * contacts that have an email, and an inner callback handles its reply by collecting the created
 * ids and posting them to the invite-message endpoint. The caller's own callback gets either the
 * failed first reply or, once the shared callback slot is switched back, the reply to the second
 * request.
 */
package io.flier.model.callers;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.domains.InviteABContact;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.external.AsyncRequest;

import java.util.List;

public class Bulks extends Caller {
    public Bulks(Context con) {
        super(con);
    }

    public void inviteToGroupByEmails(List<InviteABContact> contacts, String forGroup, final OnAsyncRequestDone callback) {
        JsonArray jsonArray = new JsonArray();
        // Contacts whose email is null or empty are skipped. If none are left, the request still
        // goes out with an empty invites array.
        for (InviteABContact contact : contacts) {
            if (contact.getEmail() != null && !contact.getEmail().isEmpty()) {
                JsonObject values = new JsonObject();
                values.addProperty("name", contact.getName());
                values.addProperty("email", contact.getEmail());
        
                JsonObject recipient = new JsonObject();
                recipient.add("recipient", values);
                jsonArray.add(recipient);
            }
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("invites", jsonArray);

        // The inner handler goes into the callback slot before the first request is sent, so the
        // first reply reaches it and not the caller's callback.
        this.setCallback(new OnAsyncRequestDone() {
            /**
             * @param returnedData The raw body that's returned from the service.
             * @param status The status returned from the service.
             * @param tag The id that was specified when this api call was made.
             */
            @Override
            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int tag) {
                if (status.isOk()) {
                    // Expects the body to be an object holding a success array in which each item
                    // carries an id.
                    JsonArray success = new JsonParser().parse(returnedData).getAsJsonObject().get("success").getAsJsonArray();

                    JsonArray ids = new JsonArray();
                    for (JsonElement job : success) {
                        ids.add(job.getAsJsonObject().get("id"));
                    }

                    JsonObject idsAsObj = new JsonObject();
                    idsAsObj.add("ids", ids);

                    /*
                     * Call success so lets send out invite messages to these newly invited guests.
                     * */
                    setCallback(callback);
                    // The caller's callback was put back in the slot just before this second
                    // request, so the message reply reaches it. Any other request started on this
                    // object in the meantime would take over that same slot.
                    AsyncRequest.callSecure(Bulks.this, "bulk/messages/emails/invite/", AsyncRequest.HTTPTYPE.POST, idsAsObj, 0);
                } else {
                    callback.AsyncRequestDone(returnedData, status, tag);
                }
            }
        });

        AsyncRequest.callSecure(this, "/bulk/groups/" + forGroup + "/invites", AsyncRequest.HTTPTYPE.POST, jsonObject, 0);
    }
}
