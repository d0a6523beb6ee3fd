package io.flier.model.domains;

import java.io.Serializable;
import java.util.List;

/**
 * A contact to pick: either an address-book entry (name, emails, phone numbers) or a Flier
 * contact (flier URL, email, connection id and image). It travels between screens as a
 * Serializable extra.
 */
public class ContactHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<String> emails;
    private List<String> phoneNumbers;
    private boolean isFlierContact;
    private String flierUrl;
    private String flierEmail;
    private String flierConnectionId;
    private String image;

    public ContactHolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public boolean isFlierContact() {
        return isFlierContact;
    }

    public void setIsFlierContact(boolean isFlierContact) {
        this.isFlierContact = isFlierContact;
    }

    public String getFlierUrl() {
        return flierUrl;
    }

    public void setFlierUrl(String flierUrl) {
        this.flierUrl = flierUrl;
    }

    public String getFlierEmail() {
        return flierEmail;
    }

    public void setFlierEmail(String flierEmail) {
        this.flierEmail = flierEmail;
    }

    public String getFlierConnectionId() {
        return flierConnectionId;
    }

    public void setFlierConnectionId(String flierConnectionId) {
        this.flierConnectionId = flierConnectionId;
    }

    /**
     * URL of the contact's picture; only Flier contacts have one.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
