/*
 * Shows the members of a conversation, passed in the launching intent, as a vertical list, and
 * closes when the back image is tapped. The layout is inflated and views bound before the intent
 * is read; if the intent lacks the conversation extra, no adapter is set and the list stays empty.
 */
package io.flier.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.ConversationParticipantsAdapter;
import io.flier.flierapp.R;
import io.flier.model.domains.Conversation;

public class ConversationParticipants extends Activity {
    public static final String BUNDLE_CONVERSATION = "io.flier.conversation.participants" +
            ".conversation";

    @Nullable private ConversationParticipantsAdapter mAdapter;
    @BindView(R.id.act_conv_participants_rv_list) RecyclerView rvList;

    @Nullable private Conversation currentConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_conversation_participants);
        ButterKnife.bind(this);

        // Each check guards the next call; without the extra, currentConversation and mAdapter
        // stay null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
                .containsKey(BUNDLE_CONVERSATION)) {
            currentConversation = getIntent().getExtras().getParcelable(BUNDLE_CONVERSATION);
            mAdapter = new ConversationParticipantsAdapter(this, currentConversation);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvList.setLayoutManager(layoutManager);
            rvList.setAdapter(mAdapter);
        }
        // The superclass call comes last, after views and adapter are in place.
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.act_conv_participants_iv_back) public void backClicked() {
        finish();
    }
}
