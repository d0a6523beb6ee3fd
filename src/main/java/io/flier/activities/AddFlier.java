/*
 * Asks for a new flier name and returns it to the caller as a result extra under
 * RETURN_TAG_BUNDLE_FLIERNAME. The send handler drops clicks that come within one second of the
 * last accepted one. It then requires a network connection and a non-empty name; otherwise it
 * shakes the field or shows a toast, and the screen stays open. Closing returns RESULT_CANCELED.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.flierapp.R;

/**
 * Add flier name activity
 */

public class AddFlier extends Activity
{

    public static final String RETURN_TAG_BUNDLE_FLIERNAME = "io.flier.addflier.new.name.482";

    @BindView(R.id.a_add_flier_et_fliername)
    TextView tvFliername;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_flier);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.a_add_flier_btn_send)
    public void addNew()
    {
        // Preventing multiple clicks, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
        {
            return;
        }

        // The timestamp is updated before any validation, so a rejected attempt also starts the
        // window: a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, and the second
        // click is ignored.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (Connected.isNetworkConnected(this))
        {
            // Only an empty string is rejected; a name made only of spaces has a length above zero
            // and passes.
            if (tvFliername.getText().toString().length() > 0)
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RETURN_TAG_BUNDLE_FLIERNAME, tvFliername.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                return;
            }
            else
            {
                Anims.addShakeAnimation(tvFliername);
            }

        }
        else
        {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.a_add_flier_close)
    public void closeClicked()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
}
