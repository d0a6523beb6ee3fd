/*
 * Fetches group-code join requests with a GET to "/groupcodes", tag 0, and this caller as owner.
 */
package io.flier.model.callers;

import android.content.Context;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.external.AsyncRequest;

public class GroupCodes extends Caller {

    public GroupCodes(OnAsyncRequestDone caller, Context con) {
        super(caller, con);
    }

    public void getPendingJoinGroupRequestsAsAdmin() {
        AsyncRequest.callSecure(this, "/groupcodes", AsyncRequest.HTTPTYPE.GET, null, 0);
    }

}
