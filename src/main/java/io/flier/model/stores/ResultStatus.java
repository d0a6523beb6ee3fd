/*
 * Success or failure of a store reload, with an optional message. The message lives on the shared
 * enum constant, so it remains until replaced; empty or null text is ignored.
 */
package io.flier.model.stores;

import android.text.TextUtils;

public enum ResultStatus {

    FAILURE,
    SUCCESS;

    private String statusMsg = "";

    public String getStatusMsg() {
        return statusMsg;
    }

    public ResultStatus setStatusMsg(String statusMsg) {
        if (!TextUtils.isEmpty(statusMsg)){
            this.statusMsg = statusMsg;
        }
        return this;
    }

    public ResultStatus setNetworkIssue(){
        return setStatusMsg("No network connection.");
    }

    public boolean isOk(){
        return this.equals(SUCCESS);
    }
}
