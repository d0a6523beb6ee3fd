/*
 * Shows a screen whose only action is an update button. Pressing it hands the platform an Intent
 * carrying the app's store-listing URI.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;

public class UpdateNeeded extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_updated_needed);

        // Must follow setContentView, because binding looks the button up in the inflated layout.
        ButterKnife.bind(this);

    }

    @OnClick(R.id.act_upd_need_btn_update)
    public void updateClicked() {
        Intent updateIntent = new Intent();
        updateIntent.setData(Uri.parse("market://details?id=io.flier.flierapp"));
        startActivity(updateIntent);
    }

}
