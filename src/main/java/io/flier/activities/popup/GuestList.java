/*
 * Popup that lists an event's guests in a RecyclerView. Tapping a row opens AddGuest in edit mode
 * with that row's position, and the add button opens AddGuest in add mode. Each result replaces
 * the registration, refreshes the adapter and the header count, and closes the list once no guests
 * remain. prepareFinish returns the current registration to the caller.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.GuestAdapter;
import io.flier.adapters.RecyclerItemClickListener;
import io.flier.flierapp.R;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class GuestList extends Activity {

    /**
     * Intent extra holding the serialized Event; the list, the header and the row handler are only
     * set up when it is present.
     */
    public static final String TAG_BUNDLE_EVENT = "io.flier.registration";
    public static final String TAG_RETURN_RESULT_REGISTRATION = "io.flier.return.result.registration";

    /**
     * The same request code is used for the add and the edit launches, so onActivityResult handles
     * both in one branch.
     */
    public static final int TAG_RESULT_ADD_GUEST = 239;

    @BindView(R.id.popup_guest_list_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.popup_guest_list_close)
    ImageView ivClose;

    @BindView(R.id.popup_guest_list_tv_header)
    TextView tvHeader;

    private GuestAdapter mAdapter;
    private Registration registration;
    private Event selectedEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        this.setContentView(R.layout.popup_guest_list);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);
        if (getIntent() != null && getIntent().hasExtra(TAG_BUNDLE_EVENT)) {
            selectedEvent = (Event) getIntent().getSerializableExtra(TAG_BUNDLE_EVENT);
            registration = selectedEvent.getRegistration();
            tvHeader.setText("My guests (" + registration.getNumberOfGuests() + ")");
            mAdapter = new GuestAdapter(this, registration.getGuests());

            // Uses the LinearLayoutManager from the org.solovyev library imported above.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.setAdapter(mAdapter);
            // The tapped position becomes AddGuest's selected index; AddGuest treats an
            // out-of-range index as adding a new guest.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent addGuestIntent = new Intent(GuestList.this, AddGuest.class);
                    addGuestIntent.putExtra(AddGuest.TAG_BUNDLE_EVENT, selectedEvent);
                    addGuestIntent.putExtra(AddGuest.TAG_BUNDLE_SELECTED_INDEX, position);
                    startActivityForResult(addGuestIntent, TAG_RESULT_ADD_GUEST);
                }
            }));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The close icon is hidden while AddGuest is on top and shown again on return.
        ivClose.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ivClose.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.popup_guest_list_btn_add_guest)
    public void addGuestClicked() {
        Intent addGuestIntent = new Intent(this, AddGuest.class);
        addGuestIntent.putExtra(AddGuest.TAG_BUNDLE_EVENT, selectedEvent);
        startActivityForResult(addGuestIntent, TAG_RESULT_ADD_GUEST);
    }

    @OnClick(R.id.popup_guest_list_close)
    public void closeClicked() {
        prepareFinish();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller still
        // receives the registration.
        prepareFinish();
        super.onBackPressed();
    }

    /**
     * Returns the registration field, which onActivityResult may have replaced with the one
     * AddGuest sent back.
     */
    public void prepareFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(TAG_RETURN_RESULT_REGISTRATION, registration);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAG_RESULT_ADD_GUEST && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra(AddGuest.TAG_RETURN_RESULT_REGISTRATION)) {
                registration = (Registration) data.getSerializableExtra(AddGuest.TAG_RETURN_RESULT_REGISTRATION);
                // The event is updated too, so the next AddGuest launch receives the current guest
                // list.
                selectedEvent.setRegistration(registration);
                // The adapter gets the new list and is told the whole data set changed, because an
                // add, edit or delete may have happened.
                mAdapter.setAttendees(registration.getGuests());
                mAdapter.notifyDataSetChanged();
                tvHeader.setText("My guests (" + registration.getNumberOfGuests() + ")");

                // Example: deleting the only guest returns a registration with 0 guests, so the
                // list closes itself and hands the empty registration back to its caller.
                if (registration.getNumberOfGuests() == 0) {
                    closeClicked();
                }
            }
        }
    }
}
