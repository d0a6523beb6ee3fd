/*
 * Popup that tells the user how many guests they have on an event and opens AddGuest or GuestList.
 * onCreate reads the Event from the intent and setUpView builds the description with bold parts.
 * When either child activity returns an updated Registration, it replaces currentEvent's
 * registration and the view is rebuilt. Closing the popup or pressing back sets the current event
 * as the result through prepareFinish.
 */
package io.flier.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.flierapp.R;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;

public class BringGuests extends Activity {

    public static final String TAG_BUNDLE_CURRENT_EVENT = "io.flier.bundle.key.current.event";
    /**
     * Request codes for the two child popups; onActivityResult uses them to tell which child is
     * answering.
     */
    public static final int TAG_RESULT_GUEST_LIST = 349;
    public static final int TAG_RESULT_ADD_GUESTS = 392;

    /**
     * Result extra under which prepareFinish returns currentEvent to the caller.
     */
    public static final String TAG_RETURN_RESULT_EVENT = "io.flier.return.result.event";

    @BindView(R.id.popup_bring_guests_tv_desc)
    TextView tvDesc;

    @BindView(R.id.popup_bring_guests_btn_see_guests)
    Button btnSeeGuests;

    @BindView(R.id.popup_bring_guests_close)
    ImageView ivClose;

    /**
     * Only set when the intent carries the event extra; the click handlers and onActivityResult
     * all use it.
     */
    private Event currentEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        this.setContentView(R.layout.popup_bring_guests);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);

        // setUpView runs only when the event extra is present; without it the text and button are
        // left as they are in the layout.
        if (getIntent().hasExtra(TAG_BUNDLE_CURRENT_EVENT)) {
            currentEvent = (Event) getIntent().getSerializableExtra(TAG_BUNDLE_CURRENT_EVENT);
            setUpView(currentEvent);
        }
    }

    /**
     * Builds one of two texts. With 0 guests, the invitation sentence with the event name is
     * placed before the count line, the name is bolded and the see-guests button is hidden. With
     * more guests, only the count line is shown and the button is visible.
     */
    public void setUpView(@NonNull Event event) {
        String fullText = "You currently have " + event.getRegistration().getNumberOfGuests() + " guests\nadded to the event";
        if (event.getRegistration().getNumberOfGuests() > 0) {
            btnSeeGuests.setVisibility(View.VISIBLE);
        } else {
            fullText = "You are allowed to bring guests for the event " + event.getName() + "\n\n" + fullText;
            btnSeeGuests.setVisibility(View.GONE);
        }
        SpannableString spannableString = new SpannableString(fullText);
        if (event.getRegistration().getNumberOfGuests() == 0) {
            // indexOf finds the first occurrence of the name, which is inside the invitation
            // sentence placed at the start of the text.
            int nameStart = fullText.indexOf(event.getName());
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), nameStart, nameStart + event.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Bolds the count that follows "You currently have ". With 3 guests the "3" starts at
        // index 19, so characters 19 to 20 are bold.
        int numberStart = fullText.lastIndexOf("You currently have ") + "You currently have ".length();
        // The span is as long as the count's digits, so 12 guests bolds two characters.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), numberStart, numberStart + (event.getRegistration().getNumberOfGuests() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvDesc.setText(spannableString);
        btnSeeGuests.setText("View my guests (" + event.getRegistration().getNumberOfGuests() + ")");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The close icon is hidden while a child popup covers this one and shown again on return.
        ivClose.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ivClose.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.popup_bring_guests_close)
    public void closeClicked() {
        prepareFinish();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, otherwise the
        // caller would not receive the event.
        prepareFinish();
        super.onBackPressed();
    }

    @OnClick(R.id.popup_bring_guests_btn_see_guests)
    public void seeGuestsClicked() {
        Intent guestList = new Intent(this, GuestList.class);
        guestList.putExtra(GuestList.TAG_BUNDLE_EVENT, currentEvent);
        startActivityForResult(guestList, TAG_RESULT_GUEST_LIST);
    }

    @OnClick(R.id.popup_bring_guests_btn_add_guest)
    public void addGuestClicked() {
        Intent addGuestIntent = new Intent(this, AddGuest.class);
        addGuestIntent.putExtra(AddGuest.TAG_BUNDLE_EVENT, currentEvent);
        startActivityForResult(addGuestIntent, TAG_RESULT_ADD_GUESTS);
    }

    public void prepareFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(TAG_RETURN_RESULT_EVENT, currentEvent);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddGuest returns only a registration, which is put back into the event before the text
        // is rebuilt.
        if (resultCode == RESULT_OK && requestCode == TAG_RESULT_ADD_GUESTS && data != null) {
            if (data.hasExtra(AddGuest.TAG_RETURN_RESULT_REGISTRATION)) {
                currentEvent.setRegistration((Registration) data.getSerializableExtra(AddGuest.TAG_RETURN_RESULT_REGISTRATION));
                setUpView(currentEvent);
            }
        } else if (resultCode == RESULT_OK && requestCode == TAG_RESULT_GUEST_LIST && data != null) {
            if (data.hasExtra(GuestList.TAG_RETURN_RESULT_REGISTRATION)) {
                currentEvent.setRegistration((Registration) data.getSerializableExtra(GuestList.TAG_RETURN_RESULT_REGISTRATION));
                setUpView(currentEvent);
            }
        }
    }
}
