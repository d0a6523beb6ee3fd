/*
 * Marks an API result as SUCCESS or FAILURE and carries its HTTP code and message. Each enum
 * constant is a single shared instance, so setting a code or message changes it for every holder.
 */
package io.flier.model.external;

import android.text.TextUtils;

public enum ApiResponseStatus
{
    FAILURE, SUCCESS;

    private String StatusMsg = "NotSet";
    private int StatusCode = 0;

    public String getStatusMsg()
    {
        return StatusMsg;
    }

    public void setStatusMsg(final String statusMsg)
    {
        if (!TextUtils.isEmpty(statusMsg))
            StatusMsg = statusMsg;
    }

    public int getStatusCode()
    {
        return StatusCode;
    }

    public void setStatusCode(final int statusCode)
    {
        StatusCode = statusCode;
    }

    public boolean isOk()
    {
        // For example, SUCCESS with 304 is ok, while FAILURE is never ok, whatever its code.
        return (StatusCode < 400 && this.equals(ApiResponseStatus.SUCCESS));
    }

    public boolean isNotModified()
    {
        return (StatusCode == 304 && this.equals(ApiResponseStatus.SUCCESS));
    }
}
