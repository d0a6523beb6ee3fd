/*
 * Serves the sign-up pager: getItem and getChild map positions 0 to 4 to SignupCreateAcc,
 * SignupPersonalDetails, SignupFlierInfo, SignupFlierDesc and SignupDone, and return null for any
 * other position. Both methods share the same five cached fields, so whichever is called first
 * creates a fragment and the other returns that same instance. getCount returns 4, which bounds
 * the positions the pager itself requests.
 */
package io.flier.adapters.viewpager;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.flier.fragments.signup.SignupChild;
import io.flier.fragments.signup.SignupCreateAcc;
import io.flier.fragments.signup.SignupDone;
import io.flier.fragments.signup.SignupFlierDesc;
import io.flier.fragments.signup.SignupFlierInfo;
import io.flier.fragments.signup.SignupPersonalDetails;

public class SignupFragmentAdapter extends FragmentStatePagerAdapter {

    private SignupCreateAcc fragSignupCreateAcc;
    private SignupPersonalDetails fragSignupPersonalDetails;
    private SignupFlierInfo fragSignupFlierInfo;
    private SignupFlierDesc fragSignupFlierDesc;
    private SignupDone fragSignupDone;

    public SignupFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        // Starts as null so a position outside 0 to 4 falls through every branch and returns null,
        // as the @Nullable marks.
        Fragment finalFrag = null;
        if (position == 0) {
            if (fragSignupCreateAcc == null)
                fragSignupCreateAcc = new SignupCreateAcc();

            finalFrag = fragSignupCreateAcc;
        } else {
            // Each level of this nested chain tests one position and creates its fragment only if
            // the cached field is still null.
            if (position == 1) {
                if (fragSignupPersonalDetails == null)
                    fragSignupPersonalDetails = new SignupPersonalDetails();

                finalFrag = fragSignupPersonalDetails;
            } else {
                if (position == 2) {
                    if (fragSignupFlierInfo == null)
                        fragSignupFlierInfo = new SignupFlierInfo();

                    finalFrag = fragSignupFlierInfo;
                } else {
                    if (position == 3) {
                        if (fragSignupFlierDesc == null)
                            fragSignupFlierDesc = new SignupFlierDesc();

                        finalFrag = fragSignupFlierDesc;
                    } else {
                        if (position == 4) {
                            if (fragSignupDone == null)
                                fragSignupDone = new SignupDone();

                            finalFrag = fragSignupDone;
                        }
                    }
                }
            }
        }

        return finalFrag;
    }

    /**
     * Uses the same mapping as getItem but is typed as SignupChild, so callers reach each step's
     * SignupChild methods without a cast; it also creates the fragment lazily, so a step can be
     * reached before the pager shows it.
     */
    @Nullable
    public SignupChild getChild(int position) {
        // Null stays the result for any position outside 0 to 4.
        SignupChild finalFrag = null;
        if (position == 0) {
            if (fragSignupCreateAcc == null)
                fragSignupCreateAcc = new SignupCreateAcc();

            finalFrag = fragSignupCreateAcc;
        } else {
            if (position == 1) {
                if (fragSignupPersonalDetails == null)
                    fragSignupPersonalDetails = new SignupPersonalDetails();

                finalFrag = fragSignupPersonalDetails;
            } else {
                if (position == 2) {
                    if (fragSignupFlierInfo == null)
                        fragSignupFlierInfo = new SignupFlierInfo();

                    finalFrag = fragSignupFlierInfo;
                } else {
                    if (position == 3) {
                        if (fragSignupFlierDesc == null)
                            fragSignupFlierDesc = new SignupFlierDesc();

                        finalFrag = fragSignupFlierDesc;
                    } else {
                        if (position == 4) {
                            if (fragSignupDone == null)
                                fragSignupDone = new SignupDone();

                            finalFrag = fragSignupDone;
                        }
                    }
                }
            }
        }

        return finalFrag;
    }
}
