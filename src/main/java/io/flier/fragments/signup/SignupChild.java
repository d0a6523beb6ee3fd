/*
 * Contract every signup step fragment implements, letting the parent pass data in and ask the step
 * to advance.
 */
package io.flier.fragments.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;

import io.flier.activities.interfaces.SignupParent;

public interface SignupChild {
    void setBundle(@Nullable Bundle bundle);
    void goToNextClicked(SignupParent parent);
}
