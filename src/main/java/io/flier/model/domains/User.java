/*
 * User account model mapped by Gson, holding identity, display details, share token credentials,
 * memberships, meta, settings, an optional flier and last-seen times. The no-argument constructor
 * fills every field except flier with defaults, while the copy constructor carries over only id,
 * username and details. Role checks walk the memberships array, and toString builds a display line
 * from details, username and the first membership.
 */
package io.flier.model.domains;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class User {
    @Expose
    private String id;
    @Expose
    private String username;
    @Expose
    private Details details;
    @Expose
    private ShareToken shareToken;
    @Expose
    private Membership[] memberships;
    @Expose
    private Meta meta;
    @Expose
    private Settings settings;

    /**
     * Never returns null: a missing id becomes an empty string.
     */
    public String getId() {
        return id == null ? "": id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Expose private boolean verified = false;
    public Membership[] getMemberships() {
        return memberships;
    }

    public void setMemberships(Membership[] memberships) {
        this.memberships = memberships;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public ShareToken getShareToken() {
        return shareToken;
    }

    public void setShareToken(ShareToken shareToken) {
        this.shareToken = shareToken;
    }

    /**
     * When no meta is stored this hands back a fresh Meta that isn't kept in the field, so changes
     * made to it are not saved on the user.
     */
    @NonNull
    public Meta getMeta() {
        return meta != null ? meta : new Meta();
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    @Expose
    @Nullable
    private Flier flier;

    @Nullable
    public Flier getFlier() {
        return flier;
    }

    public void setFlier(@Nullable Flier flier) {
        this.flier = flier;
    }

    /**
     * Details and ShareToken are inner classes, so each instance needs an enclosing User; the
     * constructor creates them through this.
     */
    public class Details {

        @Expose private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class ShareToken {
        @Expose private String key;
        @Expose private String secret;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

    public static class Settings {
        @Expose private boolean displayNotifications = true;

        public void setDisplayNotifications(boolean displayNotifications) {
            this.displayNotifications = displayNotifications;
        }

        public boolean isDisplayNotifications() {
            return displayNotifications;
        }
    }

    @Expose
    private LastSeen lastSeen;

    public LastSeen getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(LastSeen lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Holds the stored headlines time as a Long and exposes it as a Date.
     */
    public static class LastSeen {
        @Expose
        private Long headlines;

        public Date getHeadlines() {
            // When no time is stored, this returns 20 seconds before now, in seconds like a stored
            // time (now 100000 s gives 99980), so each call gives a new value.
            return headlines == null ? new Date(System.currentTimeMillis() / 1000 - 20) : new Date(headlines);
        }

        public void setHeadlines(Long headlines) {
            this.headlines = headlines;
        }
    }

    /**
     * Placeholder user: memberships is an array of length 1 holding null, so isGroupMember returns
     * true for it while isAdmin and isAdminGroup skip the null entry and return false.
     */
    public User() {
        id = "";
        username = "user@sample.example";
        details = new User.Details();
        details.name = "John deo";
        shareToken = new User.ShareToken();
        memberships = new Membership[1];
        meta = new Meta();
        verified = false;
        settings = new Settings();
        lastSeen = new LastSeen();
    }

    /**
     * Copies only id, username and details; the Details object is shared with incU rather than
     * copied, verified stays false and every other field stays null.
     */
    public User(@NonNull User incU) {
        setId(incU.getId());
        setUsername(incU.getUsername());
        setDetails(incU.getDetails());
    }

    /**
     * True when the memberships array exists and has any entry, even a null one.
     */
    public boolean isGroupMember() {
        return (this.memberships != null && this.memberships.length > 0);
    }

    /**
     * Stops at the first non-null membership with role ADMIN in any organization; each checked
     * membership must have a non-null role.
     */
    public boolean isAdmin() {
        boolean isAdmin = false;
        if(this.memberships != null) {
            for (Membership ms : this.memberships) {
                if(ms != null && ms.getRole().equals("ADMIN")) {
                    isAdmin = true;
                    break;
                }
            }
        }
        return isAdmin;
    }

    /**
     * Like isAdmin, but the ADMIN membership must also belong to the organization whose id equals
     * groupId; for ADMIN entries the organization and its id must be non-null.
     */
    public boolean isAdminGroup(String groupId) {
        boolean isAdmin = false;
        if(this.memberships != null) {
            for (Membership ms : this.memberships) {
                if(ms != null && ms.getRole().equals("ADMIN") && ms.getOrginazation().getId().equals(groupId)) {
                    isAdmin = true;
                    break;
                }
            }
        }
        return isAdmin;
    }

    @NonNull
    @Override
    public String toString() {
        // Needs details, and shows only the first membership, when there is one.
        return this.getDetails().getName() + " " +
                this.username + " " +
                (this.isGroupMember() && this.memberships[0] != null ? this.memberships[0].toString() : "");
    }
}
