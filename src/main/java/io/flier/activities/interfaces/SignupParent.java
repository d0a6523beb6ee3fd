package io.flier.activities.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Parent interface to share functionality between the fragments
 * and the actual signup activity
 */
public interface SignupParent {
    /**
     * data may be null when a step has nothing to pass on.
     */
    void goToNext(@Nullable Bundle data);
    void startLoading(boolean shouldLoad);
    void startPictureSelect();
    void hideBottomBar(boolean shouldHide);

}
