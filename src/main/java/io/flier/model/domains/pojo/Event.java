/*
 * Holds one event as mapped by Gson, including its times, place, files, group and the viewer's
 * registration, and is Serializable as a whole. Getters turn the raw status string into an
 * EventStatus and give "" for missing text fields. Times are Long values that isToday treats as
 * seconds, and setting the start date also resets the door time. A nested comparator puts events
 * without a decided registration first, and orders each group by start date.
 */
package io.flier.model.domains.pojo;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.div.DateHelper;
import io.flier.model.domains.Address;
import io.flier.model.domains.File;
import io.flier.model.domains.Meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Event implements Serializable {
    /**
     * Raw values are the status strings kept in the status field and matched by getStatus.
     */
    public enum EventStatus {
        IN_PLANNING("inPlanning"),
        RESCHEDULED("rescheduled"),
        CANCELED("canceled"),
        OK("ok"),
        POSTPONED("postponed");

        private String rawValue;

        EventStatus(String value) {
            rawValue = value;
        }

        public String getRawValue() {
            return rawValue;
        }
    }

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as the raw string from JSON; getStatus decodes it on every call.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("alternateName")
    @Expose
    private String alternateName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("organizer")
    @Expose
    private Organizer organizer;
    /**
     * Seconds since the epoch, since isToday multiplies it by 1000 for DateUtils, which takes
     * milliseconds.
     */
    @SerializedName("startDate")
    @Expose
    private Long startDate;
    @SerializedName("doorTime")
    @Expose
    private Long doorTime;
    @SerializedName("endDate")
    @Expose
    private Long endDate;
    @SerializedName("rsvpDate")
    @Expose
    private Long rsvpDate;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * Plain text place, kept apart from the structured venue Address and from geoLocation.
     */
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("venue")
    @Expose
    private Address venue;
    @SerializedName("geoLocation")
    @Expose
    private GeoLocation geoLocation;
    @SerializedName("areGuestsAllowed")
    @Expose
    private Boolean areGuestsAllowed;
    /**
     * Starts as an empty list, though setFiles can replace it with any list, null included.
     */
    @SerializedName("files")
    @Expose
    private List<File> files = new ArrayList<>();
    @SerializedName("groupId")
    @Expose
    private String groupId;
    @SerializedName("meta")
    @Expose
    private Meta meta;
    @Expose
    private Registration registration;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The status
     */
    @NonNull
    public EventStatus getStatus() {
        // Null gives IN_PLANNING, and "inPlanning", "canceled", "ok" and "postponed" match
        // exactly. Any other string gives RESCHEDULED, including "rescheduled" and a differently
        // cased "Canceled".
        return status != null ? (status.equals(EventStatus.IN_PLANNING.getRawValue()) ?
                EventStatus.IN_PLANNING : status.equals(EventStatus.CANCELED.getRawValue()) ? EventStatus.CANCELED :
                status.equals(EventStatus.OK.getRawValue()) ? EventStatus.OK :
                status.equals(EventStatus.POSTPONED.getRawValue()) ? EventStatus.POSTPONED :
                        EventStatus.RESCHEDULED) : EventStatus.IN_PLANNING;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return The name
     */
    @NonNull
    public String getName() {
        // Null reads as "", as in getDescription and getLocation, so display code needs no null
        // check.
        return name != null ? name : "";
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The alternateName
     */
    public String getAlternateName() {
        return alternateName;
    }

    /**
     * @param alternateName The alternateName
     */
    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    /**
     * @return The description
     */
    @NonNull
    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return The organizer
     */
    public Organizer getOrganizer() {
        return organizer;
    }

    /**
     * @param organizer The organizer
     */
    public void setOrganizer(Organizer organizer) {
        this.organizer = organizer;
    }

    /**
     * @return The doorTime
     */
    public Long getDoorTime() {
        return doorTime;
    }

    /**
     * @param doorTime The doorTime
     */
    public void setDoorTime(Long doorTime) {
        this.doorTime = doorTime;
    }

    /**
     * @return The startDate
     */
    public Long getStartDate() {
        return startDate;
    }

    /**
     * @param startDate The startDate
     */
    public void setStartDate(Long startDate) {
        // Also overwrites doorTime with the same value, so a different door time must be set after
        // the start date.
        this.startDate = startDate;
        this.doorTime = startDate;
    }

    /**
     * @return The endDate
     */
    public Long getEndDate() {
        return endDate;
    }

    /**
     * @param endDate The endDate
     */
    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getRsvpDate() {
        return rsvpDate;
    }

    public void setRsvpDate(Long rsvpDate) {
        this.rsvpDate = rsvpDate;
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return The venue
     */
    public Address getVenue() {
        return venue;
    }

    /**
     * @param venue The venue
     */
    public void setVenue(Address venue) {
        this.venue = venue;
    }

    @NonNull
    public String getLocation() {
        return location != null ? location : "";
    }

    /**
     * @param location The location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Returns the stored list, not a copy, so a caller's edits change this event.
     */
    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    /*
    Members
     */

    public Registration getRegistration() {
        return registration;
    }

    public void setRegistration(Registration registration) {
        this.registration = registration;
    }

    /*
    Group
     */

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /*
   Guesting
   */

    public Boolean getAreGuestsAllowed() {
        // Has no default, so this can return null.
        return areGuestsAllowed;
    }

    public void setAreGuestsAllowed(Boolean areGuestsAllowed) {
        this.areGuestsAllowed = areGuestsAllowed;
    }


    /*
    Others
     */

    public boolean isRsvpDateExceeded() {
        // False when no RSVP date is set; true once the date is below DateHelper.GetUTCstamp().
        return rsvpDate != null && rsvpDate != null && rsvpDate < DateHelper.GetUTCstamp();
    }

    public boolean isToday() {
        // Converts the stored seconds to milliseconds and checks whether that instant falls on the
        // current local day.
        return DateUtils.isToday(getStartDate() * 1000);
    }


    /**
     * An event counts as decided when its registration is set and not UNDECIDED. Undecided events
     * come first, and two events on the same side compare by start date, which must be non-null.
     * For example, an undecided event at 200 against an accepted one at 100 returns -1, so the
     * later undecided event still sorts first.
     */
    public static class EventComparator implements Comparator<Event> {
        public int compare(@NonNull Event lhs, @NonNull Event rhs) {
            return (lhs.getRegistration() != null && lhs.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) ||
                    (rhs.getRegistration() != null && rhs.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) ?
                    (lhs.registration != null && lhs.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) ?
                            (rhs.registration != null && rhs.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED) ?
                                    lhs.getStartDate().compareTo(rhs.getStartDate()) : 1 : -1 : lhs.getStartDate().compareTo(rhs.getStartDate());
        }
    }

}
