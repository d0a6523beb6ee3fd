// Stand-in for Google Play services' GoogleApiClient (play-services-base).
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client for the APIs added through its Builder. The stand-in APIs work on the device without
 * a connection, so the client holds nothing.
 */
public class GoogleApiClient
{
    public static final class Builder
    {
        public Builder(Context context)
        {
        }

        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient();
        }
    }
}
