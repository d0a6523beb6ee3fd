/*
 * Shows an existing group's name, code and image for editing, and saves changes through the
 * StoreGroups singleton. The group arrives as a parcelable intent extra. Saving validates both
 * fields, sends an edited copy to the store and, on success, replaces the held group with the
 * store's result and redraws. Between onCreate and onDestroy the activity also observes the store,
 * rereading the group by id whenever wasMe accepts a notification. Tapping the image opens
 * CreateGroupContainer.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import io.flier.activities.cjgroup.CreateGroupContainer;
import io.flier.div.Connected;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.layout.CircleTransform;
import io.flier.layout.Marsbar;
import io.flier.model.domains.Group;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreGroups;

import java.util.Observable;
import java.util.Observer;

public class EditGroup extends Activity implements Observer {

    public static final String TAG_EXTRA_GROUP = "io.flier.edit.group.group";

    @BindView(R.id.act_edit_gr_iv_img)
    ImageView ivGroupImage;

    @BindView(R.id.act_edit_gr_fl_name)
    FloatLabel flName;

    @BindView(R.id.act_edit_gr_fl_groupcode)
    FloatLabel flGroupCode;

    /**
     * Null when the intent carried no group extra; saveClicked then refuses to save and update
     * does nothing.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_group);
        ButterKnife.bind(this);

        // Registered here and removed in onDestroy, so the singleton store stops notifying this
        // activity once it is destroyed.
        StoreGroups.getInstance().addObserver(this);

        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(TAG_EXTRA_GROUP)) {
            group = getIntent().getParcelableExtra(TAG_EXTRA_GROUP);
            setDataInViewByGroup(group);
        }
        // Keeps the soft keyboard from opening on its own when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StoreGroups.getInstance().deleteObserver(this);
    }

    /**
     * Does nothing for null. The placeholder is set first, so a group without an image, or with an
     * empty thumbnail URL, still shows it. Otherwise Picasso loads the thumbnail for size 90,
     * cropped to a circle, over the placeholder.
     */
    public void setDataInViewByGroup(@Nullable Group group) {
        if(group != null) {
            flName.getEditText().setText(group.getName());
            flGroupCode.getEditText().setText(group.getCode());
            ivGroupImage.setImageResource(R.drawable.ic_group_placeholder);

            if(group.getImage() != null) {
                String url = group.getImage().getThumbnailWithFallback(this, 90);
                if(!url.isEmpty()) {
                    Picasso.with(this)
                            .load(url)
                            .placeholder(R.drawable.ic_group_placeholder)
                            .transform(new CircleTransform())
                            .into(ivGroupImage);
                }
            }
        }
    }

    @OnClick(R.id.act_edit_gr_iv_save)
    public void saveClicked() {
        if(group == null) {
            Marsbar.showError(this, "Couldn't save group information\nNo group loaded.");
            return;
        }
        if(Connected.isNetworkConnected(this)) {
            // Edits go into a copy, so the held group stays unchanged if validation or the store
            // call fails.
            final Group tempGroup = group.copy();
            String newGroupName = flName.getEditText().getText().toString();
            // The code is normalized before checking: " My Group 1 " becomes "mygroup1", 8
            // characters of a-z and 0-9, which passes; uppercase input is accepted because it is
            // lowercased first.
            String newGroupCode = flGroupCode.getEditText().getText().toString().toLowerCase().trim().replace(" ", "");

            // check for group name length
            if(newGroupName.length() < 2) {
                Marsbar.showError(this, "Incorrect group name\nShould be at least 2 chars.");
                return;
            }

            // check for group code length and characters
            if(newGroupCode.length() < 3 || newGroupCode.length() > 25 || !newGroupCode.matches("[a-z0-9]+")) {
                Marsbar.showError(this, "Incorrect group code format\nMust be 3 to 25 long and only contain a-z and 0-9.");
                return;
            }

            tempGroup.setName(newGroupName);
            tempGroup.setCode(newGroupCode);

            StoreGroups.getInstance().updateGroup(this, tempGroup, new AsyncStoreCallDone<Group>() {
                @Override
                public void storeReloaded(ResultStatus status, @Nullable Group object) {
                    if(status.isOk()) {
                        // The store's returned group replaces the local one, so later saves and
                        // updates start from what the store holds.
                        group = object;
                        setDataInViewByGroup(group);
                        Marsbar.showSaved(EditGroup.this);
                    } else {
                        Marsbar.showError(EditGroup.this, "Couldn't save group information\nPlease check your connection.");
                    }
                }
            });
        } else {
            Marsbar.showNoNetwork(this);
        }
    }

    @OnClick(R.id.act_edit_gr_iv_close)
    public void closeClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.act_edit_gr_iv_img)
    public void groupImageClicked() {
        Intent groupImageIntent = new Intent(this, CreateGroupContainer.class);
        groupImageIntent.putExtra("io.flier.creategroupcontainer.bundle.finsh.on.right.click", true);
        groupImageIntent.putExtra("io.flier.creategroupcontainer.bundle.start.position", 1);
        // The held group is passed as is, so it may be null when no group extra was given.
        groupImageIntent.putExtra("io.flier.creategroupcontainer.group", group);
        startActivity(groupImageIntent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // After a notification passes wasMe, the group is reread by id. If that returns null,
        // group becomes null, the views keep their content, and later notifications are ignored.
        if(group != null && StoreGroups.getInstance().wasMe(data)) {
            group = StoreGroups.getInstance().getGroupById(group.getId());
            setDataInViewByGroup(group);
        }
    }
}
