/*
 * Shows the user's conversations in a paged, pull-to-refresh list and opens a chosen conversation
 * in NewMessage for a result. It observes NotificationCenter and StoreConversations from onCreate
 * until onDestroy, and update redraws the list on message pushes and on store changes. A bundle
 * holding "conversationId", taken from the arguments or from setOpenConversationBundle, stays
 * pending until the store holds a conversation with that id; the bundle is then cleared and that
 * conversation opened. A conversation that NewMessage returns replaces the same-id entry in the
 * store's pagination, and scrolling until the last row is fully visible asks for the next page.
 */
package io.flier.fragments.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;

import io.flier.activities.NewMessage;
import io.flier.activities.cjgroup.CreateOrJoinGroup;
import io.flier.adapters.ConversationsAdapter;
import io.flier.app.NotificationCenter;
import io.flier.flierapp.R;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.layout.EmptyLayout;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.User;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreConversations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreUser;
import io.flier.wrapper.Pagination;

import java.util.Observable;
import java.util.Observer;

public class Conversations extends Fragment implements Observer, ConversationsAdapter.ConversationRowActions, EmptyLayout.Callback, ScrollToTopChild {
    /**
     * Request code passed to startActivityForResult in conversationWasClicked and matched again in
     * onActivityResult.
     */
    static final int TAG_REQUEST_OPENED_CONVERSATION = 4012;

    @BindView(R.id.frag_arch_msg_list)
    RecyclerView rvMessages;
    @BindView(R.id.frag_arch_swipelayout)
    SwipeRefreshLayout sRefreshLayout;
    @BindView(R.id.frag_arch_msg_emptylayout)
    EmptyLayout emptyLayout;

    /**
     * Pending open request, keyed by "conversationId". It is null when nothing is pending or once
     * the conversation has been opened.
     */
    @Nullable
    private Bundle openConversationBundle;
    /**
     * With check false, opening waits until a StoreConversations update calls
     * checkIfShouldOpenConversationByNotification.
     */
    public void setOpenConversationBundle(Bundle bun, boolean check) {
        this.openConversationBundle = bun;
        if (check) {
            checkIfShouldOpenConversationByNotification();
        }
    }

