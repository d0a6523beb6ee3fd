/*
 * Holds one attendee's identity fields and two registration states for Gson, under the serialized
 * names shown, and for Java serialization. Both states are stored as raw strings. The setters take
 * a RegistrationStatus and store its raw value, and the getters turn the string back into the
 * enum.
 */
package io.flier.model.domains;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.pojo.Registration;

import java.io.Serializable;

public class Attendee implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("worksFor")
    private String worksFor;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * status starts as UNDECIDED's raw value, so an attendee built in code, or parsed from JSON
     * that has no "status" key, reads back as UNDECIDED.
     */
    @Expose
    @SerializedName("status")
    private String status = Registration.RegistrationStatus.UNDECIDED.getRawValue();
    /**
     * verifiedStatus is kept apart from status, with the same default and the same string-to-enum
     * mapping.
     */
    @Expose
    @SerializedName("verifiedStatus")
    private String verifiedStatus = Registration.RegistrationStatus.UNDECIDED.getRawValue();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }

    public String getWorksFor() {
        return worksFor;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorksFor(String worksFor) {
        this.worksFor = worksFor;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @NonNull
    public Registration.RegistrationStatus getStatus() {
        // Null, or any string other than the ATTENDING or NOT_ATTENDING raw values, maps to
        // UNDECIDED, so this getter never returns null. For example, a stored null yields
        // UNDECIDED.
        return status == null ? Registration.RegistrationStatus.UNDECIDED
                : status.equals(Registration.RegistrationStatus.ATTENDING.getRawValue()) ? Registration.RegistrationStatus.ATTENDING
                : status.equals(Registration.RegistrationStatus.NOT_ATTENDING.getRawValue()) ? Registration.RegistrationStatus.NOT_ATTENDING
                : Registration.RegistrationStatus.UNDECIDED;
    }

    public void setStatus(@NonNull Registration.RegistrationStatus status) {
        this.status = status.getRawValue();
    }

    @NonNull
    public Registration.RegistrationStatus getVerifiedStatus() {
        // Uses the same mapping as getStatus, applied to verifiedStatus.
        return verifiedStatus == null ? Registration.RegistrationStatus.UNDECIDED
                : verifiedStatus.equals(Registration.RegistrationStatus.ATTENDING.getRawValue()) ? Registration.RegistrationStatus.ATTENDING
                : verifiedStatus.equals(Registration.RegistrationStatus.NOT_ATTENDING.getRawValue()) ? Registration.RegistrationStatus.NOT_ATTENDING
                : Registration.RegistrationStatus.UNDECIDED;
    }

    public void setVerifiedStatus(@NonNull Registration.RegistrationStatus verifiedStatus) {
        this.verifiedStatus = verifiedStatus.getRawValue();
    }
}
