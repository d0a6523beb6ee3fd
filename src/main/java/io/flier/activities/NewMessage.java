/*
 * Runs the screen for writing a message, either in a new conversation or in an existing one passed
 * in through the intent. onCreate reads the intent extras, builds the recipient picker from stored
 * connections and groups, and wires up the message list, the mute switch and the keyboard
 * listeners. Picking recipients fills addParticipants, which decides whether the topic field is
 * shown and whether checkForExistingConversation swaps in an earlier conversation. sendClicked
 * either creates the conversation first or posts straight into the current one through
 * sendMessageInConversation. Push updates from NotificationCenter add incoming messages to the
 * list, and prepareReturnResult passes the conversation back to the caller when the screen closes.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import io.flier.activities.popup.Options;
import io.flier.adapters.MessagesAdapter;
import io.flier.app.NotificationCenter;
import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.ContactsCompletionView;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.callers.Conversations;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.Group;
import io.flier.model.domains.Message;
import io.flier.model.domains.Meta;
import io.flier.model.domains.NewConvParticipantHolder;
import io.flier.model.domains.Participant;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.Tips;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreConversations;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;
import io.flier.wrapper.ConversationWrapper;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Observes NotificationCenter for pushed message events and receives avatar and message clicks
 * from MessagesAdapter. The field conversation is shared by every callback and is replaced
 * whenever a conversation is created or found, so handlers always read it at call time.
 */
public class NewMessage extends Activity implements Observer, MessagesAdapter.MessageActions {

    //region Tags for bundle
    public static final String TAG_BUNDLE_CONVERSATION = "io.flier.conversation.62301";
    /**
     * Holds a Connection parcelable that is preset as the only recipient; it is only read when
     * TAG_BUNDLE_CONVERSATION is absent.
     */
    public static final String TAG_BUNDLE_SPECIFIC_CONNECTION = "io.flier.specific.connection.242";
    /**
     * Text to prefill into the message input, which also decides whether the send button starts
     * enabled.
     */
    public static final String TAG_BUNDLE_STARTING_MESSAGE = "io.flier.conversation.starting.message";
    /**
     * Boolean extra; when true the screen closes through backClicked after the first message is
     * sent successfully.
     */
    public static final String TAG_BUNDLE_SHOULD_CLOSE_AFTER_SENDING = "io.flier.conversation.close.after.sending";
    //endregion

    //region Tags for results of intent
    public static final String TAG_RESULT_CONVERSATION = "io.flier.conversation.result.23402";
    /**
     * Boolean result extra that is true once a message was sent from this screen; it is only added
     * when the result is RESULT_OK.
     */
    public static final String TAG_RESULT_DID_SEND_MSG = "io.flier.conversation.did.send.msg.44";
    //endregion

    //region Views
    @BindView(R.id.act_new_msg_conversation)
    RecyclerView rvConversation;
    @BindView(R.id.act_new_msg_input)
    EditText etMessageInput;
    @BindView(R.id.act_new_msg_send)
    ImageView ivSend;
    @BindView(R.id.act_new_msg_loading_send)
    ProgressBar pgbLoadingSend;
    @BindView(R.id.act_new_msg_topic)
    EditText etTopic;
    @BindView(R.id.act_new_msg_searchview)
    ContactsCompletionView completionView;
    @BindView(R.id.act_new_msg_topic_lineseperator)
    View vLine;
    @BindView(R.id.act_new_msg_tv_header)
    TextView tvHeader;
    @BindView(R.id.act_new_msg_switch_mute_conversation)
    SwitchCompat switchMuteConversation;
    @BindView(R.id.act_new_msg_pulse)
    Pulse loaderPulse;
    @BindView(R.id.act_new_msg_participants)
    RelativeLayout participantsContainer;
    //endregion

    //region Fields
    private User user;
    @NonNull
    private Set<NewConvParticipantHolder> addParticipants = new HashSet<>();  // holds all participants for this conversation
    /**
     * Starts as an empty Conversation with no id, which is how the send and last-seen code tell an
     * unsaved conversation apart from one known to the server.
     */
    private Conversation conversation = new Conversation(); // the conversation the messages belong to.
    @NonNull
    private Boolean foundOldConversation = false;
    @NonNull
    private Boolean newConversation = true;
    @NonNull
    private Boolean didSetLastSeen = false;
    private boolean didSendMsg = false;
    /**
     * Epoch milliseconds of the last keyboard-triggered scroll, used to allow at most one such
     * scroll every 5 seconds.
     */
    private Long lastScrollToBotTimeStamp = 0L;
    private MessagesAdapter conAdapter;
    private View contentView;
    private Boolean closeAfterSending = false;
    @Nullable
    private FilteredArrayAdapter<NewConvParticipantHolder> adapter;
    //endregion

