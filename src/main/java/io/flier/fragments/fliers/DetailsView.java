/*
 * Edits a flier's contact details and the flier's keywords. onCreateView fills the form from the
 * Details held as content and from the flier's keywords, and addValuesToHolder copies the form
 * back into a Details object. Back compares a JSON-cloned copy filled from the form against the
 * original to decide whether to warn about unsaved edits. Save sends a details edit and, when the
 * keywords changed, a flier update. Two flags track which of these requests are still pending, and
 * AsyncRequestDone closes the screen only once both have succeeded.
 */
package io.flier.fragments.fliers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.Validation;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Pulse;
import io.flier.model.callers.Fliers;
import io.flier.model.callers.FliersContents;
import io.flier.model.domains.Address;
import io.flier.model.domains.Details;
import io.flier.model.domains.Phones;
import io.flier.model.external.ApiResponseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DetailsView extends ContentView implements OnAsyncRequestDone {

    public static final String ID_FRAG_DETAILS = "io.flier.details.23494";

    /* VARS */
    private static final int TAG_SAVE_DETAILS = 194;
    /**
     * Tags passed with the two save requests and returned in AsyncRequestDone to tell their
     * replies apart.
     */
    private static final int TAG_SAVE_KEYWORDS = 195;
    /**
     * The Details inside the content argument. It keeps the saved values until a details save
     * succeeds, and then the server reply is written into it.
     */
    private Details selectedDetails;
    /**
     * Each flag is true while its request is pending or after that request failed. Saving finishes
     * only when both are false.
     */
    private boolean isSavingDetails = false;
    private boolean isSavingKeywords = false;
    /**
     * Maps each country code to its display name, filled from the device locales by initCountries.
     * finalCountries holds the sorted names the spinner shows.
     */
    @NonNull private Map<String, String> countries = new HashMap<>();
    @NonNull private ArrayList<String> finalCountries = new ArrayList<>();

    @BindView(R.id.frag_details_flabels_container) RelativeLayout rlFLabelsContainer;
    @BindView(R.id.frag_details_title) FloatLabel flTitle;
    @BindView(R.id.frag_details_worksfor) FloatLabel flWorksfor;
    @BindView(R.id.frag_details_street) FloatLabel flStreet;
    @BindView(R.id.frag_details_zipcode) FloatLabel flZipcode;
    @BindView(R.id.frag_details_city) FloatLabel flCity;
    @BindView(R.id.frag_details_state) FloatLabel flState;
    @BindView(R.id.frag_details_countries) Spinner spnCountries;
    @BindView(R.id.frag_details_email) FloatLabel flEmail;
    @BindView(R.id.frag_details_web) FloatLabel flWebsite;
    @BindView(R.id.frag_details_mobile) FloatLabel flMobile;
    @BindView(R.id.frag_details_office) FloatLabel flOffice;
    @BindView(R.id.frag_details_keywords) FloatLabel flKeywords;
    @BindView(R.id.frag_details_fewwords) FloatLabel flFewwords;
    @BindView(R.id.frag_details_loader) Pulse loader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_details, container, false);
        ButterKnife.bind(this, rlContainer);

        // The content argument must carry Details. Any other payload is rejected with
        // ClassCastException before the form is touched.
        if (getContent().getContent() instanceof Details)
            selectedDetails = (Details) getContent().getContent();
        else
            throw new ClassCastException("Incorrect content type recieved in" + DetailsView.class.getName());

        initCountries(spnCountries, selectedDetails);
        insertValuesIntoView(selectedDetails);
        // Keywords belong to the flier rather than to Details, so they are loaded separately and
        // saved by their own request.
        flKeywords.getEditText().setText(getOnFlier().getKeywords());

        // One length-filter array is shared by both text areas, capping each at 255 characters to
        // match the counter the text watcher shows.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(255);
        flKeywords.getEditText().setFilters(filterArray);
        flKeywords.getEditText().addTextChangedListener(lstnTextWatch);
        flKeywords.getEditText().setOnTouchListener(lstnScrollEnabler);
        flKeywords.getEditText().setMaxLines(3);

        flFewwords.getEditText().setFilters(filterArray);
        flFewwords.getEditText().addTextChangedListener(lstnTextWatch);
        flFewwords.getEditText().setOnTouchListener(lstnScrollEnabler);
        flFewwords.getEditText().setMaxLines(5);

        return rlContainer;
    }

    /* VIEW */
    public void initCountries(@NonNull Spinner spn, @NonNull Details det){
        // Locales without a country give an empty display name and are skipped. Locales that share
        // a country write the same key, so each code appears once.
        Locale[] locale = Locale.getAvailableLocales();
        for( Locale loc : locale ){
            String countryId = loc.getCountry();
            String countryValue = loc.getDisplayCountry();
            if(countryValue.length() > 0)
                countries.put(countryId, countryValue);
        }
        finalCountries.addAll(countries.values());
        // The empty entry stands for no country. Case-insensitive sorting puts it first, because
        // the empty string orders before any other string, so position 0 is the no-country choice.
        finalCountries.add("");
        Collections.sort(finalCountries, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, finalCountries);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(mAdapter);

        Address adr = det.getAddress();
        // Defaults to the empty entry. Otherwise the stored code is turned into its display name,
        // and the first list position holding that name is selected. Example: with the list "",
        // "Albania", "Belgium", a code whose display name is "Belgium" selects position 2. A code
        // that no locale knows leaves position 0.
        int countryPosition = 0;
        if(adr != null && adr.getCountry() != null && adr.getCountry().length() > 0){
            int i = 0;
            for(String s : finalCountries){
                if(s.equals(countries.get(adr.getCountry()))){
                    countryPosition = i;
                    break;
                }
                i++;
            }
        }
        spnCountries.setSelection(countryPosition);
    }

    public void insertValuesIntoView(@NonNull Details det){
        flTitle.getEditText().setText(det.getJobTitle());
        flWorksfor.getEditText().setText(det.getWorksForString());
        Address adr = det.getAddress();
        if(adr != null){
            flStreet.getEditText().setText(adr.getStreetAddress());
            flZipcode.getEditText().setText(adr.getPostalCode());
            flCity.getEditText().setText(adr.getLocality());
            flState.getEditText().setText(adr.getRegion());
        }

        flEmail.getEditText().setText(det.getEmail());
        flWebsite.getEditText().setText(det.getUrl());
        if(det.getPhones() != null){
            flMobile.getEditText().setText(det.getPhones().getMobile());
            flOffice.getEditText().setText(det.getPhones().getOffice());
        }
        flFewwords.getEditText().setText(det.getDescription());
    }

    /**
     * Writes every form field into det and returns the same object, changed in place. A missing
     * Address or Phones object is created, so the form values always have somewhere to go.
     */
    @NonNull
    public Details addValuesToHolder(@NonNull Details det){
        det.setJobTitle(flTitle.getEditText().getText().toString());
        det.setWorksForString(flWorksfor.getEditText().getText().toString());
        Address adr;
        if(det.getAddress() == null) adr = new Address();
        else adr = det.getAddress();
        adr.setStreetAddress(flStreet.getEditText().getText().toString());
        adr.setLocality(flCity.getEditText().getText().toString());
        adr.setRegion(flState.getEditText().getText().toString());
        adr.setPostalCode(flZipcode.getEditText().getText().toString());
        // A chosen name is turned back into its code through getKeyByValue. Choosing the empty
        // entry blanks an existing country but leaves a null country null.
        String country = spnCountries.getSelectedItem().toString();
        if(country.length() > 0)
            adr.setCountry(getKeyByValue(countries, country));
        else if(adr.getCountry() != null)
            adr.setCountry("");
        det.setAddress(adr);
        det.setEmail(flEmail.getEditText().getText().toString());
        det.setUrl(flWebsite.getEditText().getText().toString());
        Phones phones;
        if(det.getPhones() == null) phones = new Phones();
        else phones = det.getPhones();
        phones.setMobile(flMobile.getEditText().getText().toString());
        phones.setOffice(flOffice.getEditText().getText().toString());
        det.setPhones(phones);
        det.setDescription(flFewwords.getEditText().getText().toString());
        return det;
    }
    /**
     * Scans the entries in order and returns the key of the first one whose value equals the
     * argument, or null if none does. HashMap iteration order is undefined, so when two keys share
     * a value either one may be returned.
     */
    public static <T, E> T getKeyByValue(@NonNull Map<T, E> map, @NonNull E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /* LISTENERS */
    @OnClick(R.id.frag_details_back)
    public void backClicked(){
        closeKeyboard();
        // The JSON round trip makes an independent copy, so filling it from the form leaves
        // selectedDetails untouched. The two objects are compared by their toString text. Keywords
        // are not written by addValuesToHolder, so they play no part in this check.
        Gson gson = GsonHelper.generateProperGson().create();
        Details checker = gson.fromJson(gson.toJson(selectedDetails, Details.class), Details.class);
        if (selectedDetails.toString().equals(addValuesToHolder(checker).toString())) {
            getActivity().onBackPressed();
        } else {
            super.notSavedAlert();
        }
    }
    @OnClick(R.id.frag_details_save)
    public void saveClicked(){
        closeKeyboard();
        String email = flEmail.getEditText().getText().toString();
        // Nothing is sent unless the email is valid and a network connection exists. Each failure
        // only shows a message.
        if(Validation.isValidEmail(email)){
            if (Connected.isNetworkConnected(getActivity())){
                // Both flags are cleared first, and each is set just before its request starts.
                // AsyncRequestDone therefore treats a request as pending from the moment it is
                // sent.
                isSavingDetails = false;
                isSavingKeywords = false;
                lockView(true);
                Gson gson = GsonHelper.generateProperGson().create();
                // Edits go into a JSON copy rather than into selectedDetails, so a failed save
                // leaves the original unchanged. The content id is then set on the copy directly
                // from the original.
                String orgValues = gson.toJson(selectedDetails, Details.class);
                Details tempDetails = gson.fromJson(orgValues, Details.class);
                tempDetails.setContentId(selectedDetails.getContentId());
                addValuesToHolder(tempDetails);
                // save details
                isSavingDetails = true;
                new FliersContents(this, getActivity()).editDetails(tempDetails, getOnFlier(), TAG_SAVE_DETAILS);
                // save keywords if different
                if(!flKeywords.getEditText().getText().toString().equals(getOnFlier().getKeywords())){
                    // Reached only when the keywords text differs from the flier's current
                    // keywords. Otherwise this flag stays false, and the details reply alone
                    // finishes the save.
                    isSavingKeywords = true;
                    new Fliers(this, getActivity()).updateFlier(flKeywords.getEditText().getText().toString(), getOnFlier().getName(), getOnFlier(), TAG_SAVE_KEYWORDS);
                }
            }
            else
                Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
        } else {
            Anims.addShakeAnimation(flEmail);
            Toast.makeText(getActivity(), "Fliers must have an email.", Toast.LENGTH_SHORT).show();
        }
    }
    public void closeKeyboard(){
        // The keyboard is hidden only when some view has focus, because that view's window token
        // is needed.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Shared by both text areas. While one of them has focus, its label shows the live length
     * against the 255 limit; for example, 12 keyword characters give "Keywords (12/255)". When
     * neither has focus, both labels go back to plain text.
     */
    @NonNull
    private TextWatcher lstnTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(flKeywords.getEditText().hasFocus()) {
                flKeywords.getLabel().setText("Keywords (" + flKeywords.getEditText().getText().toString().length() + "/255)");
            } else if(flFewwords.getEditText().hasFocus()) {
                flFewwords.getLabel().setText("Few words about yourself (" + flFewwords.getEditText().getText().toString().length() + "/255)");
            } else {
                flFewwords.getLabel().setText("Few words about yourself");
                flKeywords.getLabel().setText("Keywords");
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };
    /**
     * For either scrolling text area, asks the ancestor three levels up to stop intercepting
     * touches so the text can scroll inside the field, and lifts that request when the finger goes
     * up. Returning false lets the field handle the touch normally. Any exception thrown along the
     * parent chain is ignored.
     */
    @NonNull
    private View.OnTouchListener lstnScrollEnabler = new View.OnTouchListener() {
        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
            try {
                if (v.getId() == flKeywords.getEditText().getId() || v.getId() == flFewwords.getEditText().getId()) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
            } catch (Exception e) {}
            return false;
        }
    };

    public void lockView(boolean state){
        // Locking dims the form container and starts the pulse loader. Unlocking restores full
        // opacity and stops the loader.
        if(state) {
            rlFLabelsContainer.setClickable(false);
            rlFLabelsContainer.setAlpha(0.4f);
            loader.startAnimating();
        } else {
            rlFLabelsContainer.setClickable(true);
            rlFLabelsContainer.setAlpha(1f);
            loader.stopAnimating();
        }
    }

    @Override
    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
        // Each successful reply clears its own flag. A details reply is copied into
        // selectedDetails, which is the same object held in the content, so the callback below
        // passes on the updated values.
        if(status.isOk()){
            if(returnTag == TAG_SAVE_DETAILS){
                isSavingDetails = false;
                GsonHelper.populate(returnedData, Details.class, selectedDetails);
            } else if(returnTag == TAG_SAVE_KEYWORDS){
                isSavingKeywords = false;
                getOnFlier().setKeywords(flKeywords.getEditText().getText().toString());
            }
            // Finishes only after the last pending request. Example: when both requests are sent,
            // the first success leaves the other flag true and does nothing more. The second
            // success clears that flag, and then the host is told, the form unlocks and the screen
            // closes.
            if(!isSavingDetails && !isSavingKeywords) {
                getCallback().contentWasUpdated(getContent());
                lockView(false);
                // The fragment may be detached by the time the reply arrives, and then the toast
                // and back navigation are skipped.
                if(getActivity() != null){
                    Toast.makeText(getActivity(), "Saved..", Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
            }
        } else {
            // Keeps the flag of the failed request set and unlocks the form. If the other
            // request is still running, its later success cannot close the screen.
            if(returnTag == TAG_SAVE_DETAILS){
                isSavingDetails = true;
            } else if(returnTag == TAG_SAVE_KEYWORDS){
                isSavingKeywords = true;
            }
            lockView(false);
            if(getActivity() != null)
                Toast.makeText(getActivity(), "Couldn't save details, please check your connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
