/*
 * Maps each post kind to the string it carries in serialized data, and turns such a string back
 * into its constant.
 */
package io.flier.model.domains.Post.Enums;

public enum PostType {
    SHARE_FLIER("shareFlierPost"),
    SEARCHING("searchingPost"),
    OFFERING("offeringPost"),
    CELEBRATING("celebratingPost"),
    SYSTEM_REACTION_ADDED("systemReactionAdded");

    private String rawValue = "";

    PostType(String value) {
        this.rawValue = value;
    }

    public String toString() {
        return this.rawValue;
    }

    /**
     * Matches case-insensitively against each raw value, so "SEARCHINGPOST" gives SEARCHING; null
     * or unmatched text throws IllegalArgumentException.
     */
    public static PostType fromString(String text) {
        if (text != null) {
            for (PostType b : PostType.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        throw new IllegalArgumentException("No constant with text " + text + " found");
    }
}
