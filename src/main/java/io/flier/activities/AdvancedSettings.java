/*
 * Lets the user mute notifications, toggle export of events to the device calendar, see whether
 * calendar permissions are granted and delete exported events. The mute switch starts from the
 * locally stored user and sends each change to the server through Users; the change is stored
 * locally only when the server answers OK. Turning calendar sync on launches EventSync for a
 * result. onActivityResult then re-reads the stored sync flag, mirrors it on the switch and, if
 * sync is on and the network is up, reloads events and exports them. onResume refreshes the
 * permission labels and the calendar name each time the screen comes back.
 */
package io.flier.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.div.Connected;
import io.flier.div.IntentHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Users;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Event;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreUser;
import io.flier.wrapper.Pagination;

/**
 * Advanced settings activity
 */

public class AdvancedSettings extends Activity
{

    /**
     * Request code for the EventSync launch, matched in onActivityResult.
     */
    public static final int TAG_RESULT_SYNC_EVENTS = 29;


    @BindView(R.id.act_adv_settings_mute_all)
    Switch aSwitch;

    @BindView(R.id.act_adv_settings_btn_cal_perm)
    Button btnCalPerm;

    @BindView(R.id.act_adv_settings_sync_enabled)
    Switch aSyncEnabled;

    @BindView(R.id.act_adv_settings_tv_cal_name)
    TextView tvCalName;

    @BindView(R.id.act_adv_settings_tv_cal_perm)
    TextView tvCalPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_advanced_settings);
        ButterKnife.bind(this);

        //Set shared user pref.
        final User user = LocalOperations.getUserFromJSON(this);
        // A user with no settings object is shown with notifications on.
        if (user.getSettings() != null)
        {
            aSwitch.setChecked(user.getSettings().isDisplayNotifications());
        }
        else
        {
            aSwitch.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so showing the stored state does
        // not send a request.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                if (Connected.isNetworkConnected(AdvancedSettings.this))
                {
                    // The local user's setting changes, and is stored, only after the server
                    // reports success. Otherwise the switch keeps its new position while the
                    // setting stays as before.
                    new Users(new OnAsyncRequestDone()
                    {
                        @Override
                        public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag)
                        {
                            if (status.isOk())
                            {
                                if (user.getSettings() == null)
                                {
                                    User.Settings setting = new User.Settings();
                                    setting.setDisplayNotifications(isChecked);
                                    user.setSettings(setting);
                                }
                                else
                                {
                                    user.getSettings().setDisplayNotifications(isChecked);
                                }
                                // The singleton store receives the updated user before persist
                                // writes it out.
                                StoreUser.getInstance().setUser(user);
                                StoreUser.getInstance().persist(AdvancedSettings.this);
                            }
                        }
                    }, AdvancedSettings.this).muteNotifications(user, isChecked, 0);
                }
                else
                {
                    // Offline, nothing is sent, yet the switch keeps the position the user gave
                    // it.
                    Snackbar.make(findViewById(android.R.id.content), "No network connection.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });


        //Set switch of synchronizing event with device calendar
        aSyncEnabled.setChecked(EventToCalendarLinker.isSyncEventsActive(AdvancedSettings.this));
        // This switch is also set from the stored flag before its listener is attached. A later
        // programmatic setChecked that changes the state does reach this listener: if EventSync
        // leaves sync off, onActivityResult unchecks the switch, and this disable branch then
        // runs.
        aSyncEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    // Enabling is not stored here; EventSync handles it, and the switch is
                    // corrected from the stored flag when that activity returns.
                    Intent mIntent = new Intent(AdvancedSettings.this, EventSync.class);
                    startActivityForResult(mIntent, TAG_RESULT_SYNC_EVENTS);
                }
                else
                {
                    EventToCalendarLinker.setSyncEvents(false, AdvancedSettings.this);
                    // The OK action's click handler is empty.
                    Marsbar.showSnackBarWithAction(AdvancedSettings.this, "Sync disabled. Clear events will remove exported events.", Marsbar.Types.INFO, "OK", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    }, true);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // YES requires both read and write calendar permissions; if either is missing, NO is
        // shown.
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
        {
            //Permission granted.
            tvCalPermission.setText("YES");
            tvCalPermission.setTextColor(ContextCompat.getColor(this, R.color.flier_success_green));
            btnCalPerm.setVisibility(View.INVISIBLE);
        }
        else
        {
            //Permission not granted.
            tvCalPermission.setText("NO");
            tvCalPermission.setTextColor(ContextCompat.getColor(this, R.color.flier_btn_red));
            // Before Android 6.0 permissions are granted at install, so the grant button is hidden
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                //Show button for granting the permission.
                btnCalPerm.setVisibility(View.VISIBLE);
            }
            else
            {
                //No runtime permission for Android < 6.0
                btnCalPerm.setVisibility(View.INVISIBLE);
            }

        }
        //Set name of calendar if app is synchronizing with some existing calendar
        tvCalName.setText("None (sync disabled)");
        // The default text stays when sync is off or when no calendar matches the stored ID.
        if (EventToCalendarLinker.isSyncEventsActive(this))
        {
            // The stored calendar ID is turned into a string by concatenation for the lookup.
            EventToCalendarLinker.CalendarHolder c = new EventToCalendarLinker(this).getCalendarById("" + EventToCalendarLinker.getCalendarId(this));
            if (c != null)
            {
                tvCalName.setText(c.displayName + "(" + c.accountName + ")");
            }
        }
    }

    @OnClick(R.id.act_adv_settings_btn_cal_perm)
    public void permsClicked()
    {
        // Hands off to IntentHelper; when the user returns, onResume re-checks the permissions and
        // updates the labels.
        IntentHelper.startInstalledAppDetailsActivity(this);
    }

    @OnClick(R.id.act_adv_settings_iv_back)
    public void backClicked()
    {
        finish();
    }

    @OnClick(R.id.act_adv_settings_clear_known_events)
    public void clearWasClicked()
    {
        // Removal runs only on the positive button; the negative handler is empty, so that button
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Delete events")
                .setMessage("Are you sure you want to delete events from your calendar?\nYou should disable synchronization before removing events.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new EventToCalendarLinker(AdvancedSettings.this).removeAllKnownEvents();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == TAG_RESULT_SYNC_EVENTS)
        {
            // Check if sync is enabled
            final Context context = getApplicationContext();
            // This runs for any result code, so a cancelled EventSync still resets the switch from
            // the stored flag.
            boolean shouldSync = EventToCalendarLinker.isSyncEventsActive(context);
            aSyncEnabled.setChecked(shouldSync);
            // Perform sync on events
            if (shouldSync && Connected.isNetworkConnected(context))
            {
                // The reload and the export in its callback both use the application context
                // captured above, not the activity.
                StoreEvents.getInstance().reloadStore(context, new AsyncStoreCallDone<Pagination<Event>>()
                {
                    @Override
                    public void storeReloaded(ResultStatus status, @Nullable Pagination<Event> object)
                    {
                        if (status.isOk())
                        {
                            // Events are exported only when the reload reports OK, and object is
                            // read only on that path.
                            new EventToCalendarLinker(context).syncEvents(object.getData());
                        }
                    }
                });
            }
        }
    }
}
