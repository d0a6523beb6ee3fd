// Stand-in for the Zendesk SDK's ContactZendeskActivity: the feedback form.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A feedback form naming who writes it (the identity set in ZendeskConfig) and where it goes. Send
 * posts the message as a support request to the support account's URL (POST /api/v2/requests.json).
 */
public class ContactZendeskActivity extends Activity
{
    private String name;
    private String email;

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
            name = anonymous.getName();
            email = anonymous.getEmail();
            from.setText("From " + name + " <" + email + "> to " + ZendeskConfig.INSTANCE.getZendeskUrl());
        }
        layout.addView(from);

        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        message.setMinLines(5);
        layout.addView(message);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send(message.getText().toString());
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    private void send(String message)
    {
        if (message.trim().isEmpty())
        {
            Toast.makeText(this, "Please write a message first.", Toast.LENGTH_SHORT).show();
            return;
        }
        String body;
        try
        {
            body = new JSONObject().put("request", new JSONObject()
                    .put("requester", new JSONObject().put("name", name).put("email", email))
                    .put("comment", new JSONObject().put("body", message))).toString();
        } catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        // The request is posted without any authorization header, unlike the Zendesk SDK, which
        // first gets an SDK access token for the identity and sends it with each request.
        Request request = new Request.Builder().url(ZendeskConfig.INSTANCE.getZendeskUrl() + "/api/v2/requests.json")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        new OkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                done(false);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                response.close();
                done(response.isSuccessful());
            }
        });
    }

    private void done(final boolean sent)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (sent)
                {
                    Toast.makeText(ContactZendeskActivity.this, "Your message was sent.", Toast.LENGTH_SHORT).show();
                    finish();
                } else
                {
                    Toast.makeText(ContactZendeskActivity.this, "Couldn't send your message, please check your connection.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
