// Stand-in for Google Play services' Places (play-services-places): the Places APIs.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * The Places APIs a GoogleApiClient can be built with.
 */
public final class Places
{
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();

    private Places()
    {
    }
}
