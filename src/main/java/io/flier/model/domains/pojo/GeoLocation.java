/*
 * Stores a latitude and longitude pair that Gson maps from JSON keys of the same names and that
 * travels as a Serializable.
 */
package io.flier.model.domains.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coordinates of an event's place.
 */
public class GeoLocation implements Serializable
{
    /**
     * If the key is missing, the primitive stays at 0.0, which cannot be told apart from a real
     * zero coordinate.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;

    public GeoLocation()
    {
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(final double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(final double longitude)
    {
        this.longitude = longitude;
    }
}
