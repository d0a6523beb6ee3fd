/*
 * Shows the contact details of either a saved connection or a user's flier: profile picture, phone
 * numbers, email, shared groups and a note. One factory stores a Connection parcelable in the
 * arguments and the other a user JSON string. onCreate restores whichever is present, and
 * onCreateView binds the views, styles and tags each float label, then fills them through
 * insertDataInView. A single click listener dispatches on each label's tag: the note opens the
 * note editor for a result, phone fields offer call or message, and the email field offers email.
 * deleteNote sends a cleared note to the server and, on success, updates this view and the shared
 * connection store.
 */
package io.flier.fragments.connections;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.flier.activities.ConnectionNote;
import io.flier.activities.popup.Options;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Connections;
import io.flier.model.domains.ContentHolder;
import io.flier.model.domains.Details;
import io.flier.model.domains.Flier;
import io.flier.model.domains.FlierContent;
import io.flier.model.domains.Phones;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreConnections;

import java.util.List;

public class SingleConnection extends Fragment {

    //the selected connection
    public static final String BUNDLE_SELECTED_CON = "io.flier.selected.con";
    public static final String ID_FRAG_SELECTED_CON = "io.flier.selected.con.id.345935824352";

    public static final String BUNDLE_SELECTED_USER = "io.flier.use.current.user";
    /**
     * Request code passed to startActivityForResult when the note editor is opened.
     */
    public static final int TAG_EDIT_NOTE = 291;
    /**
     * Tags stored on the labels and their edit texts; OCLLabelClicked compares the clicked view's
     * tag against them, and tag 0 means the label has no action.
     */
    public static final int TAG_PHONE = 231;
    public static final int TAG_EMAIL = 2312;
    public static final int TAG_NOTE = 239;
    @BindView(R.id.frag_s_con_iv_profile_pic)
    RoundedImageView ivConPicture;
    /**
     * Non-null only when the arguments held a connection, which puts the fragment in connection
     * mode; otherwise the user's flier is shown.
     */
    @Nullable
    private Connection selectedConnection;
    /**
     * Taken from the user parsed in onCreate; it stays null when no user was given or parsing gave
     * null.
     */
    @Nullable
    private Flier flier = null;
    private User user;

    @BindView(R.id.frag_s_con_fl_mobile)
    FloatLabel etConMobile;
    @BindView(R.id.frag_s_con_fl_direct)
    FloatLabel etConDirect;
    @BindView(R.id.frag_s_con_fl_office)
    FloatLabel etConOffice;
    @BindView(R.id.frag_s_con_fl_email)
    FloatLabel etConEmail;
    @BindView(R.id.frag_s_con_tv_note)
    FloatLabel tvNote;
    @BindView(R.id.frag_s_con_tv_sharedgroups)
    FloatLabel tvSharedGroups;

