/*
 * Declares the calls that a group-creation parent exposes to its children.
 */
package io.flier.activities.interfaces;

import io.flier.model.domains.Group;

public interface CreateGroupParent {
    Group getGroup();
    void setGroup(Group group);
    void startLoading(boolean shouldLoad);
    void goToNext();
}