    //region Lifecycle methods
    @Override
    protected void onDestroy() {
        // The observer is removed before the activity is torn down so NotificationCenter holds no
        // reference to it afterwards.
        NotificationCenter.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because binding looks up the annotated
        // views in the inflated layout.
        setContentView(R.layout.act_new_message);
        NotificationCenter.getInstance().addObserver(this);
        ButterKnife.bind(this);
        // The user read here is used in comparisons that assume it is non-null, such as
        // user.getId() in the header and participant checks.
        user = StoreUser.getInstance().getUser(this);
        tvHeader.setText("New conversation");
        // The switch defaults to checked and is hidden; only an existing conversation shows it and
        // sets its real value.
        switchMuteConversation.setChecked(true);
        switchMuteConversation.setVisibility(View.INVISIBLE);

        // if intent contained a conversation, initiate views
        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_CONVERSATION)) {
            // An existing conversation keeps its participants fixed, so the picker is made
            // inactive and the participants area is hidden.
            completionView.setActive(false);
            conversation = getIntent().getParcelableExtra(TAG_BUNDLE_CONVERSATION);
            newConversation = false;
            participantsContainer.setVisibility(View.GONE);
            createTitleHeaderString(conversation);
            // Opening an existing conversation reports its last message as read right away, which
            // also sets didSetLastSeen.
            setLastMsgSeen(conversation.getLastMessage(), conversation, user);
            etMessageInput.requestFocus();
            // The input gets focus but the soft keyboard stays hidden until the user taps it.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            switchMuteConversation.setVisibility(View.VISIBLE);
            // The entry for the current user is looked up by id; a checked switch mirrors a true
            // display flag, which is the unmuted state.
            final Participant me = conversation.getParticipantsAsMap().get(user.getId());
            if (me != null && me.getDisplay()) {
                switchMuteConversation.setChecked(true);
            } else {
                switchMuteConversation.setChecked(false);
            }
            switchMuteConversation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The listener keeps a reference to itself so it can be detached while the
                    // switch is reset in code and attached again afterwards.
                    final CompoundButton.OnCheckedChangeListener self = this;
                    if (Connected.isNetworkConnected(NewMessage.this)) {
                        // The participant flag is changed and the message shown before the server
                        // answers; a failed answer undoes both.
                        if (isChecked) {
                            Marsbar.showInfo(NewMessage.this, "You've un-muted this conversation.");
                            me.setDisplay(true);
                        } else {
                            Marsbar.showInfo(NewMessage.this, "You've muted this conversation.");
                            me.setDisplay(false);
                        }
                        new Conversations(new OnAsyncRequestDone() {
                            @Override
                            public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                                if (!status.isOk()) {
                                    // On failure the flag is set back and the switch is reset with
                                    // its listener removed, so the reset does not start another
                                    // mute request.
                                    me.setDisplay(!isChecked);
                                    switchMuteConversation.setOnCheckedChangeListener(null);
                                    switchMuteConversation.setChecked(!isChecked);
                                    switchMuteConversation.setOnCheckedChangeListener(self);
                                    Marsbar.showError(NewMessage.this, "Couldn't change the mute setting.\nPlease check your connection.");
                                }
                            }
                        }, NewMessage.this).muteConversation(conversation, me, 0);
                    } else {
                        // Without a network no request is made and the switch is set back to the
                        // other value.
                        switchMuteConversation.setChecked(!isChecked);
                    }
                }
            });
            switchMuteConversation.setVisibility(View.VISIBLE);
            // The mute tip is anchored under the switch, which is visible at this point.
            Tips.MUTE_CONVERSATION.show(this, switchMuteConversation, Tooltip.Gravity.BOTTOM, true);
        } // else, if intent had a specific connection, initiate views accordingly
        else if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_SPECIFIC_CONNECTION)) {
            // A single preset connection becomes the only recipient token, and the picker is
            // locked so it cannot be changed.
            NewConvParticipantHolder specificConHolder = new NewConvParticipantHolder((Connection) getIntent().getParcelableExtra(TAG_BUNDLE_SPECIFIC_CONNECTION));
            completionView.addObject(specificConHolder);
            completionView.setActive(false);
            participantsContainer.setVisibility(View.GONE);
            etMessageInput.requestFocus();
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_SHOULD_CLOSE_AFTER_SENDING)) {
            // The extra defaults to false when it is present but not a boolean.
            this.closeAfterSending = getIntent().getBooleanExtra(TAG_BUNDLE_SHOULD_CLOSE_AFTER_SENDING, false);
        }

        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_STARTING_MESSAGE)) {
            etMessageInput.setText(getIntent().getStringExtra(TAG_BUNDLE_STARTING_MESSAGE));
        }

        // The pulse loader starts stopped; it only runs while messages load or an earlier
        // conversation is looked up.
        loaderPulse.stopAnimating();
        contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but acts at most once every 5 seconds, which keeps
                // repeated layouts from scrolling again and again.
                if ((lastScrollToBotTimeStamp + (1000 * 5)) < System.currentTimeMillis() && rvConversation != null) {
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = contentView.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;
                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                        lastScrollToBotTimeStamp = System.currentTimeMillis();
                        scrollToBot();
                    }
                }
            }
        });

        // Suggestions list all stored connections first, then all stored groups, each wrapped in a
        // NewConvParticipantHolder.
        List<Connection> availableConnections = StoreConnections.getInstance().getConnections();
        List<Group> availableGroup = StoreGroups.getInstance().getGroups();
        List<NewConvParticipantHolder> availableSelections = new ArrayList<>();
        for (Connection con : availableConnections) {
            availableSelections.add(new NewConvParticipantHolder(con));
        }

        for (Group gr : availableGroup) {
            availableSelections.add(new NewConvParticipantHolder(gr));
        }

        adapter = new FilteredArrayAdapter<NewConvParticipantHolder>(this, R.layout.person_layout, availableSelections) {
            @Override
            @Nullable
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {

                if (convertView == null) {

                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);

                }

                NewConvParticipantHolder p = getItem(position);
                TextView tvFirt = (TextView) convertView.findViewById(R.id.name);
                TextView tvSeco = (TextView) convertView.findViewById(R.id.email);
                // A connection row shows its name, and its second line is only filled with the
                // address when its type is GROUP; otherwise the holder is treated as a group,
                // labelled as a subgroup of its parent or as a group.
                if (p.getSelectedConnection() != null) {
                    tvFirt.setText(p.getSelectedConnection().getName());
                    if (p.getSelectedConnection().getType() == Connection.ConnectionType.GROUP) {
                        tvSeco.setText(p.getSelectedConnection().getEmailFromFlier());
                    }
                } else {
                    String name = p.getSelectedGroup().getName();
                    tvFirt.setText(name);
                    tvSeco.setText(p.getSelectedGroup().isChild() ? "Subgroup in " + p.getSelectedGroup().getParentName() : "Group");
                }

                return convertView;
            }

            @Override
            protected boolean keepObject(@NonNull NewConvParticipantHolder selection, String mask) {
                boolean matches = false;
                mask = mask.toLowerCase(Locale.getDefault());
                if (selection.getSelectedConnection() != null) {
                    if (selection.getSelectedConnection().getType() == Connection.ConnectionType.GROUP) {
                        matches = selection.getSelectedConnection().getName().toLowerCase(Locale.getDefault()).startsWith(mask);
                    }
                } else if (selection.getSelectedGroup().getName().toLowerCase(Locale.getDefault()).startsWith(mask) || (selection.getSelectedGroup().isChild() && selection.getSelectedGroup().getParentName().toLowerCase(Locale.getDefault()).startsWith(mask))) {
                    matches = true;
                }
                return matches;
            }
        };
        // Only a new conversation gets suggestions and the recipient tip; an existing one keeps
        // the picker without an adapter.
        if (newConversation) {
            completionView.setAdapter(adapter);
            Tips.MESSAGE_RECEIVER_INFO.show(this, completionView, Tooltip.Gravity.BOTTOM, false);
        }

        completionView.allowDuplicates(false);
        completionView.allowCollapse(true);
        // Suggestions appear after one typed character, and duplicate tokens are refused by the
        // view itself.
        completionView.setThreshold(1);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        completionView.setTokenListener(new TokenCompleteTextView.TokenListener<NewConvParticipantHolder>() {
            @Override
            public void onTokenAdded(@NonNull NewConvParticipantHolder added) {
                // Adding any token closes the recipient tip.
                Tooltip.remove(NewMessage.this, Tips.MESSAGE_RECEIVER_INFO.getRawValue());
                // Only one group may be among the recipients; when another group is already held,
                // the new token is removed from the view and an error is shown.
                if (added.getSelectedGroup() != null) {
                    for (NewConvParticipantHolder holder : addParticipants) {
                        if (holder.getSelectedGroup() != null) {
                            // user tried to add two groups, which is not allowed.
                            addParticipants.add(added);
                            completionView.removeObject(added);
                            Marsbar.showError(NewMessage.this, "You can only select 1 group at a time.");
                            break;
                        }
                    }
                    addParticipants.add(added);
                } else if (added.getSelectedConnection() != null) {
                    // A connection token only enters addParticipants when its type is GROUP; that
                    // entry then triggers the lookup for an earlier conversation.
                    if (added.getSelectedConnection().getType() == Connection.ConnectionType.GROUP) {
                        addParticipants.add(added);
                        checkForExistingConversation();
                    }
                } else if (added.getSelectedGroup() == null && added.getSelectedConnection() == null) {
                    // A holder that wraps neither a connection nor a group is dropped from the
                    // view.
                    completionView.removeObject(added);
                }
                // The topic field is re-checked after each change, since it depends on how many
                // recipients are held.
                checkIfTopicShouldBeVisible();
            }

            @Override
            public void onTokenRemoved(NewConvParticipantHolder removed) {
                // In a new conversation a removed token leaves the set and the lookup runs again;
                // in an existing one the token is put back, so the participants cannot be changed
                // here.
                if (newConversation) {
                    addParticipants.remove(removed);
                    checkForExistingConversation();
                } else {
                    completionView.addObject(removed);
                }
                checkIfTopicShouldBeVisible();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(NewMessage.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvConversation.setLayoutManager(layoutManager);


        // The adapter shares the conversation object, so loadMessages can fill it before the
        // adapter is attached to the list.
        conAdapter = new MessagesAdapter(this, conversation, user, this);
        loadMessages();

        rvConversation.setAdapter(conAdapter);


        // Focusing the input scrolls to the newest message so it stays visible above the keyboard.
        etMessageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBot();
                }
            }
        });

        etTopic.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the topic field swaps the recipient tip for the subject tip.
                if (hasFocus) {
                    Tooltip.remove(NewMessage.this, Tips.MESSAGE_RECEIVER_INFO.getRawValue());
                    Tips.MESSAGE_SUBJECT_INFO.show(NewMessage.this, etTopic, Tooltip.Gravity.BOTTOM, true);
                }
            }
        });

        // A delayed scroll runs after the first layout, when the list has items to scroll to.
        rvConversation.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBot();
            }
        }, 250);


        etMessageInput.addTextChangedListener(lstnInputWatcher);

        // The send button starts in the state matching any prefilled starting message, since the
        // watcher only reacts to later changes.
        if (etMessageInput.getText().toString().length() > 0) {
            ivSend.setEnabled(true);
            ivSend.setAlpha(1);
        } else {
            ivSend.setAlpha(.3f);
            ivSend.setEnabled(false);
        }

        super.onCreate(savedInstanceState);
    }

    //endregion

    //region Helper methods

    @NonNull
    private TextWatcher lstnInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is enabled and fully opaque only while the input holds at least one
            // character; an empty input dims it to 30 percent and disables it.
            if (etMessageInput.getText().toString().length() > 0) {
                ivSend.setAlpha(1f);
                ivSend.setEnabled(true);
            } else {
                ivSend.setAlpha(.3f);
                ivSend.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //region UI Interaction Methods

    public void createTitleHeaderString(@NonNull Conversation convs) {
        // For exactly two participants the title is the other person's name and no second line is
        // added; otherwise the title is the topic or "Group conversation", followed by an optional
        // second line.
        String title = "";
        String withParticipants = "";
        if (convs.getParticipants().size() == 2) {
            for (Participant part : convs.getParticipants()) {
                if (!part.getId().equals(user.getId())) {
                    title = part.getName();
                    break;
                }
            }
        } else {
            if (convs.getTopic() != null && convs.getTopic().length() > 0) {
                title = convs.getTopic();
            } else {
                title = "Group conversation";
            }

            // A conversation tied to a group shows "By" and the creator name, or, when that is
            // null, the name of the matching group read from the groups stored on disk; no match
            // leaves the second line empty.
            if (convs.getGroupId() != null && convs.getGroupId().length() > 0) {
                String creatorName = convs.getCreatorName();
                if (creatorName == null) {
                    List<Group> groups = LocalOperations.getListfromJSON(this, LocalOperations.DiskLocation.GROUPS, Group[].class);
                    for (Group gr : groups) {
                        if (gr.getId().equals(convs.getGroupId())) {
                            withParticipants = "By " + gr.getName();
                            break;
                        }
                    }
                } else {
                    withParticipants = "By " + creatorName;
                }
            } else if (convs.getLastMessage() != null && convs.getLastMessage().getSender() != null) {
                for (Participant part : convs.getParticipants()) {
                    if (part.getId().equals(convs.getLastMessage().getSender())) {
                        withParticipants = "With " + part.getName().split(" ")[0] + " and " + (convs.getParticipants().size() - 2) + " more";
                        break;
                    }
                }
            }
            // Any conversation with other than two participants makes the mute switch visible.
            switchMuteConversation.setVisibility(View.VISIBLE);
        }

        String s = "";
        if (withParticipants.length() > 0) {
            s = title + "\n" + withParticipants;
        } else {
            s = title;
        }
        // The title part is white, and everything after it, including the newline, is light grey
        // at 70 percent size; when there is no second line the grey spans are empty.
        Spannable titleToSpan = new SpannableString(s);
        titleToSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleToSpan.setSpan(new ForegroundColorSpan(Color.LTGRAY), title.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleToSpan.setSpan(new RelativeSizeSpan(0.7f), title.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvHeader.setText(titleToSpan);
    }

    public void checkIfTopicShouldBeVisible() {
        // The topic field is shown for more than one recipient, or for a single recipient that is
        // a group. Example: one connection hides it, two connections or one group show it.
        if (addParticipants.size() > 1 || (addParticipants.size() == 1 && (addParticipants.iterator().next()).getSelectedGroup() != null)) {
            etTopic.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
        } else {
            etTopic.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }
    }

    private void sortAndScrollToBottom() {
        // Messages are sorted by creation date before the last one is taken, so the last message
        // is the newest; this assumes the list holds at least one message.
        Collections.sort(conversation.getMessages().getData(), Message.Comparators.BY_CREATED_DATE);
        conAdapter.notifyDataSetChanged();
        Message lastMsg = conversation.getMessages().get(conversation.getMessages().size() - 1);
        conversation.setLastMessage(lastMsg);
        // Taking the newest message also reports it as read to the server.
        setLastMsgSeen(lastMsg, conversation, user);
        scrollToBot();
    }

    /***
     * Gets the messages of the conversation from the API if none are held yet, otherwise sorts the held ones.
     */
    public void loadMessages() {
        // Only an existing conversation loads messages; a conversation that already holds messages
        // is sorted locally instead of fetched, and the pulse runs until getMessageCallback stops
        // it.
        if (!newConversation) {
            if (Connected.isNetworkConnected(this)) {
                if (conversation.getMessages().size() == 0) {
                    loaderPulse.startAnimating();
                    new Conversations(getMessageCallback, this).getMessagesInConversation(conversation, 0);
                } else {
                    sortAndScrollToBottom();
                }
            } else {
                Marsbar.showError(this, "No network connection");
            }
        }
    }

    public void seeParticipantsInConversation(@Nullable Conversation conv) {
        // Opens the participants screen only for a conversation with a server id and more than two
        // participants; other calls do nothing.
        if (conv != null && conv.getId() != null && conv.getId().length() > 0) {
            if (conv.getParticipants().size() > 2) {
                Intent participantsIntent = new Intent(this, ConversationParticipants.class);
                Bundle bun = new Bundle();
                bun.putParcelable("io.flier.conversation.participants.conversation", conv);
                participantsIntent.putExtras(bun);
                NewMessage.this.startActivity(participantsIntent);
            }
        }
    }

    public void changeSubjectPopupForConversation(@NonNull final Conversation conv) {
        Options.createInputPopup(NewMessage.this, "Change subject", new Options.InputPopupCallback() {
            @Override
            public void popupFinished(boolean wasCancelled, @NonNull final String inputText) {
                // Cancelling does nothing and an empty subject only shows an error; a non-empty
                // subject is sent first.
                if (!wasCancelled) {
                    if (inputText.length() > 0) {
                        new Conversations(new OnAsyncRequestDone() {
                            @Override
                            public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                                // The local topic, header and stored conversation change only
                                // after the server accepts the new subject.
                                if (status.isOk()) {
                                    conv.setTopic(inputText);
                                    createTitleHeaderString(conv);
                                    StoreConversations.getInstance().updateConversation(NewMessage.this, conv);
                                } else {
                                    Marsbar.showError(NewMessage.this, "Couldn't change the subject.\nPlease check your connection.");
                                }
                            }
                        }, NewMessage.this).changeTopicOnConversation(inputText, conv, 0);
                    } else {
                        Marsbar.showError(NewMessage.this, "Subject can't be empty.");
                    }
                }
            }
        });
    }
    //endregion

    //endregion

    //region Click methods
    @OnClick(R.id.act_new_msg_tv_header)
    public void headerWasClicked() {
        if (conversation != null) {
            // Only the creator of a conversation with more than two participants gets the option
            // to change the subject; everyone else goes straight to the participants screen, which
            // ignores conversations of two.
            if (conversation.getCreatorId() != null && conversation.getCreatorId().equals(user.getId()) && conversation.getParticipants().size() > 2) {
                Options.createOptionsList(NewMessage.this, "What do you want to do?", "", new CharSequence[]{"Change conversation subject.", "See participants in conversation."}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int position) {
                        if (position == 0) {
                            changeSubjectPopupForConversation(conversation);
                        } else if (position == 1) {
                            seeParticipantsInConversation(conversation);
                        }
                    }
                });
            } else {
                seeParticipantsInConversation(conversation);
            }
        }
    }

    @OnClick(R.id.act_new_msg_send)
    public void sendClicked() {
        // The keyboard closes on every tap, but nothing else happens when the input is empty.
        KeyboardHelper.closeKeyboard(this, etMessageInput);
        if (etMessageInput.getText().toString().length() > 0) {
            if (Connected.isNetworkConnected(this)) {
                // While sending, the button becomes a spinner and the input is locked; each
                // failing branch below restores these three views.
                pgbLoadingSend.setVisibility(View.VISIBLE);
                ivSend.setVisibility(View.INVISIBLE);
                etMessageInput.setEnabled(false);
                // A conversation is created first only for a new conversation with recipients and
                // no earlier conversation found; otherwise the message goes into the current
                // conversation.
                if (newConversation && !foundOldConversation && addParticipants.size() > 0) {
                    List<Participant> participants = new ArrayList<>();
                    Group foundGroup = null;
                    // Connections become Participant entries with an empty second field, while a
                    // group is kept apart and passed on its own.
                    for (NewConvParticipantHolder participantHolder : addParticipants) {
                        if (participantHolder.getSelectedConnection() != null) {
                            participants.add(new Participant(participantHolder.getSelectedConnection().getId(), "", participantHolder.getSelectedConnection().getName()));
                        } else if (participantHolder.getSelectedGroup() != null) {
                            foundGroup = participantHolder.getSelectedGroup();
                        }
                    }

                    // The topic field shakes when a topic is needed but missing. Example: one
                    // connection with no group skips the check and sends even without a topic; two
                    // connections or one group with an empty topic shake; one group with a topic
                    // creates the conversation.
                    if (((foundGroup == null && participants.size() <= 1) || etTopic.getText().toString().length() <= 0) && !(participants.size() == 1 && foundGroup == null)) {
                        Anims.addShakeAnimation(etTopic);
                        pgbLoadingSend.setVisibility(View.INVISIBLE);
                        ivSend.setVisibility(View.VISIBLE);
                        etMessageInput.setEnabled(true);
                    } else {
                        new Conversations(new OnAsyncRequestDone() {
                            @Override
                            public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                                if (status.isOk()) {
                                    Gson tempGson = GsonHelper.generateProperGson().create();
                                    // The created conversation from the response replaces the
                                    // current one in the activity and the adapter, and the input
                                    // text is read again here to build the first message.
                                    Conversation newConv = tempGson.fromJson(returnedData, Conversation.class);
                                    conversation = newConv;
                                    conAdapter.setConversation(conversation);
                                    Message newMessage = new Message(user.getId(), etMessageInput.getText().toString());
                                    // Once created the screen counts as an existing conversation,
                                    // so removed tokens are put back and later sends take the
                                    // direct path.
                                    newConversation = false;
                                    createTitleHeaderString(newConv);
                                    sendMessageInConversation(newMessage, newConv);
                                } else {
                                    pgbLoadingSend.setVisibility(View.INVISIBLE);
                                    ivSend.setVisibility(View.VISIBLE);
                                    etMessageInput.setEnabled(true);
                                    Marsbar.showError(NewMessage.this, "Couldn't create conversation.\nplease check your connection.");
                                }
                            }
                        }, this).createNewConversationWith(participants, foundGroup, etTopic.getText().toString(), 0);
                    }
                } else {
                    // Posting into a found earlier conversation locks the picker: it is dimmed,
                    // loses its suggestions and the screen stops counting as new.
                    if (foundOldConversation) {
                        completionView.setAlpha(.7f);
                        completionView.setAdapter(null);
                        newConversation = false;
                    }

                    Message newMessage = new Message(user.getId(), etMessageInput.getText().toString());
                    sendMessageInConversation(newMessage, conversation);
                }
            } else {
                etMessageInput.setEnabled(true);
                ivSend.setVisibility(View.VISIBLE);
                pgbLoadingSend.setVisibility(View.INVISIBLE);
                Marsbar.showError(NewMessage.this, "No network connection.");
            }

        }
    }

    @OnClick(R.id.act_new_msg_back)
    public void backClicked() {
        // The result must be set before finish, since the caller only sees the result that was set
        // when the activity closes.
        prepareReturnResult();
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // The system back press returns the same result as the back button.
        prepareReturnResult();
        super.onBackPressed();
    }
    //endregion

    //region API Request Methods
    public void sendMessageInConversation(@NonNull final Message newMsg, @NonNull final Conversation conv) {
        if (Connected.isNetworkConnected(NewMessage.this)) {
            // A conversation without a server id sends nothing, but the input and send button are
            // still restored at the end.
            if (conv.getId() != null && conv.getId().length() > 0) {
                etMessageInput.setText("");
                // add data to message and show it in conversation
                Meta tempMeta = new Meta();
                // The local copy gets creation and update times in whole seconds as strings, so it
                // can be shown at once while the request runs.
                tempMeta.setCreatedAt((System.currentTimeMillis() / 1000) + "");
                tempMeta.setUpdatedAt((System.currentTimeMillis() / 1000) + "");
                newMsg.setMeta(tempMeta);
                // The message is added to the list as sending right away; the answer later marks
                // it as sent or as an error.
                newMsg.setState(Message.MessageState.IS_SENDING);
                conAdapter.addItem(newMsg);
                etMessageInput.setEnabled(true);
                // After the first message the recipient picker, topic field and divider are hidden
                // and the picker loses its suggestions.
                completionView.setVisibility(View.GONE);
                participantsContainer.setVisibility(View.GONE);
                completionView.setAdapter(null);
                etTopic.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
                scrollToBot();

                // send message to API
                new Conversations(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            // Fields from the server answer are filled into the same message
                            // object that is already in the list, so the row updates without being
                            // added again.
                            GsonHelper.populate(returnedData, Message.class, newMsg);
                            conversation.setLastMessage(newMsg);
                            setLastMsgSeen(newMsg, conversation, user);
                            didSetLastSeen = true;
                            didSendMsg = true;
                            newMsg.setState(Message.MessageState.SENT);
                            MixpanelIntegrated mixpanel = new MixpanelIntegrated(NewMessage.this);
                            mixpanel.trackSentMessage(conversation, newMsg);
                            // With close-after-sending set, the screen closes through backClicked,
                            // which also sets the result.
                            if (closeAfterSending) {
                                backClicked();
                            }
                        } else {
                            Message msgWithError = newMsg;
                            // A failed message stays in the list marked as an error; tapping it
                            // offers to send it again through messageWasClicked.
                            msgWithError.setState(Message.MessageState.ERROR);
                        }
                        conAdapter.notifyDataSetChanged();
                    }
                }, this).addNewMessageToConversation(newMsg, conv, 0);
            }
        } else {
            Marsbar.showError(this, "No network connection.");
        }

        // These run right after the request call returns and also on the offline and missing-id
        // paths, so the input and send button are always restored.
        etMessageInput.setEnabled(true);
        ivSend.setVisibility(View.VISIBLE);
        pgbLoadingSend.setVisibility(View.INVISIBLE);
    }

    public void scrollToBot() {
        // When the message list reports another page, the target is size instead of size - 1.
        // Example: 10 messages with another page scroll to position 10, without another page to
        // position 9.
        rvConversation.scrollToPosition(conversation.getMessages().hasNext() ? conversation.getMessages().size() : conversation.getMessages().size() - 1);
    }

    public void checkForExistingConversation() {
        // The lookup for an earlier conversation only runs for exactly one recipient that is a
        // connection; one group recipient does nothing, and any other count resets to an empty new
        // conversation.
        if (addParticipants.size() == 1) {
            Connection con = ((NewConvParticipantHolder) addParticipants.iterator().next()).getSelectedConnection();
            if (Connected.isNetworkConnected(NewMessage.this) && con != null) {
                loaderPulse.startAnimating();
                new Conversations(new OnAsyncRequestDone() {
                    @Override
                    public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                        if (status.isOk()) {
                            List<Conversation> conversations = ConversationWrapper.jsonStrToConversations(returnedData);
                            // The recipient count is checked again in the answer, because the
                            // selection may have changed while the request was running; a found
                            // conversation is shown and its messages loaded.
                            if (conversations.size() > 0 && addParticipants.size() == 1) {
                                foundOldConversation = true;
                                newConversation = false;
                                conversation = conversations.get(0);
                                createTitleHeaderString(conversation);
                                conAdapter.setConversation(conversation);
                                loadMessages();
                            } else {
                                // no earlier conversation found, start with an empty one
                                conversation = new Conversation();
                                conAdapter.setConversation(conversation);
                                conAdapter.notifyDataSetChanged();
                                newConversation = true;
                            }
                        }
                        // The pulse stops whether or not the request succeeded.
                        loaderPulse.stopAnimating();
                    }
                }, NewMessage.this).getConversationByParticipantId(new Participant(con.getId(), "", con.getName()), 0);
            }
        } else {
            // Clearing didSetLastSeen means closing now returns RESULT_CANCELED, unless a later
            // message marks something as read.
            foundOldConversation = false;
            didSetLastSeen = false;
            conversation = new Conversation();
            conAdapter.setConversation(conversation);
            conAdapter.notifyDataSetChanged();
            tvHeader.setText("New conversation");
        }
    }

    public void setLastMsgSeen(@NonNull final Message msgSeen, @NonNull final Conversation conv, @NonNull final User user) {
        // Runs only with a network and a conversation that has a server id; the current user's
        // last read message id is set and the activity's current conversation is saved to the
        // store.
        if (Connected.isNetworkConnected(NewMessage.this) && conv.getId() != null && conv.getId().length() > 0) {
            didSetLastSeen = true;
            for (Participant parti : conv.getParticipants()) {
                if (parti.getId().equals(user.getId())) {
                    parti.setLastReadMessageId(msgSeen.getId());
                    StoreConversations.getInstance().updateConversation(this, conversation);
                    break;
                }
            }
            new Conversations(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                    }
                }
            }, NewMessage.this).setLastReadMessage(msgSeen, conv, new Participant(user.getId(), switchMuteConversation.isChecked()), 0);
        }
    }

    public void prepareReturnResult() {
        // The caller gets the current conversation and the sent flag only when a read marker was
        // set during this visit; otherwise the result is cancelled.
        if (didSetLastSeen) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(TAG_RESULT_CONVERSATION, (Parcelable) conversation);
            returnIntent.putExtra(TAG_RESULT_DID_SEND_MSG, didSendMsg);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }
    //endregion

    //region Data callback handlers

    @NonNull
    private OnAsyncRequestDone getMessageCallback = new OnAsyncRequestDone() {
        @Override
        public void AsyncRequestDone(@NonNull final String returnedData, @NonNull final ApiResponseStatus status, int returnTag) {
            if (status.isOk()) {
                // The messages from the answer are loaded into the conversation and then sorted so
                // the newest one is last and marked as read.
                conversation.getMessages().setJsonStrAsData(returnedData, true, Message[].class);
                sortAndScrollToBottom();
            } else {
                Marsbar.showError(NewMessage.this, "Couldn't load messages.\nPlease check your connection.");
            }
            // The pulse stops on success and on failure alike.
            loaderPulse.stopAnimating();
        }
    };
    //endregion

    @Override
    public void update(Observable observable, Object data) {
        // Notifications are expected as a Bundle; only a message-added event that names both a
        // conversation and a message and matches the open conversation is handled.
        final Bundle bun = (Bundle) data;
        if (bun.containsKey(GcmProperties.General.pType) && bun.getString(GcmProperties.General.pType).equals(GcmTypes.MESSAGE_ADDED.getRawValue())) {
            if (bun.containsKey(GcmProperties.Conversation.pConversationId) && bun.containsKey(GcmProperties.Conversation.pMessageId)) {
                String convId = bun.getString(GcmProperties.Conversation.pConversationId);
                if (convId != null && convId.equals(conversation.getId())) {
                    // Get the message as the update notification only contains info about which message was added.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Conversations(new OnAsyncRequestDone() {
                                @Override
                                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
                                    if (status.isOk()) {
                                        Gson tempGson = GsonHelper.generateProperGson().create();
                                        Message msg = tempGson.fromJson(returnedData, Message.class);
                                        // A message already in the list, such as one this screen
                                        // just sent, is matched by id and skipped, so it is never
                                        // shown twice.
                                        boolean foundMsg = false;
                                        for (Message innerMsg : conversation.getMessages().getData()) {
                                            if (innerMsg.getId().equals(msg.getId())) {
                                                foundMsg = true;
                                                break;
                                            }
                                        }
                                        if (!foundMsg) {
                                            conversation.setLastMessage(msg);
                                            conversation.getMessages().add(msg);
                                            // The message was appended, so the new last row
                                            // (after any load more row) is reported as inserted
                                            // and the scroll is delayed 500 ms to let the list
                                            // update.
                                            conAdapter.notifyItemInserted(conAdapter.getItemCount() - 1);

                                            rvConversation.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollToBot();
                                                }
                                            }, 500);
                                        }
                                    }
                                }
                            }, NewMessage.this).getSpecificMsgInConversation(conversation, bun.getString(GcmProperties.Conversation.pMessageId), 0);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void avatarWasClickedForMessage(@NonNull final Message msg) {
        // Tapping an avatar does nothing for the user's own messages or for a sender missing from
        // the stored connections; otherwise the connection screen opens with the first shared
        // organization, if any.
        if (!msg.getSender().equals(user.getId())) {
            Connection con = StoreConnections.getInstance().getConnectionById(msg.getSender());
            Intent conIntent = new Intent(this, SingleConnectionHolder.class);
            Bundle bun = new Bundle();
            if (con != null) {
                bun.putParcelable("io.flier.selected.con", con);
                if (con.getSharedOrganizations().size() > 0) {
                    bun.putParcelable("io.flier.group.picked", con.getSharedOrganizations().get(0));
                }
                conIntent.putExtras(bun);
                startActivity(conIntent);
            }
        }
    }

    @Override
    public void messageWasClicked(@NonNull final Message msg) {
        // Only messages in the error state can be sent again; the failed row is removed first
        // because sendMessageInConversation adds the message back with fresh times.
        if (msg.getState() == Message.MessageState.ERROR) {
            Options.createOptionsList(this, "Re-send message?", "", new CharSequence[]{"Yes"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    conAdapter.removeItem(msg);
                    sendMessageInConversation(msg, conversation);
                }
            });
        }
    }
}
