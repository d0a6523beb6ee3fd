/*
 * Gives each reaction kind a fixed integer code, read through getRawValue.
 */
package io.flier.model.domains.Post.Enums;

public enum ReactionType {
    LIKED (0), I_CAN_HELP (1), IM_INTERESTED (2);
    private int value;

    ReactionType(int value ) {
        this.value = value;
    }

    public int getRawValue() {
        return value;
    }
}
