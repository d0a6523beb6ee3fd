package io.flier.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.flier.div.Connected;
import io.flier.div.KeyboardHelper;
import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.callers.Users;
import io.flier.model.external.ApiResponseStatus;

/**
 * Password recovery, opened from Login: the user enters the account's email and the server is
 * asked to send recovery instructions there. On success a message is shown and the screen closes.
 */
public class RecoverPass extends Activity implements OnAsyncRequestDone {

    private static final int TAG_RECOVER = 141;

    private FloatLabel flEmail;
    private Button btnSend;
    private Pulse loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recover_pass);

        flEmail = (FloatLabel) findViewById(R.id.act_recover_pass_fl_email);
        btnSend = (Button) findViewById(R.id.act_recover_pass_btn_send);
        loader = (Pulse) findViewById(R.id.act_recover_pass_loader);

        findViewById(R.id.act_recover_pass_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClicked();
            }
        });
        flEmail.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        flEmail.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    sendClicked();
                }
                return false;
            }
        });
    }

    public void sendClicked() {
        KeyboardHelper.hideKeyboardInActivity(this);
        String email = flEmail.getEditText().getText().toString().trim();
        if (!Validation.validEmail(email)) {
            Toast.makeText(this, "Your email must follow: abc@domain.topdomain", Toast.LENGTH_SHORT).show();
        } else if (!Connected.isNetworkConnected(this)) {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
        } else {
            setLoading(true);
            new Users(this, this).recoverPassword(email, TAG_RECOVER);
        }
    }

    /**
     * While a request runs the field and the button are disabled, so it cannot be sent twice.
     */
    public void setLoading(boolean state) {
        flEmail.getEditText().setEnabled(!state);
        btnSend.setEnabled(!state);
        if (state) {
            loader.startAnimating();
        } else {
            loader.stopAnimating();
        }
    }

    @Override
    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
        setLoading(false);
        if (status.isOk()) {
            Toast.makeText(this, "Check your email for instructions on choosing a new password.", Toast.LENGTH_LONG).show();
            finish();
        } else if (status.getStatusCode() == 404) {
            Marsbar.showError(this, "No account uses this email.");
        } else {
            Marsbar.showError(this, "Couldn't recover your password. Please check your connection and try again.");
        }
    }
}