    @NonNull
    public View.OnClickListener OCLLabelClicked = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull final View view) {

            // Unboxes the tag; the shared groups label is tagged 0, so its clicks do nothing.
            if ((Integer) view.getTag() != 0) {

                // equals autoboxes the constant, so the comparison is by value, for example
                // Integer 239 equals TAG_NOTE.
                if (view.getTag().equals(TAG_NOTE)) {

                    final Intent noteIntent = new Intent(getActivity(), ConnectionNote.class);
                    noteIntent.putExtra("io.flier.selected.connecion", selectedConnection);
                    startActivityForResult(noteIntent, TAG_EDIT_NOTE);

                } else {
                    // An empty field offers no actions, so no dialog is shown for a missing number
                    // or email.
                    final String input = ((EditText) view).getText().toString();

                    if (input.length() > 0) {

                        final CharSequence[] actions;

                        // Any tag other than TAG_PHONE, which here means TAG_EMAIL, gets the
                        // single Email action.
                        if (view.getTag().equals(TAG_PHONE))
                            actions = new CharSequence[]{"Call", "Message"};
                        else
                            actions = new CharSequence[]{"Email"};


                        Options.createOptionsList(SingleConnection.this.getActivity(), "Action for "
                                + input, "", actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int position) {

                                // The position is the index into actions, so for phones 0 is Call
                                // and 1 is Message, and for email only 0 is handled.
                                if (view.getTag().equals(TAG_PHONE)) {
                                    if (position == 0) {
                                        callNumber(input);
                                    } else if (position == 1) {
                                        sendMessage(input);
                                    }
                                } else {
                                    if (position == 0)
                                        sendEmail(input);
                                }
                            }
                        });
                    }

                }

            }

        }
    };

    @NonNull
    public static SingleConnection newInstance(String user) {
        final SingleConnection returningInstance = new SingleConnection();

        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_SELECTED_USER, user);

        returningInstance.setArguments(bundle);

        return returningInstance;
    }

    @NonNull
    public static SingleConnection newInstance(Connection connection) {
        final SingleConnection returningInstance = new SingleConnection();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SELECTED_CON, connection);

        returningInstance.setArguments(bundle);

        return returningInstance;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            final Bundle bundle = getArguments();
            // The connection key is checked first, so it wins if both keys are present; a null
            // parcelable is replaced by an empty Connection, which keeps the fragment in
            // connection mode.
            if (bundle.containsKey(BUNDLE_SELECTED_CON)) {
                selectedConnection = bundle.getParcelable(BUNDLE_SELECTED_CON);
                if (selectedConnection == null) {
                    selectedConnection = new Connection();
                }
            } else if (bundle.containsKey(BUNDLE_SELECTED_USER)) {
                // Uses the Gson configuration from GsonHelper, so the user JSON is parsed with
                // that helper's settings.
                final Gson gson = GsonHelper.generateProperGson().create();
                user = gson.fromJson(bundle.getString(BUNDLE_SELECTED_USER), User.class);

                if (user != null) {
                    flier = user.getFlier();
                }
            }


        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_single_connection, container, false);
        ButterKnife.bind(this, view);

        // Tag 0 styles the shared groups label like the others but gives it no click action.
        modifyFloatLabel(tvSharedGroups, 0);
        modifyFloatLabel(tvNote, TAG_NOTE);
        modifyFloatLabel(etConMobile, TAG_PHONE);
        modifyFloatLabel(etConDirect, TAG_PHONE);
        modifyFloatLabel(etConOffice, TAG_PHONE);
        modifyFloatLabel(etConEmail, TAG_EMAIL);

        // A non-null connection selects connection mode; otherwise the flier's details are used.
        insertDataInView(selectedConnection != null);

        // Set after insertDataInView, so this label text and hint apply in both modes.
        tvNote.getLabel().setText("Click to add note");
        tvNote.getEditText().setHint("Click to add note");
        tvNote.getEditText().setHintTextColor(ContextCompat.getColor(getContext(), R.color.flier_light_gray));
        return view;
    }

    /**
     * Fills the picture, phones, email, shared groups and note from the connection when
     * useConnection is true and a connection exists, else from the flier. With neither source, the
     * placeholder picture is shown and the email label is hidden.
     */
    public void insertDataInView(final Boolean useConnection) {
        //set the user's image
        String picUrl = "";

        //if is a connection
        if (useConnection && selectedConnection != null) {
            // The connection picture is requested at 150 and the flier thumbnail at 50, each read
            // through its own model method.
            picUrl = selectedConnection.getPictureUrl(getContext(), 150);
        } else if (flier != null) {

            if (flier.getImage() != null) {
                picUrl = flier.getImage().getThumbnailWithFallback(getContext(), 50);
            } else picUrl = "";
        }
        // Picasso rejects an empty path, so an empty URL sets the placeholder resource directly
        // instead of loading.
        if (picUrl.length() > 0) {

            Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.ic_no_profile_picture).into(ivConPicture);
        } else {
            ivConPicture.setImageResource(R.drawable.ic_no_profile_picture);
        }

        Phones phones = null;
        String email = "";
        if (useConnection && selectedConnection != null) {
            phones = selectedConnection.getPhonesFromFlier();
            email = selectedConnection.getEmailFromFlier();
        } else if (flier != null) {

            // Only the first DETAILS content item supplies phones and email; with none, phones
            // stays null and email stays empty.
            for (final ContentHolder content : flier.getContent()) {
                if (content.getContent().getType() == FlierContent.ContentType.DETAILS) {
                    phones = ((Details) content.getContent()).getPhones();
                    email = ((Details) content.getContent()).getEmail();
                    break;
                }
            }
        }

        if (useConnection && selectedConnection != null) {
            String groupName = "";

            // Joins group names with a comma and space, for example A, B, C gives "A, B, C", one
            // group gives "A", and an empty list gives an empty string.
            final List<SharedOrganization> groups = selectedConnection.getSharedOrganizations();
            for (int i = 0; i < groups.size(); i++) {
                if (i == groups.size() - 1) {
                    groupName += groups.get(i).getName();
                } else {
                    groupName += groups.get(i).getName() + ", ";
                }
            }

            tvSharedGroups.getEditText().setText(groupName);
        }


        // When phones is null, the three phone labels keep whatever visibility the layout gave
        // them.
        if (phones != null) {
            // Each phone label is shown only for a non-empty number.
            if (phones.getMobile().length() > 0) {
                etConMobile.getEditText().setText(phones.getMobile());
                etConMobile.setVisibility(View.VISIBLE);
            } else {
                etConMobile.setVisibility(View.GONE);
            }
            if (phones.getDirect().length() > 0) {
                etConDirect.getEditText().setText(phones.getDirect());
                etConDirect.setVisibility(View.VISIBLE);
            } else {
                etConDirect.setVisibility(View.GONE);
            }
            if (phones.getOffice().length() > 0) {
                etConOffice.getEditText().setText(phones.getOffice());
                etConOffice.setVisibility(View.VISIBLE);
            } else {
                etConOffice.setVisibility(View.GONE);
            }
        }
        if (email.length() > 0) {
            etConEmail.getEditText().setText(email);
            etConEmail.setVisibility(View.VISIBLE);
        } else {
            etConEmail.setVisibility(View.GONE);
        }

        if (useConnection && selectedConnection != null) {
            tvNote.getEditText().setText(selectedConnection.getNote());
        }
    }

    /**
     * Updates the connection's note when in connection mode, then shows the note label with the
     * new text; postInvalidate requests a redraw.
     */
    public void setNote(@NonNull final String note) {

        if (selectedConnection != null) {
            selectedConnection.setNote(note);
        }

        tvNote.setVisibility(View.VISIBLE);

        tvNote.getEditText().setText(note);

        tvNote.postInvalidate();
    }

    /**
     * The tag goes on both the label and its edit text, because the listener receives the edit
     * text. Making the edit text unfocusable stops typing, so a tap arrives as a click instead.
     */
    public void modifyFloatLabel(@NonNull final FloatLabel label, final int tag) {
        label.setTag(tag);
        label.getEditText().setTag(tag);
        label.setClickable(true);
        label.getEditText().setFocusable(false);
        label.getEditText().setOnClickListener(OCLLabelClicked);
        label.getEditText().setClickable(true);

        //The text that is shown in the editText
        label.getEditText().setTextSize(20);
        label.getEditText().setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        label.getEditText().setTextColor(ContextCompat.getColor(getContext(), R.color.flier_label_gray));

        //The small text that is shown on top of the edit text
        label.getLabel().setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        label.getLabel().setTextColor(ContextCompat.getColor(getContext(), R.color.flier_almost_black));
        label.getLabel().setTextSize(16);
    }

    public void sendMessage(final String phoneNumber) {
        final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The sms scheme with ACTION_VIEW opens a messaging app addressed to the number.
        sendIntent.setData(Uri.parse("sms:" + phoneNumber));

        startActivity(sendIntent);
    }

    public void callNumber(@NonNull final String phoneNumber) {
        // Spaces are removed from the number, so "12 34 56" becomes "tel:123456"; ACTION_DIAL
        // opens the dialer without placing the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber.replace(" ", "")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void sendEmail(final String email) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets the chooser at apps that handle email messages, and the
        // address goes in EXTRA_EMAIL as a one-element array.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Sends a copy that keeps the id and favorite flag but carries an empty note. Without a
     * network connection it returns without a request or a message.
     */
    public void deleteNote(@NonNull final Connection deletingNoteConnection) {

        final Connection holder = new Connection();
        holder.setFavorite(deletingNoteConnection.isFavorite());
        holder.setNote("");
        holder.setId(deletingNoteConnection.getId());

        if (Connected.isNetworkConnected(getContext())) {
            new Connections(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(final String returnedData, @NonNull final ApiResponseStatus status, final int returnTag) {
                    if (status.isOk()) {
                        // On success the view, the given connection and the shared store are all
                        // updated to the empty note, in that order.
                        setNote("");

                        deletingNoteConnection.setNote("");

                        //update the singleton
                        StoreConnections.getInstance().updateConnection(deletingNoteConnection, getContext());
                    } else {
                        Toast.makeText(getContext(), "Couldn't delete note, please check your connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, getContext()).editGeneralConnection(holder, 100);
        }
    }
}
