// Stand-in for the Zendesk SDK's ContactZendeskActivity: the feedback form.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/**
 * A feedback form naming who writes it (the identity set in ZendeskConfig) and where it goes.
 */
public class ContactZendeskActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView from = new TextView(this);
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (identity instanceof AnonymousIdentity)
        {
            AnonymousIdentity anonymous = (AnonymousIdentity) identity;
            from.setText("From " + anonymous.getName() + " <" + anonymous.getEmail() + "> to " + ZendeskConfig.INSTANCE.getZendeskUrl());
        }
        layout.addView(from);

        EditText message = new EditText(this);
        message.setHint("How can we help you?");
        message.setMinLines(5);
        layout.addView(message);
        setContentView(layout);
    }
}
