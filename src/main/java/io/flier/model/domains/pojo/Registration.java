/*
 * Holds one registration of a registrant to an event, with guests and verification, as mapped by
 * Gson, and is Serializable. Status and verified status are kept as raw strings. The getters
 * decode them into RegistrationStatus with UNDECIDED as the fallback, and the setters take a
 * constant and store its raw value. The guest list is created on first access, and a nested
 * comparator orders registrations by registrant name.
 */
package io.flier.model.domains.pojo;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.Attendee;
import io.flier.model.domains.Meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Registration implements Serializable {
    /**
     * Raw values are the strings kept in status and verifiedStatus; ATTENDING is "accepted" and
     * NOT_ATTENDING is "declined".
     */
    public enum RegistrationStatus {
        UNDECIDED("undecided"),
        ATTENDING("accepted"),
        NOT_ATTENDING("declined");

        private String rawValue;

        RegistrationStatus(String value) {
            this.rawValue = value;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    /**
     * Orders by registrant name with case-sensitive String.compareTo; both names must be non-null.
     */
    public static class RegistrationComparator implements Comparator<Registration> {
        public int compare(Registration lhs, Registration rhs) {
            return lhs.getRegistrantName().compareTo(rhs.getRegistrantName());
        }
    }

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("eventId")
    @Expose
    private String eventId;
    /**
     * Raw string as received; read it only through getStatus.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("verifiedStatus")
    @Expose
    private String verifiedStatus;
    @SerializedName("registrantId")
    @Expose
    private String registrantId;
    @SerializedName("registrantName")
    @Expose
    private String registrantName;
    @SerializedName("guests")
    @Expose
    private List<Attendee> guests;
    @SerializedName("note")
    @Expose
    private Object note;
    @SerializedName("meta")
    @Expose
    private Meta meta;

    /**
     * Starts as false.
     */
    @SerializedName("deactivated")
    @Expose
    private boolean deactivated = false;

    private Boolean isGuest = false;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @NonNull
    public RegistrationStatus getStatus() {
        // Null or any unknown string gives UNDECIDED; "accepted" gives ATTENDING, "declined" gives
        // NOT_ATTENDING and "maybe" gives UNDECIDED.
        return status == null ? RegistrationStatus.UNDECIDED : status.equals(RegistrationStatus.ATTENDING.getRawValue()) ? RegistrationStatus.ATTENDING : status.equals(RegistrationStatus.NOT_ATTENDING.getRawValue()) ? RegistrationStatus.NOT_ATTENDING : RegistrationStatus.UNDECIDED;
    }

    /**
     * Stores the raw value, so getStatus decodes it back to the same constant.
     */
    public void setStatus(@NonNull RegistrationStatus status) {
        this.status = status.getRawValue();
    }

    @NonNull
    public RegistrationStatus getVerifiedStatus() {
        // Decodes verifiedStatus by the same rules as getStatus.
        return verifiedStatus == null ? RegistrationStatus.UNDECIDED : verifiedStatus.equals(RegistrationStatus.ATTENDING.getRawValue()) ? RegistrationStatus.ATTENDING : verifiedStatus.equals(RegistrationStatus.NOT_ATTENDING.getRawValue()) ? RegistrationStatus.NOT_ATTENDING : RegistrationStatus.UNDECIDED;
    }

    public void setVerifiedStatus(@NonNull RegistrationStatus verifiedStatus) {
        this.verifiedStatus = verifiedStatus.getRawValue();
    }

    public String getRegistrantId() {
        return registrantId;
    }

    public void setRegistrantId(String registrantId) {
        this.registrantId = registrantId;
    }

    public String getRegistrantName() {
        return registrantName;
    }

    public void setRegistrantName(String registrantName) {
        this.registrantName = registrantName;
    }

    /**
     * Counts without creating the list; null gives 0.
     */
    public Integer getNumberOfGuests() {
        return guests != null ? guests.size() : 0;
    }

    /**
     * Creates and keeps an empty list on the first call, so guests added to the returned list stay
     * on this registration.
     */
    public List<Attendee> getGuests() {
        if(guests==null){
            guests=new ArrayList<>();
        }
        return guests;
    }

    public void setGuests(List<Attendee> guests) {
        this.guests = guests;
    }

    public Object getNote() {
        return note;
    }

    public void setNote(Object note) {
        this.note = note;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Boolean isGuest() {
        return isGuest;
    }

    public void setGuest(Boolean guest) {
        isGuest = guest;
    }

    public boolean isDeactivated() {
        return deactivated;
    }


    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }
}
