package io.flier.model.domains;

import java.io.Serializable;

/**
 * An address-book entry offered for a group invite: one email or one phone number per entry. It
 * travels between screens as a Serializable extra.
 */
public class InviteABContact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String email;
    private String phone;
    private boolean selected;
    private boolean manuallyAdded;
    /**
     * Local running number given when the address book is read; the server never sees it.
     */
    private int fictiveId;

    public InviteABContact() {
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isManuallyAdded() {
        return manuallyAdded;
    }

    public void setManuallyAdded(boolean manuallyAdded) {
        this.manuallyAdded = manuallyAdded;
    }

    public void setFictiveId(int fictiveId) {
        this.fictiveId = fictiveId;
    }
}
