/*
 * Registers a device token under the device's model name and fetches the app versions from the
 * server.
 */
package io.flier.model.callers;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;

import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.external.AsyncRequest;

public class Devices extends Caller {
    /**
     * Build.MODEL is read once per instance and sent as the device name, and the platform is
     * always sent as google.
     */
    private String deviceName = Build.MODEL;

    public Devices(OnAsyncRequestDone callback, Context con) {
        super(callback, con);
    }

    public void addNewDevice(String deviceToken, int notifyTag) {
        JsonObject jOb = new JsonObject();
        jOb.addProperty("name", deviceName);
        jOb.addProperty("token", deviceToken);
        jOb.addProperty("platform", "google");

        AsyncRequest.callSecure(this, "/devices", AsyncRequest.HTTPTYPE.POST, jOb, notifyTag);
    }

    public void getMinimumAppVersion(int tag){
        AsyncRequest.callSecure(this, "/devices/appVersions", AsyncRequest.HTTPTYPE.GET, null, tag);
    }
}
