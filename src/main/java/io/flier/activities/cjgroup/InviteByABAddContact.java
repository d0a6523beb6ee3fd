/*
 * Form shown in a window anchored to the top of the screen that returns one manually entered
 * contact to InviteByAB. The name needs at least two characters, or the Add click does nothing.
 * The info text becomes the email if it contains "@" and passes email validation, or the phone if
 * it passes cell-phone validation; otherwise the contact is returned with only a name.
 */
package io.flier.activities.cjgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.model.domains.InviteABContact;

public class InviteByABAddContact extends Activity {

    @BindView(R.id.act_cregroup_invab_ac_fl_name)
    FloatLabel flName;
    @BindView(R.id.act_cregroup_invab_ac_fl_info)
    FloatLabel flInfo;

    public static final String RETURN_BUNDLE_ADDED_CONTACT = "io.flier.invitebyabcontact.added.c";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gravity is applied to the window attributes before the content is set, and setLayout
        // afterwards makes the window fill the screen.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);
        setContentView(R.layout.act_create_group_invite_by_ab_add_contact);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.act_cregroup_invab_ac_btn_add)
    public void addClicked() {
        String name = flName.getEditText().getText().toString();
        String info = flInfo.getEditText().getText().toString();

        // "A" is ignored, while "Al" is accepted even if the info field is empty or invalid.
        if(name.length() >= 2) {
            InviteABContact newContact = new InviteABContact();
            newContact.setName(name);
            newContact.setManuallyAdded(true);
            if((info.contains("@") && Validation.validEmail(info)) || Validation.validCellPhone(info)) {
                // Checking "@" again decides which field is set. Input with "@" is stored as an
                // email, anything else as a phone.
                if(info.contains("@")) newContact.setEmail(info);
                else newContact.setPhone(info);
            }

            Intent returnIntent = new Intent();
            // InviteByAB reads this extra back with getSerializableExtra under the same key.
            returnIntent.putExtra(RETURN_BUNDLE_ADDED_CONTACT, newContact);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @OnClick(R.id.act_cregroup_invab_ac_btn_close)
    public void closeClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
