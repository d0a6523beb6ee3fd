// Stand-in for Google Play services' place autocomplete screen (play-services-places).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks the typed text up with the device's Geocoder and lists the matching addresses. Picking
 * one returns RESULT_OK with the place; a failed lookup returns PlaceAutocomplete.RESULT_ERROR;
 * going back returns RESULT_CANCELED.
 */
public class PlaceAutocompleteActivity extends Activity
{
    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText query = new EditText(this);
        query.setHint("Search for a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The lookup runs only when the keyboard's search action is pressed, unlike the Google
        // Places picker, which suggests places while the user types.
        query.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                search(query.getText().toString());
                return true;
            }
        });
        layout.addView(query);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Address address = addresses.get(position);
                Intent data = new Intent();
                // The address sent back is the list line built in showAddresses, the Geocoder
                // address lines joined with commas, rather than an address formatted by the Places
                // service.
                data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, adapter.getItem(position));
                data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, address.getLatitude());
                data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, address.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(list);
        setContentView(layout);
    }

    /**
     * Runs the lookup on a worker thread, as Geocoder may block on the network.
     */
    private void search(final String text)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final List<Address> found = new Geocoder(PlaceAutocompleteActivity.this).getFromLocationName(text, 10);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showAddresses(found);
                        }
                    });
                }
                catch (IOException | IllegalArgumentException e)
                {
                    Intent data = new Intent();
                    data.putExtra(PlaceAutocomplete.EXTRA_STATUS, "Place lookup failed: " + e.getMessage());
                    setResult(PlaceAutocomplete.RESULT_ERROR, data);
                    finish();
                }
            }
        }).start();
    }

    private void showAddresses(List<Address> found)
    {
        addresses.clear();
        adapter.clear();
        for (Address address : found)
        {
            if (address.hasLatitude() && address.hasLongitude())
            {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                {
                    line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                }
                addresses.add(address);
                adapter.add(line.toString());
            }
        }
    }
}
