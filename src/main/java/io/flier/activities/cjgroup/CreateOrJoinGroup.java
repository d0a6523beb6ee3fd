/*
 * Entry screen that offers to join or to create a group. On creation it records locally that the
 * screen has been seen. It then launches JoinGroup or CreateGroupContainer for a result and closes
 * itself when either returns RESULT_OK.
 */
package io.flier.activities.cjgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;
import io.flier.model.local.LocalOperations;

public class CreateOrJoinGroup extends Activity {

    /**
     * Request codes that let onActivityResult tell the join flow's result from the create flow's.
     */
    private static final int TAG_JOIN_GROUP= 21;
    private static final int TAG_CREATE_GROUP = 22;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_join_group);
        // Marked as seen on every creation, before the views are bound.
        LocalOperations.setJoinCreateGroupAsSeen(this, true);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.act_cre_join_btn_close)
    public void closeClicked() {
        finish();
    }

    @OnClick(R.id.act_cre_join_btn_join_group)
    public void joinGroupClicked() {
        Intent joinGroupIntent = new Intent(CreateOrJoinGroup.this,JoinGroup.class);
        startActivityForResult(joinGroupIntent,TAG_JOIN_GROUP);
    }

    @OnClick(R.id.act_cre_join_btn_create_group)
    public void createGroupClicked() {
        Intent createGroup = new Intent(CreateOrJoinGroup.this,CreateGroupContainer.class);
        startActivityForResult(createGroup,TAG_CREATE_GROUP);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed child result leaves this screen open, so the user can choose
        // again.
        if(requestCode == TAG_CREATE_GROUP && resultCode == RESULT_OK) {
            finish();
        }
        else if(requestCode == TAG_JOIN_GROUP && resultCode == RESULT_OK) {
            finish();
        }
    }
}
