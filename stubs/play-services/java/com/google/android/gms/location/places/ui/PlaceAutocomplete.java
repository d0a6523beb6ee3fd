// Stand-in for Google Play services' PlaceAutocomplete (play-services-places): picks a place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Opens PlaceAutocompleteActivity, which looks addresses up with the device's Geocoder and
 * returns the picked one. The place, or the error, travels back in the result intent's extras.
 */
public final class PlaceAutocomplete
{
    public static final int MODE_OVERLAY = 2;

    /** Result code when the lookup failed; getStatus tells why. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.address";
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.latitude";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.longitude";
    static final String EXTRA_STATUS = "com.google.android.gms.location.places.ui.status";

    private PlaceAutocomplete()
    {
    }

    public static Place getPlace(Context context, Intent intent)
    {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent intent)
    {
        return new Status(intent.getStringExtra(EXTRA_STATUS));
    }

    public static class IntentBuilder
    {
        /**
         * The picker has one look, the one listed in the manifest, whatever the mode.
         */
        public IntentBuilder(int mode)
        {
        }

        /**
         * Throws GooglePlayServicesNotAvailableException when the app's manifest does not list
         * PlaceAutocompleteActivity.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException
        {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (intent.resolveActivity(activity.getPackageManager()) == null)
            {
                throw new GooglePlayServicesNotAvailableException("PlaceAutocompleteActivity is not in the manifest");
            }
            return intent;
        }
    }
}
