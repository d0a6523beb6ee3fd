/*
 * Final signup step: it shows the done layout and, when the parent asks it to advance, simply
 * forwards to parent.goToNext with no bundle.
 */
package io.flier.fragments.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import io.flier.activities.interfaces.SignupParent;
import io.flier.flierapp.R;

public class SignupDone extends Fragment implements SignupChild {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup_done, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void setBundle(@Nullable Bundle bundle) {
        // nothing
    }

    @Override
    public void goToNextClicked(SignupParent parent) {
        // Assumes a non-null parent, unlike the callbacks in SignupCreateAcc.
        parent.goToNext(null);
    }
}