    /**
     * Null until onCreateView builds it, so observer callbacks that arrive earlier skip their list
     * updates.
     */
    @Nullable
    private ConversationsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so updates stop once the fragment is
        // destroyed.
        NotificationCenter.getInstance().addObserver(this);
        StoreConversations.getInstance().addObserverToStore(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().deleteObserver(this);
        StoreConversations.getInstance().deleteObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments carrying the open-messages key become the pending request. Here it is only
        // stored; it is checked later, on a store update.
        if (getArguments() != null && getArguments().containsKey("io.flier.flierapp.open.messages")) {
            openConversationBundle = getArguments();
        }
        View view = inflater.inflate(R.layout.frag_archive_conversations, container, false);

        ButterKnife.bind(this, view);
        sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture re-registers this fragment with the store and reloads it.
                // addObserverToStore returns the store, so reloadStore chains onto it.
                StoreConversations.getInstance().addObserverToStore(Conversations.this).reloadStore(Conversations.this.getContext());
            }
        });
        sRefreshLayout.setColorSchemeResources(R.color.flier_btn_green, R.color.flier_btn_red, R.color.flier_btn_green, R.color.flier_btn_red);

        // The adapter starts from the store's current conversations and user. Later changes are
        // shown by the notify calls in update and onActivityResult.
        mAdapter = new ConversationsAdapter(getActivity(), StoreConversations.getInstance().getConvs(this.getContext()), StoreUser.getInstance().getUser(this.getContext()), this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Orientation 1 is LinearLayoutManager.VERTICAL.
        mLayoutManager.setOrientation(1);
        rvMessages.setLayoutManager(mLayoutManager);
        rvMessages.setAdapter(mAdapter);
        rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mAdapter != null) {
                    int lastVis = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 rows, index 19 fully visible and hasNext true, getNext is
                    // called. If the last row is only partly visible, lastVis is lower and nothing
                    // loads.
                    if(mAdapter.getItemCount() - 1 == lastVis && StoreConversations.getInstance().getConversations().hasNext()) {
                        // last item fully visible: load the next page of conversations
                        StoreConversations.getInstance().getConversations().getNext(Conversations.this.getActivity());
                    }

                    // Any scroll closes every swipe row that the adapter reports as open and that
                    // is not already closed.
                    if (mAdapter.getOpenItems().size() != 0) {
                        for (SwipeLayout s : mAdapter.getOpenLayouts()) {
                            if (s.getOpenStatus() != SwipeLayout.Status.Close) {
                                s.close();
                            }
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        emptyLayout.setCallback(this);
        emptyLayout.bind(rvMessages, mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        // The spinner shows only while the list is empty. The loads that follow lead to store
        // updates, and those updates hide it through startRefresh(false).
        startRefresh(true);
        StoreConnections.getInstance().loadStore(getContext());
        StoreConversations.getInstance().loadStore(getContext());
        super.onResume();
    }

    /**
     * Shows the refresh indicator when asked and the list is still empty, then hides it
     * after a delay; otherwise only hides the indicator after a short delay.
     * @param isActiveRefresh whether the refresh indicator should be shown
     */
    public void startRefresh(final boolean isActiveRefresh) {
        // post runs the body on the UI thread after the view's pending work, so the layout is
        // ready when setRefreshing is called.
        sRefreshLayout.post(new Runnable() {
            @Override
                public void run() {
                    // Delays are in milliseconds. After an update the spinner clears 1.8 s later;
                    // an active refresh that gets no update clears after at most 15 s.
                    int noRefreshDelay = 1800;
                    int refreshDelay = 15000;
                    if (isActiveRefresh) {
                        if (mAdapter == null || mAdapter.getItemCount() == 0) {
                            sRefreshLayout.setRefreshing(isActiveRefresh);
                            sRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is nulled when bindings are unbound, and this
                                    // delayed task may run after that.
                                    if (sRefreshLayout != null)
                                        sRefreshLayout.setRefreshing(false);
                                }
                            }, refreshDelay);
                        }
                    } else {
                        sRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sRefreshLayout != null)
                                    sRefreshLayout.setRefreshing(false);
                            }
                        }, noRefreshDelay);
                    }
                }
                 });
    }

    /**
     * Searches only the conversations the store holds now. If the id is not among them, the bundle
     * stays pending for the next store or event update.
     */
    public void checkIfShouldOpenConversationByNotification() {
        if (openConversationBundle != null) {
            if (openConversationBundle.containsKey("conversationId")) {
                String conversationId = openConversationBundle.getString("conversationId");
                for (Conversation conv : StoreConversations.getInstance().getConversations()) {
                    if (conv.getId().equals(conversationId)) {
                        // Cleared before opening so that later updates do not open the same
                        // conversation again.
                        openConversationBundle = null;
                        conversationWasClicked(conv);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delegates to the store and does not touch the adapter itself.
     */
    public void addConversation(@NonNull Conversation conv) {
        StoreConversations.getInstance().addConversation(conv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        // Also reached through MsgContainer, which forwards results for request codes it does not
        // handle.
        if (requestCode == TAG_REQUEST_OPENED_CONVERSATION && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("io.flier.conversation.result.23402")) {
                Conversation conversation = data.getParcelableExtra("io.flier.conversation.result.23402");
                Pagination<Conversation> conversations = StoreConversations.getInstance().getConversations();
                // Linear search by id. Example: if the returned conversation matches index 3, that
                // slot is replaced and only row 3 is redrawn. If no id matches, nothing changes.
                for (int i = 0; i < conversations.getData().size(); i++) {
                    if (conversation.getId().equals(conversations.get(i).getId())) {
                        conversations.getData().set(i, conversation);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification is expected to carry a Bundle; the cast throws ClassCastException on
        // any other type, and a null is ignored.
        Bundle bun = (Bundle) data;
        if (bun != null) {
            // Message pushes, conversation-store changes and event-store changes all redraw the
            // list. Conversation-store changes retry the pending open.
            if (bun.containsKey(GcmProperties.General.pType) && (bun.getString(GcmProperties.General.pType).equals(GcmTypes.MESSAGE_ADDED.getRawValue()))) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    startRefresh(false);
                }
            } else if  (StoreConversations.getInstance().wasMe(data)) {
                if (mAdapter != null) {
                    checkIfShouldOpenConversationByNotification();
                    mAdapter.notifyDataSetChanged();
                    startRefresh(false);
                }
            } else if (StoreEvents.getInstance().wasMe(data)) {
                if (mAdapter != null) {
                    checkIfShouldOpenConversationByNotification();
                    startRefresh(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void conversationWasClicked(Conversation conversation) {
        // getContext is null while the fragment is detached, so clicks made then are ignored.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), NewMessage.class);
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("io.flier.conversation.62301", (Parcelable) conversation);
            startActivityForResult(intent, TAG_REQUEST_OPENED_CONVERSATION);
        }
    }

    @OnClick(R.id.empty_layout_button)
    public void emptyLayoutButtonClicked() {
        Intent intent = new Intent(getActivity(), CreateOrJoinGroup.class);
        startActivity(intent);
    }

    @Override
    public boolean shouldShowButton() {
        User user = StoreUser.getInstance().getUser();
        // The empty layout's button shows when no user is loaded or when the user is not a group
        // member; the button leads to CreateOrJoinGroup.
        return (user == null || !user.isGroupMember());
    }

    @Override
    public void scrollToTop() {
        if (mLayoutManager != null && rvMessages != null) {
            // Smoothly scrolls to row 0. It is skipped before onCreateView has bound the views.
            mLayoutManager.smoothScrollToPosition(rvMessages, null, 0);
        }
    }

}
