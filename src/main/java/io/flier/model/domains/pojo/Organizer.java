/*
 * Holds an organizer's name, filled by Gson from the JSON key "name"; nothing else is stored or
 * set.
 */
package io.flier.model.domains.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The organizer of an event.
 */
public class Organizer implements Serializable
{
    @SerializedName("name")
    @Expose
    private String name;

    public String getName()
    {
        return name;
    }
}
