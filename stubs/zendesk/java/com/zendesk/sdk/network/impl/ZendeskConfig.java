// Stand-in for the Zendesk SDK's ZendeskConfig: the support account and the current identity.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

/**
 * Holds the support account's URL, set by init, and the identity feedback is sent as.
 */
public enum ZendeskConfig
{
    INSTANCE;

    private String zendeskUrl;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId)
    {
        this.zendeskUrl = zendeskUrl;
    }

    public String getZendeskUrl()
    {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity)
    {
        this.identity = identity;
    }

    public Identity getIdentity()
    {
        return identity;
    }
}
