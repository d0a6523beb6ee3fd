/*
 * Holds a share recipient's contact data as Gson reads and writes it, and the object travels as a
 * Serializable. The has-methods report whether the email, mobile number or note has non-empty
 * text, so callers can decide which of these to show or send.
 */
package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Phones;

import java.io.Serializable;

/**
 * The person a flier was shared with: contact data and a note. userId is set when the receiver
 * is a Flier user.
 */
public class Receiver implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("jobTitle")
    private String jobTitle;

    @Expose
    @SerializedName("worksFor")
    private String worksFor;

    @Expose
    @SerializedName("note")
    private String note;

    /**
     * Starts non-null, since a new receiver's mobile number is set through getPhones().
     */
    @Expose
    @SerializedName("phones")
    private Phones phones = new Phones();

    public Receiver() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * There is no getter for this field, so the value leaves the object only through Gson
     * serialization of the exposed field.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getWorksFor() {
        return worksFor;
    }

    public void setWorksFor(String worksFor) {
        this.worksFor = worksFor;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Phones getPhones() {
        return phones;
    }

    /**
     * A null email and an empty string both count as absent.
     */
    public boolean hasEmail() {
        return email != null && email.length() > 0;
    }

    public boolean hasMobile() {
        // The null check covers phones but not its mobile value, so getMobile() must return a
        // non-null string whenever phones is set.
        return phones != null && phones.getMobile().length() > 0;
    }

    public boolean hasNote() {
        // As with the email, a null note and an empty note both return false.
        return note != null && note.length() > 0;
    }
}
