/*
 * Acts as the invite step of group creation. It shows the group's code and offers four ways to
 * share it: an address-book invite activity, a Facebook message or share dialog, a LinkedIn invite
 * activity, and the system share sheet with a text message. Results of the two invite activities
 * come back through onActivityResult, which shows a marker and a success bar; every other result
 * is passed to the Facebook callback manager, whose dialogs report through the shared callback
 * field. The host must implement CreateGroupParent. Every button does nothing while it has no
 * group, and continuing always advances.
 */
package io.flier.fragments.creategroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import io.flier.activities.cjgroup.InviteByAB;
import io.flier.activities.cjgroup.InviteByLinkedIn;
import io.flier.activities.interfaces.CreateGroupParent;
import io.flier.app.Environment;
import io.flier.flierapp.R;
import io.flier.layout.Marsbar;
import io.flier.model.domains.Group;
import io.flier.model.local.StringResourceHelper;

public class GroupInviteMembers extends Fragment implements CreateGroupChild {

    private CreateGroupParent mParent;

    /**
     * Request codes for the address-book and LinkedIn activities; onActivityResult matches these
     * two codes and sends all other results to the Facebook callback manager.
     */
    private static final int TAG_RESULT_BY_AB = 38;
    private static final int TAG_RESULT_BY_LI = 39;
    /**
     * Created in onCreateView. Both Facebook dialogs register with it, and onActivityResult
     * forwards unmatched results to it so the callback below fires.
     */
    private CallbackManager callbackManager;
    /**
     * Kept so onDestroyView can release the bound views and click listeners.
     */
    private Unbinder unbinder;

    @BindView(R.id.frag_group_invite_tv_ab_share_count) TextView tvAbCount;
    @BindView(R.id.frag_group_invite_tv_fb_shared) TextView tvFacebookShared;
    @BindView(R.id.frag_group_invite_tv_li_shared) TextView tvLinkedinShared;
    @BindView(R.id.frag_group_invite_tv_groupcode) TextView tvGroupCode;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mParent = (CreateGroupParent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CreateGroupParent");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout llContainer = (LinearLayout) inflater.inflate(R.layout.frag_create_group_invite, container, false);
        unbinder = ButterKnife.bind(this, llContainer);

        //Callback manager for Facebook sharing.
        callbackManager = CallbackManager.Factory.create();

        //Set values.
        Group group = mParent.getGroup();
        // Without a group, the code label keeps whatever text the layout gives it.
        if(group != null) {
            tvGroupCode.setText(group.getCode());
        }

        return llContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding throws if unbind is called twice, so the field is nulled after the first
        // call and the check skips later calls.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void goToNextClicked(CreateGroupParent mParent) {
         // Uses the parent passed in rather than the field. Sharing is optional, so no check comes
         // before advancing.
         mParent.goToNext();
    }

    @OnClick(R.id.frag_group_invite_btn_ab) public void abClicked() {
        if(mParent.getGroup() != null) {
            Intent ab = new Intent(getActivity(), InviteByAB.class);
            // The Group goes into the intent as an extra, which is only possible because Group is
            // Parcelable or Serializable.
            ab.putExtra("io.flier.invite.by.ab.group", mParent.getGroup());
            startActivityForResult(ab, TAG_RESULT_BY_AB);
        }
    }

    @OnClick(R.id.frag_group_invite_btn_facebook) public void facebookClicked() {
        Group group = mParent.getGroup();
        if(group != null) {
            // Builds a link share from Environment URLs, a quote from StringResourceHelper and the
            // group code. For example, code AB12 gives the description: Join the group with
            // "AB12".
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("Invite to " + group.getName() + " on Flier.")
                    .setImageUrl(Uri.parse(Environment.getImageUrlForSharing()))
                    .setContentUrl(Uri.parse(Environment.getGetAppUrl()))
                    .setQuote(StringResourceHelper.getCreatedAGroup(getActivity(), group))
                    .setContentDescription("Join the group with \"" + group.getCode() + "\".")
                    .build();

            // Tries the message dialog first, then the share dialog, and shows an error if neither
            // can show link content on this device.
            if (MessageDialog.canShow(ShareLinkContent.class)) {
                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.registerCallback(callbackManager, callback);
                dialog.show(content);

            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog dialog = new ShareDialog(getActivity());
                dialog.registerCallback(callbackManager, callback);
                dialog.show(content);

            } else {
                Marsbar.showError(getActivity(), "Facebook isn't able to share from this device. You might need to install their apps.");
            }
        }
    }

    /**
     * Both dialogs share this callback. Success reveals the Facebook marker, cancel does nothing,
     * and an error shows a network hint.
     */
    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            tvFacebookShared.setVisibility(View.VISIBLE);
            Marsbar.showSuccess(getActivity(), "Shared on Facebook..");
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            Marsbar.showError(getActivity(), "Something went wrong when sharing on Facebook. Check your network connection.");
        }
    };

    @OnClick(R.id.frag_group_invite_btn_linkedin) public void linkedClicked() {
        Group group = mParent.getGroup();
        if(group != null) {
            Intent invite = new Intent(getActivity(), InviteByLinkedIn.class);
            invite.putExtra("io.flier.invite.by.linked.in.group", group);
            startActivityForResult(invite, TAG_RESULT_BY_LI);
        }
    }

    /**
     * Sends the same created-a-group text as the Facebook quote through an ACTION_SEND chooser as
     * text/plain.
     */
    @OnClick(R.id.frag_group_invite_ll_groupcode) public void groupCodeClicked() {
        Group group = mParent.getGroup();
        if(group != null) {
            String msg = StringResourceHelper.getCreatedAGroup(getActivity(), group);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Invite to your group."));
        }
    }

    @OnClick(R.id.frag_group_invite_iv_faq) public void faqClicked() {
        // Only informational: the empty listener means Ok just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Groups have an unique shortcode.")
                .setMessage("People can join by entering this code in the app. Click the code to copy and share it.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For an address-book result, the share count is read with a default of 0. For example, 5
        // shows "SHARED TO: 5" and "Shared to 5 from your Address book..".
        if (requestCode == TAG_RESULT_BY_AB &&
                resultCode == Activity.RESULT_OK) {

            int sharedCount = data.getIntExtra("io.flier.invite.by.ab.share.count", 0);
            tvAbCount.setText("SHARED TO: " + sharedCount);
            tvAbCount.setVisibility(View.VISIBLE);
            Marsbar.showSuccess(getActivity(), "Shared to " + sharedCount + " from your Address book..");

        } else if(requestCode == TAG_RESULT_BY_LI &&
                resultCode == Activity.RESULT_OK) {

            tvLinkedinShared.setVisibility(View.VISIBLE);
            Marsbar.showSuccess(getActivity(), "Shared on LinkedIn..");

        } else {
            // Also receives address-book or LinkedIn results that were not RESULT_OK, so those go
            // to the Facebook manager too.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
