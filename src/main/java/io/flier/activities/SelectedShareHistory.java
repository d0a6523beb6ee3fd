/*
 * Shows one shared post that arrives as JSON in an intent extra. onCreate decodes it, fills the
 * screen through setDataInView, stamps it as seen through StorePosts, and then updates the cached
 * post and the unread count. The receiver's contact fields, the lead state and the lead outcome
 * are written back through saveClicked. saveClicked copies the receiver, overwrites the copy with
 * the typed text, sends the whole post with updateShareFlierPost and refills the view from the
 * store's answer. Two fields are shared by every action: selectedPost and receiver, which is set
 * only by setDataInView. Export and saving do nothing while either is null. The same screen plays
 * an attached sound, shows an attached image in a zoomable view, and passes the contact data to
 * the dialer, SMS, mail and contacts apps.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.imported.CircleProgressView;
import io.flier.imported.FloatLabel;
import io.flier.layout.Marsbar;
import io.flier.layout.Pulse;
import io.flier.model.domains.File;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.stores.AsyncStoreCallDone;
import io.flier.model.stores.ResultStatus;
import io.flier.model.stores.StorePosts;
import io.flier.model.stores.StorePostsForFlier;
import io.flier.model.stores.StoreUnreadPostsCount;
import io.flier.model.stores.StoreUser;

import java.io.IOException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SelectedShareHistory extends Activity {

    @BindView(R.id.act_share_history_sel_post_fl_container)
    RelativeLayout rlFlContainer;

    @BindView(R.id.act_share_history_tv_creator)
    TextView tvCreator;

    @BindView(R.id.act_share_history_tv_date)
    TextView tvDate;

    @BindView(R.id.act_share_history_tv_viewcount)
    TextView tvViewCount;

    @BindView(R.id.act_share_history_cprogress)
    CircleProgressView circleProgressView;

    @BindView(R.id.act_share_history_tv_rating)
    TextView tvRating;

    @BindView(R.id.act_share_history_ll_file_container)
    LinearLayout llFileContainer;

    @BindView(R.id.act_share_history_iv_sound_file)
    ImageView ivSound;

    @BindView(R.id.act_share_history_tv_sound_badge)
    TextView tvSoundBadge;

    @BindView(R.id.act_share_history_iv_image_file)
    ImageView ivImage;

    @BindView(R.id.act_share_history_tv_image_badge)
    TextView tvImageBadge;

    @BindView(R.id.act_share_history_fl_name)
    FloatLabel flName;

    @BindView(R.id.act_share_history_fl_jobtitle)
    FloatLabel flJobtitle;

    @BindView(R.id.act_share_history_fl_worksfor)
    FloatLabel flCompany;

    @BindView(R.id.act_share_history_fl_email)
    FloatLabel flEmail;

    @BindView(R.id.act_share_history_fl_mobile)
    FloatLabel flMobile;

    @BindView(R.id.act_share_history_fl_note)
    EditText flNote;

    @BindView(R.id.act_share_history_mobile_act_call)
    ImageView actCall;

    @BindView(R.id.act_share_history_email_act_mail)
    ImageView actMail;

    @BindView(R.id.act_share_history_mobile_act_msg)
    ImageView actMessage;

    @BindView(R.id.act_share_history_tv_doing_bus)
    TextView tvLeadStateDoingBusiness;

    @BindView(R.id.act_share_history_tv_flier_sent)
    TextView tvLeadStateFlierSent;

    @BindView(R.id.act_share_history_tv_closed)
    TextView tvLeadStateClosed;

    @BindView(R.id.act_share_history_sel_post_iv_photo)
    PhotoView photoView;

    @BindView(R.id.act_share_history_outcome_rl_container)
    RelativeLayout rlOutcomeContainer;

    @BindView(R.id.act_share_history_outcome_rl_overlay)
    RelativeLayout rlOutcomeOverlay;

    @BindView(R.id.act_share_history_outcome_et_outcome_input)
    EditText etOutcomeInput;

    @BindView(R.id.act_share_history_outcome_tv_currency)
    TextView tvCurrencyLabel;

    @BindView(R.id.act_share_history_outcome_ll_currency_container)
    LinearLayout llCurrencyDropDownContainer;

    @BindView(R.id.act_share_history_sel_post_pulse)
    Pulse pulse;

    /**
     * Intent extra key whose value must be the post serialized as JSON; onCreate parses it back
     * with GsonHelper into an AbstractPost.
     */
    public static final String TAG_BUNDLE_SELECTED_POST = "io.flier.selected.sharehistory.post";

    /**
     * Gives photoView its zoom and tap handling; it is built once in onCreate, and imageClicked
     * calls update on it after each new image load.
     */
    private PhotoViewAttacher attacher;

    /**
     * Copied from the post by setDataInView, and only for a ShareFlierPost; while it is null,
     * startExport and saveClicked return without doing anything.
     */
    @Nullable
    private Receiver receiver;

    /**
     * Replaced by the post returned from the store after the lastSeen update and after each
     * successful save, so it always holds the latest server copy.
     */
    @Nullable
    private AbstractPost selectedPost;

    /**
     * Created lazily on the first sound tap and then reused, so later taps pause or resume the
     * same playback instead of reloading the file.
     */
    private MediaPlayer player;


    @Override
    protected void onDestroy() {
        // Frees the native player only if a sound was ever started; the field is left non-null,
        // but the activity is being torn down.
        super.onDestroy();
        if(player != null) {
            player.release();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Gravity is placed on the window attributes before the layout is inflated; the setLayout
        // call below then stretches the window to match its parent in both directions.
        wmlp.gravity = Gravity.TOP;
        getWindow().setAttributes(wmlp);

        setContentView(R.layout.act_share_history_selected_post);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Must run after setContentView, because ButterKnife looks the views up in the inflated
        // layout; the PhotoViewAttacher below needs photoView to be bound already.
        ButterKnife.bind(this);

        // Tapping outside the photo fades it out and hides it
        attacher = new PhotoViewAttacher(photoView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }

            @Override
            public void onOutsidePhotoTap() {
                // The fade and the delayed hide both use 200 ms, so the view turns GONE just as it
                // becomes fully transparent.
                ViewPropertyObjectAnimator.animate(photoView).alpha(0f).setDuration(200).start();
                photoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        photoView.setVisibility(View.GONE);
                        // Alpha is reset to 1 while hidden, so the next imageClicked shows the
                        // view fully opaque rather than still faded.
                        photoView.setAlpha(1f);
                    }
                }, 200);
            }
        });

        // Check for intent bundle
        if(getIntent() != null) {
            if(getIntent().hasExtra(TAG_BUNDLE_SELECTED_POST)) {
                // Without the extra, or if parsing yields null, nothing is filled in and the
                // layout keeps its default contents.
                selectedPost = GsonHelper.get().fromJson(getIntent().getStringExtra(TAG_BUNDLE_SELECTED_POST), AbstractPost.class);

                if(selectedPost != null) {
                    // Fill out our view
                    setDataInView(selectedPost);

                    // check for existence of lastSeen
                    final boolean wasUnseen = selectedPost.getLastSeen() == null;

                    // Set lastSeen = now (epoch seconds)
                    selectedPost.setLastSeen(System.currentTimeMillis() / 1000);

                    // Only a successful answer replaces selectedPost and refreshes the
                    // StorePostsForFlier cache. The unread count for the post's flier drops only
                    // when wasUnseen is true, so opening an already seen post a second time does
                    // not reduce it again.
                    StorePosts.getInstance().updateLastSeenOnPost(this, selectedPost, new AsyncStoreCallDone<AbstractPost>() {
                        @Override
                        public void storeReloaded(ResultStatus status, @Nullable AbstractPost object) {
                            if(status.isOk()) {
                                selectedPost = object;
                                StorePostsForFlier.getInstance().updatePost(selectedPost);
                                if(selectedPost instanceof ShareFlierPost && wasUnseen) {
                                    StoreUnreadPostsCount.getInstance().reduceUnreadCountByFlier(((ShareFlierPost)selectedPost).getFlier());
                                }
                            }
                        }
                    });

                }
            }
        }
    }

    // Set data in view
    public void setDataInView(AbstractPost post) {
        // Only ShareFlierPost is handled; any other post type leaves every view with its layout
        // defaults and receiver stays null.
        if(post instanceof ShareFlierPost) {
            // Save the receiver
            receiver = ((ShareFlierPost) post).getReceiver();

            // Creator, or yourself?
            if(post.getCreator().getId().equals(StoreUser.getInstance().getUser(this).getId())) {
                tvCreator.setText("Yourself");
            } else {
                tvCreator.setText(post.getCreator().getName());
            }

            // Creation date
            Long createdTime = post.getMeta().getCreatedAtAsLong() * 1000;
            String date = DateUtils.getRelativeTimeSpanString(createdTime, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_TIME).toString();
            tvDate.setText(date);

            // How many times opened
            int count = ((ShareFlierPost)post).getOpenCount();
            // The singular form is used only for a count of 1: for example, 0 gives "0 times", 1
            // gives "1 time" and 5 gives "5 times".
            tvViewCount.setText("" + count + (count <= 1 && count != 0 ? " time" : " times"));

            // Lead rating..
            int leadRating = ((ShareFlierPost)post).getLeadRating();
            // The same rating feeds the circle and the text; a rating of 75 is shown as "75%".
            circleProgressView.setValue(leadRating);
            tvRating.setText("" + ((ShareFlierPost)post).getLeadRating() + "%");

            // Attached files
            List<File> files = ((ShareFlierPost)post).getFiles();

            // A null or empty list hides the whole file row. Otherwise each icon is dimmed to 0.2
            // alpha when that kind of file is missing, and its badge is made INVISIBLE rather than
            // GONE, so the row keeps its layout.
            if(files != null && files.size() > 0) {
                llFileContainer.setVisibility(View.VISIBLE);

                if(((ShareFlierPost)post).getSoundFile() != null) {
                    ivSound.setAlpha(1f);
                    tvSoundBadge.setVisibility(View.VISIBLE);
                } else {
                    ivSound.setAlpha(0.2f);
                    tvSoundBadge.setVisibility(View.INVISIBLE);
                }

                if(((ShareFlierPost)post).getImageFile() != null) {
                    ivImage.setAlpha(1.0f);
                    tvImageBadge.setVisibility(View.VISIBLE);
                } else {
                    ivImage.setAlpha(0.2f);
                    tvImageBadge.setVisibility(View.INVISIBLE);
                }

            } else {
                llFileContainer.setVisibility(View.GONE);
            }

            // receiver information
            flName.getEditText().setText(receiver.getName());
            flJobtitle.getEditText().setText(receiver.getJobTitle());
            flCompany.getEditText().setText(receiver.getWorksFor());

            flMobile.getEditText().setText(receiver.getPhones().getMobile());
            flMobile.getEditText().setOnFocusChangeListener(focusListener);

            flEmail.getEditText().setText(receiver.getEmail());
            flEmail.getEditText().setOnFocusChangeListener(focusListener);

            flNote.setText(receiver.getNote());

            // Finally, the lead state
            setLeadStateByTextView(((ShareFlierPost)post).getLeadDevelopment());
        }
    }

    /**
     * Resets all three labels to the inactive color and then highlights one of them: 0 highlights
     * flier sent, 1 doing business and 2 closed. Any other value leaves all three inactive.
     */
    public void setLeadStateByTextView(int leadState) {
        // Reset all to the inactive color
        int notActiveColor = Color.parseColor("#4B4B4B");
        tvLeadStateFlierSent.setTextColor(notActiveColor);
        tvLeadStateClosed.setTextColor(notActiveColor);
        tvLeadStateDoingBusiness.setTextColor(notActiveColor);

        // Sequence is position in GUI!.
        if(leadState == 0) {
            int activeColor = Color.parseColor("#FFA22C");
            tvLeadStateFlierSent.setTextColor(activeColor);
        } else if(leadState == 1) {
            int activeColor = Color.parseColor("#F1CD0F");
            tvLeadStateDoingBusiness.setTextColor(activeColor);
        } else if(leadState == 2) {
            int activeColor = Color.parseColor("#8EBE5F");
            tvLeadStateClosed.setTextColor(activeColor);
        }
    }

    // Get text
    public String GT(FloatLabel floatt) {
        // Reads the text of the label's inner EditText; saveClicked uses this to collect the
        // edited receiver fields.
        return floatt.getEditText().getText().toString();
    }

    @OnClick(R.id.act_share_history_sel_post_iv_close)
    public void closeClicked() {
        finish();
    }

    @OnClick(R.id.act_share_history_sel_post_iv_export)
    public void exportClicked() {
        // The positive button runs startExport; the negative button's listener is empty, so it
        // only closes the dialog.
        new AlertDialog.Builder(this, R.style.Flier_AppCompatAlertDialogStyle)
                .setTitle("Export to your address book?")
                .setMessage("If you wish to update select an existing contact.\n\nIf you wish to create a new contact then select \"Create contact\".")
                .setPositiveButton("Start export", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startExport();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    @OnClick(R.id.act_share_history_iv_sound_file)
    public void soundClicked() {
        // Only a ShareFlierPost with a sound file reacts to the tap; every other case is ignored
        // without feedback.
        if(selectedPost instanceof ShareFlierPost) {
            File sound = ((ShareFlierPost)selectedPost).getSoundFile();
            if (sound != null) {
                if(player == null) {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // The file is streamed from its web content link; prepare is the
                        // synchronous call, so playback can start right after the try block.
                        player.setDataSource(SelectedShareHistory.this, Uri.parse(sound.getWebContentLink()));
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The completion callback resets the icon on the UI thread. Since
                                // the player then no longer reports playing, the next tap starts
                                // the sound again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivSound.setImageResource(R.drawable.ic_file_play);
                                    }
                                });
                            }
                        });
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the player is released and cleared, so the next tap builds a
                        // fresh player and tries again instead of reusing one that is not
                        // prepared.
                        player.release();
                        player = null;
                        Marsbar.showError(SelectedShareHistory.this, "Couldn't play the sound file.");
                        return;
                    }
                }

                // Each tap toggles playback: a playing sound is paused and shows the play icon,
                // otherwise playback starts or resumes and shows the stop icon.
                if (player.isPlaying()) {
                    player.pause();
                    ivSound.setImageResource(R.drawable.ic_file_play);
                } else {
                    player.start();
                    ivSound.setImageResource(R.drawable.ic_file_stop);
                }
            }
        }
    }

    /**
     * Shows the attached image full screen: the pulse runs and photoView becomes visible before
     * Picasso loads the web content link into it.
     */
    @OnClick(R.id.act_share_history_iv_image_file)
    public void imageClicked() {
        // Get image file, if not null show on screen
        if(selectedPost instanceof ShareFlierPost) {
            File image = ((ShareFlierPost)selectedPost).getImageFile();
            if(image != null) {
                // The pulse is stopped in onSuccess and onError.
                pulse.startAnimating();

                photoView.setVisibility(View.VISIBLE);
                Picasso.with(this).load(image.getWebContentLink()).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The attacher has to be told the drawable changed, or zoom and tap bounds
                        // would still match the previous image.
                        attacher.update();
                        pulse.stopAnimating();
                    }

                    @Override
                    public void onError() {
                        pulse.stopAnimating();
                        // On a load error the empty photo view is hidden again and an error is
                        // shown, leaving the screen as it was before the tap.
                        photoView.setVisibility(View.GONE);
                        Marsbar.showError(SelectedShareHistory.this, "Couldn't load the image.");
                    }
                });
            }
        }
    }

    @OnClick(R.id.act_share_history_outcome_tv_currency)
    public void currencyLabelClicked() {
        // Alpha is set to 0 before the view is made visible, so the list fades in over 200 ms
        // instead of appearing at once.
        llCurrencyDropDownContainer.setAlpha(0);
        llCurrencyDropDownContainer.setVisibility(View.VISIBLE);

        ViewPropertyObjectAnimator.animate(llCurrencyDropDownContainer).setDuration(200).alpha(1f).start();
    }

    public void hideCurrencyDropDown() {
        ViewPropertyObjectAnimator.animate(llCurrencyDropDownContainer).setDuration(200).alpha(0f).start();

        // The 200 ms delay matches the fade length, so the list is removed from layout only after
        // it has become transparent.
        llCurrencyDropDownContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                llCurrencyDropDownContainer.setVisibility(View.GONE);
            }
        }, 200);

    }
    @OnClick(R.id.act_share_history_outcome_tv_cur_ddk)
    public void curDdkClicked() {
        // The label text set here is what outcomeDoneClicked later sends as the outcome currency.
        tvCurrencyLabel.setText("DKK");
        hideCurrencyDropDown();
    }

    @OnClick(R.id.act_share_history_outcome_tv_cur_eur)
    public void curEurClicked() {
        tvCurrencyLabel.setText("EUR");
        hideCurrencyDropDown();
    }

    @OnClick(R.id.act_share_history_outcome_tv_cur_usd)
    public void curUsdClicked() {
        tvCurrencyLabel.setText("USD");
        hideCurrencyDropDown();
    }

    @OnClick(R.id.act_share_history_btn_outcome_done)
    public void outcomeDoneClicked() {
        // Closes the outcome panel. The overlay fades out and the container slides back to a -190
        // dp top margin over 300 ms, which reverses the 90 dp slide in leadStateClosedClicked.
        KeyboardHelper.hideKeyboardInActivity(this);
        ViewPropertyObjectAnimator.animate(rlOutcomeOverlay).alpha(0f).setDuration(300).start();
        ViewPropertyObjectAnimator.animate(rlOutcomeContainer).topMargin(ScreenHelper.intToDp(-190, this)).setDuration(300).start();
        // The overlay becomes GONE after 500 ms, later than the 300 ms animations, so it stops
        // catching taps only once the fade has finished.
        rlOutcomeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlOutcomeOverlay.setVisibility(View.GONE);
            }
        }, 500);

        String outcome = etOutcomeInput.getText().toString();
        // An empty amount is sent as "0", so an outcome is always saved when the panel is
        // confirmed.
        if(outcome.length() == 0) {
            outcome = "0";
        }

        setLeadOutcome(outcome, tvCurrencyLabel.getText().toString());
    }

    @OnClick(R.id.act_share_history_tv_flier_sent)
    public void leadStateFlierSentClicked() {
        // Recolors the labels at once, then stores the state and saves the whole post through
        // setLeadState.
        setLeadStateByTextView(0);
        setLeadState(0);
    }

    @OnClick(R.id.act_share_history_tv_doing_bus)
    public void leadStateDoingBusinessClicked() {
        setLeadStateByTextView(1);
        setLeadState(1);
    }

    @OnClick(R.id.act_share_history_tv_closed)
    public void leadStateClosedClicked() {
        // The closed state is not saved here: the lead development is only set on the local post,
        // and it reaches the server with the outcome when outcomeDoneClicked calls setLeadOutcome.
        setLeadStateByTextView(2);

        if(selectedPost instanceof ShareFlierPost) {
            ((ShareFlierPost)selectedPost).setLeadDevelopment(2);

            ShareFlierPost.LeadOutcome outcome = ((ShareFlierPost)selectedPost).getLeadOutcome();
            // The panel is prefilled with the stored amount. The stored currency, upper-cased,
            // replaces the label only when it is non-empty; otherwise the label keeps its current
            // text.
            etOutcomeInput.setText("" + outcome.getAmount());
            if(outcome.getCurrency() != null && outcome.getCurrency().length() > 0) {
                tvCurrencyLabel.setText(outcome.getCurrency().toUpperCase());
            }
        }

        // The overlay starts at alpha 0 before it is shown, then fades in over 200 ms while the
        // container slides down to a 90 dp top margin over 300 ms.
        rlOutcomeOverlay.setAlpha(0f);
        rlOutcomeOverlay.setVisibility(View.VISIBLE);
        ViewPropertyObjectAnimator.animate(rlOutcomeOverlay).alpha(1f).setDuration(200).start();
        ViewPropertyObjectAnimator.animate(rlOutcomeContainer).topMargin(ScreenHelper.intToDp(90, this)).setDuration(300).start();
    }


    /**
     * Only a ShareFlierPost is changed. saveClicked sends the whole post, so receiver fields as
     * currently typed are saved together with the state, and the same name and network checks
     * apply.
     */
    public void setLeadState(int state) {
        if(selectedPost instanceof ShareFlierPost) {
            ((ShareFlierPost)selectedPost).setLeadDevelopment(state);
            saveClicked();
        }
    }

    /**
     * Replaces any earlier outcome with a new object: the text is parsed with Double.valueOf, so
     * "250" becomes 250.0, and an empty string gives 0.0. The currency is stored exactly as the
     * label shows it.
     */
    public void setLeadOutcome(String outcome, String currency) {
        if(selectedPost instanceof ShareFlierPost) {
            ShareFlierPost.LeadOutcome outcomeObj = new ShareFlierPost.LeadOutcome();

            if(outcome.length() > 0) {
                outcomeObj.setAmount(Double.valueOf(outcome));
            } else {
                outcomeObj.setAmount(0D);
            }
            outcomeObj.setCurrency(currency);
            ((ShareFlierPost)selectedPost).setLeadOutcome(outcomeObj);
            saveClicked();
        }
    }

    // Export action handler...
    public void startExport() {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact
        // or create a new one. The extras prefill it from the receiver as last loaded or saved,
        // not from unsaved edits in the fields.
        if(receiver != null) {
            Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT)
                    .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                    .putExtra(ContactsContract.Intents.Insert.NAME, receiver.getName())
                    .putExtra(ContactsContract.Intents.Insert.PHONE, receiver.getPhones().getMobile())
                    .putExtra(ContactsContract.Intents.Insert.EMAIL, receiver.getEmail())

                    .putExtra(ContactsContract.Intents.Insert.COMPANY, receiver.getWorksFor())
                    .putExtra(ContactsContract.Intents.Insert.NOTES, receiver.getNote())
                    .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, receiver.getJobTitle())

                    .putExtra("finishActivityOnSaveCompleted", true);
            // The "finishActivityOnSaveCompleted" extra asks the contacts app to close itself
            // after saving, so the user comes back to this screen.
            startActivityForResult(contactIntent, 1);
        }
    }

    @OnClick(R.id.act_share_history_sel_post_iv_save)
    public void saveClicked() {
        // Hide keyboard
        KeyboardHelper.hideKeyboardInActivity(this);

        // Checks run in order: a loaded receiver and post, a network connection, then a non-empty
        // name; each failure after the first shows its own error and sends nothing.
        if(receiver != null && selectedPost != null) {
            if(Connected.isNetworkConnected(this)) {
                if (flName.getEditText().getText().toString().length() > 0) {

                    // Show progress while updating
                    rlFlContainer.setAlpha(0.5f);
                    // Dimming the form and running the pulse mark a save in progress; both are
                    // undone in the callback whether the update succeeds or fails.
                    pulse.startAnimating();

                    // Clone receiver
                    Receiver tempReceiver = GsonHelper.makeCopy(receiver, Receiver.class);

                    // Start editing
                    tempReceiver.setId(receiver.getId());
                    tempReceiver.setName(GT(flName));
                    tempReceiver.setJobTitle(GT(flJobtitle));
                    tempReceiver.setWorksFor(GT(flCompany));
                    tempReceiver.getPhones().setMobile(GT(flMobile));
                    tempReceiver.setEmail(GT(flEmail));
                    tempReceiver.setNote(flNote.getText().toString());

                    // Fire off data
                    if(selectedPost instanceof ShareFlierPost) {
                        ((ShareFlierPost)selectedPost).setReceiver(tempReceiver);

                        // Start updating
                        StorePosts.getInstance().updateShareFlierPost(this, (ShareFlierPost) selectedPost, new AsyncStoreCallDone<AbstractPost>() {
                            @Override
                            public void storeReloaded(ResultStatus status, AbstractPost returnedPost) {
                                // On success the store merges tempReceiver into the returned post,
                                // and setDataInView refills every field and the receiver from that
                                // result. On failure the post keeps tempReceiver while the
                                // receiver field still holds the earlier values.
                                if (status.isOk()) {
                                    // The edited receiver goes into the cached post; setDataInView
                                    // then takes it from the returned post.
                                    selectedPost = StorePostsForFlier.getInstance().updateFlierPostWithReceiver(returnedPost, tempReceiver);
                                    setDataInView(selectedPost);
                                    Marsbar.showSuccess(SelectedShareHistory.this, "Saved..");

                                } else {
                                    Marsbar.showError(SelectedShareHistory.this, "Couldn't update details, please check your connection.");
                                }

                                rlFlContainer.setAlpha(1.0f);
                                pulse.stopAnimating();
                            }
                        });
                    }
                } else {
                    Marsbar.showError(this, "You should at least provide a name.");
                }
            } else {
                Marsbar.showError(this, "No network connection.");
            }
        }
    }

    @OnClick(R.id.act_share_history_mobile_act_call)
    public void callNumber() {
        String number = flMobile.getEditText().getText().toString();
        if(number.length() > 0) {
            // Spaces are removed before building the tel: URI, so "12 34 56" becomes "tel:123456";
            // ACTION_DIAL opens the dialer with the number and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", "")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @OnClick(R.id.act_share_history_mobile_act_msg)
    public void sendMessage() {
        String number = flMobile.getEditText().getText().toString();
        if(number.length() > 0) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The SMS URI uses the number exactly as typed, spaces included, unlike callNumber.
            sendIntent.setData(Uri.parse("sms:" + number));
            startActivity(sendIntent);
        }
    }

    @OnClick(R.id.act_share_history_email_act_mail)
    public void sendEmail() {
        String email = flEmail.getEditText().getText().toString();
        if(email.length() > 0) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail, and the address
            // goes in EXTRA_EMAIL as a one-element array.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            startActivity(Intent.createChooser(emailIntent, ""));
        }

    }

    /**
     * Attached only to the mobile and email fields. While one of them has focus, its own action
     * icons are hidden: call and message for mobile, mail for email. Losing focus shows them
     * again, so moving from mobile to email brings back call and message and hides mail.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {

                if(v.equals(flMobile.getEditText())) {
                    // Hide mobile actions only
                    actCall.setVisibility(View.GONE);
                    actMessage.setVisibility(View.GONE);

                } else if(v.equals(flEmail.getEditText())) {
                    actMail.setVisibility(View.GONE);
                } else {
                    // Another field got focus: show all actions again
                    actMail.setVisibility(View.VISIBLE);
                    actCall.setVisibility(View.VISIBLE);
                    actMessage.setVisibility(View.VISIBLE);
                }

            } else {
                // Focus lost: show the field's actions again
                if(v.equals(flMobile.getEditText())) {
                    actCall.setVisibility(View.VISIBLE);
                    actMessage.setVisibility(View.VISIBLE);

                } else if(v.equals(flEmail.getEditText())) {
                    actMail.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
