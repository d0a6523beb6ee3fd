/*
 * Drives a multi-page signup flow in a pager that cannot be swiped, so pages change only through
 * the bottom-bar buttons and through the page children calling back on this SignupParent. The
 * right button asks the current child to handle next, and that child can call goToNext, which
 * either finishes with a result or hands a bundle to the next child and advances. Picking a
 * picture checks storage and camera permissions, opens an album picker, shrinks the chosen image,
 * crops it square and hands the cropped file's URI to page 1. A layout listener hides the bottom
 * bar while the soft keyboard takes up space, unless a child has taken control of the bar.
 */
package io.flier.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.define.Define;
import com.soundcloud.android.crop.Crop;

import io.flier.activities.interfaces.SignupParent;
import io.flier.adapters.viewpager.SignupFragmentAdapter;
import io.flier.div.ImageOptions;
import io.flier.flierapp.R;
import io.flier.fragments.signup.SignupChild;
import io.flier.layout.Marsbar;
import io.flier.layout.NonSwipeableViewPager;

import java.io.File;
import java.util.List;

public class Signup extends FragmentActivity implements SignupParent
{
    /**
     * When true, the keyboard layout listener stops toggling the bottom bar; only hideBottomBar
     * sets it, so a child that hid the bar keeps it hidden even after the keyboard closes.
     */
    private boolean overrideKeyboardListener = false;
    /**
     * Request code shared by the permission request in startSelectPicture and the matching case in
     * onRequestPermissionsResult.
     */
    private static final int TAG_REQUEST_PERMISSION_CAMERA = 125;

    @BindView(R.id.act_signup_bottom_bar_loader) ProgressBar pgbLoader;
    @BindView(R.id.act_signup_btn_right) Button buttonRight;
    @BindView(R.id.act_signup_btn_left) Button buttonLeft;
    @BindView(R.id.act_signup_viewpager) NonSwipeableViewPager nonSwipeableViewPager;
    @BindView(R.id.act_signup_bottombar) RelativeLayout rlBottomBar;

    /**
     * Resized copy of the picked image, used as the crop input and deleted after a successful
     * crop.
     */
    private File reducedFile = null;
    /**
     * Destination of the crop, whose URI page 1 receives; both paths are written to the saved
     * state so they are restored if the activity is recreated before the crop result arrives.
     */
    private File croppedFile = null;
    private SignupFragmentAdapter signupFragmentAdapter;
    private Uri selectedFileUri;
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signup);

        // Restores the paths stored by onSaveInstanceState; a missing key leaves the field null,
        // and a null croppedFile makes onActivityResult ignore a crop result.
        if (savedInstanceState != null)
        {
            String croppedPath = savedInstanceState.getString("io.flier.signup.cropped.file");
            String reducedPath = savedInstanceState.getString("io.flier.signup.reduced.file");
            if (croppedPath != null) croppedFile = new File(croppedPath);
            if (reducedPath != null) reducedFile = new File(reducedPath);
        }

        // Binding has to follow setContentView so the annotated views exist, and the pager and
        // buttons are used right below.
        ButterKnife.bind(this);

        signupFragmentAdapter = new SignupFragmentAdapter(getSupportFragmentManager());

        nonSwipeableViewPager.setAdapter(signupFragmentAdapter);

        nonSwipeableViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Sets the bottom-bar labels for each of the five known positions; position 3
                // leaves the left button as page 2 set it, and any position above 4 changes
                // nothing.
                if (position == 0) {
                    buttonLeft.setVisibility(View.VISIBLE);
                    buttonLeft.setText("BACK");
                    buttonRight.setText("");
                }
                else if (position == 1) {
                    buttonLeft.setVisibility(View.GONE);
                    buttonRight.setText("NEXT");
                }
                else if (position == 2) {
                    buttonLeft.setVisibility(View.VISIBLE);
                    buttonRight.setText("NEXT");
                }
                else if (position == 3) {
                    buttonRight.setText("DONE");
                }
                else if (position == 4) {
                    buttonLeft.setVisibility(View.GONE);
                    buttonRight.setText("GO TO APP");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        nonSwipeableViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Skipped while a child has forced the bar hidden through hideBottomBar.
                if (!overrideKeyboardListener)
                {
                    Rect r = new Rect();

                    nonSwipeableViewPager.getWindowVisibleDisplayFrame(r);
                    int screenHeight = nonSwipeableViewPager.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                    // Treats the keyboard as open when the hidden strip is over 15% of the root
                    // height; with a 2000 px root and r.bottom at 1200, the 800 px gap exceeds 300
                    // so the bar hides, while a 100 px gap stays below it and the bar shows.
                    if (keypadHeight > screenHeight * 0.15)
                    {
                        // keyboard is opened
                        rlBottomBar.setVisibility(View.GONE);
                    } else
                    {
                        // keyboard is closed
                        rlBottomBar.setVisibility(View.VISIBLE);
                    }
                }


            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only non-null files are stored, matching the null checks on restore in onCreate.
        if (croppedFile != null) outState.putString("io.flier.signup.cropped.file", croppedFile.getAbsolutePath());
        if (reducedFile != null) outState.putString("io.flier.signup.reduced.file", reducedFile.getAbsolutePath());
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the activity only from page 0; on later pages the press is ignored, so
        // moving backward goes through leftClicked instead.
        if (nonSwipeableViewPager != null && nonSwipeableViewPager.getCurrentItem() == 0) super.onBackPressed();
    }

    @OnClick(R.id.act_signup_btn_right)
    public void rightClicked()
    {
        // Closes the soft keyboard before the page acts, which lets the layout listener show the
        // bottom bar again unless it is overridden.
        View view = getCurrentFocus();
        if(view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The current child decides what next means and receives this activity as the parent
        // through which it can call goToNext; a null child makes the click do nothing.
        SignupChild child = signupFragmentAdapter.getChild(nonSwipeableViewPager.getCurrentItem());
        if (child != null)
        {
            child.goToNextClicked(this);
        }
    }

    @OnClick(R.id.act_signup_btn_left)
    public void leftClicked()
    {
        // On page 0 the new position is -1, so the else branch cancels the flow and closes the
        // activity; otherwise the pager steps back one page with animation.
        int newPosition = nonSwipeableViewPager.getCurrentItem()-1;

        if (newPosition < signupFragmentAdapter.getCount() && newPosition >= 0)
        {
            nonSwipeableViewPager.setCurrentItem(newPosition, true);
        }
        else
        {
            this.setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void goToNext(@Nullable Bundle bundle)
    {
        // Either of the two button-clicked keys ends the flow at once with RESULT_OK and the same
        // key echoed back as an extra, so the caller can tell which one ended it; any other
        // bundle, or null, moves the flow forward.
        if(bundle != null && bundle.containsKey("io.flier.btn.facebook.was.clicked"))
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("io.flier.btn.facebook.was.clicked","io.flier.btn.facebook.was.clicked");
            this.setResult(RESULT_OK, returnIntent);
            finish();
        }
        else if(bundle != null && bundle.containsKey("io.flier.btn.linkedin.was.clicked"))
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("io.flier.btn.linkedin.was.clicked","io.flier.btn.linkedin.was.clicked");
            this.setResult(RESULT_OK, returnIntent);
            finish();

        }
        else
        {
            // On the last page newPosition equals getCount(), so the flow finishes with RESULT_OK
            // and no data.
            int newPosition = nonSwipeableViewPager.getCurrentItem()+1;

            if (newPosition < signupFragmentAdapter.getCount())
            {
                SignupChild child = signupFragmentAdapter.getChild(newPosition);

                // A null next child leaves the user on the current page with the bundle dropped.
                if (child != null)
                {
                    // The bundle, possibly null, is given to the child before the pager switches
                    // to it.
                    child.setBundle(bundle);
                    nonSwipeableViewPager.setCurrentItem(newPosition, true);
                }
            }
            else
            {
                this.setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void hideBottomBar(boolean state)
    {
        if (state)
        {
            // Setting the flag keeps the layout listener from showing the bar again; passing false
            // hands control back to the listener and shows the bar right away.
            overrideKeyboardListener = true;
            rlBottomBar.setVisibility(View.GONE);
        }
        else
        {
            overrideKeyboardListener = false;
            rlBottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startLoading(boolean state)
    {
        float alpha;

        // While loading, both buttons are disabled and the bar fades to half opacity so no further
        // step can start; false restores full opacity and hides the loader while keeping its
        // layout space.
        if (state)
        {
            alpha = .5f;
            buttonLeft.setEnabled(false);
            buttonRight.setEnabled(false);
            pgbLoader.setVisibility(View.VISIBLE);
        }
        else
        {
            alpha = 1.f;
            buttonLeft.setEnabled(true);
            buttonRight.setEnabled(true);
            pgbLoader.setVisibility(View.INVISIBLE);
        }

        ViewPropertyObjectAnimator.animate(rlBottomBar).alpha(alpha).start();
    }

    @Override
    public void startPictureSelect()
    {
        startSelectPicture();
    }

    public void startSelectPicture()
    {
        // All three permissions must already be granted to open the picker directly; otherwise all
        // three are requested together and onRequestPermissionsResult opens it if every one is
        // granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            startGallery();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, TAG_REQUEST_PERMISSION_CAMERA);
        }
    }

    public void startGallery()
    {
        // Picker limited to one image with camera capture allowed, closing itself once that image
        // is chosen; its result returns through onActivityResult with Define.ALBUM_REQUEST_CODE.
        FishBun.with(this)
                .setActionBarColor(ContextCompat.getColor(this, R.color.flier_background),ContextCompat.getColor(this, R.color.flier_top_bar_color)) // Custom actionbar color
                .setPickerCount(1)
                .setButtonInAlbumActivity(false)
                .setCamera(true)
                .setReachLimitAutomaticClose(true)
                .startAlbum();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataReturned)
    {
        super.onActivityResult(requestCode, resultCode, dataReturned);

        // Handles two steps in turn: the album result starts the crop, and the crop result
        // delivers the image. Any non-OK result, such as a cancel, is ignored and leaves the files
        // in place.
        if (resultCode == RESULT_OK)
        {
            // Page 1's child receives the cropped file's URI as a string in a fresh bundle.
            if (requestCode == Crop.REQUEST_CROP && croppedFile != null)
            {
                selectedFileUri = Uri.fromFile(croppedFile);
                SignupChild child = signupFragmentAdapter.getChild(1);
                if (child != null && selectedFileUri != null)
                {
                    Bundle imageBundle = new Bundle();
                    imageBundle.putString("io.flier.usersignup.selected.image.uri", selectedFileUri.toString());
                    child.setBundle(imageBundle);
                }

                // The resized intermediate is not needed once the crop has written its output; a
                // failed delete is only logged.
                if (reducedFile != null)
                {
                    if (reducedFile.delete())
                    {
                        Log.d("Signup", "File was deleted");
                    }
                    else
                    {
                        Log.d("Signup", "File was not deleted");
                    }
                }
            }
            else if(requestCode == Define.ALBUM_REQUEST_CODE && dataReturned != null)
            {
                // Only the first path is used, matching the picker count of one.
                List<String> path = dataReturned.getStringArrayListExtra(Define.INTENT_PATH);
                if(path != null && path.size() > 0)
                {
                    // The picked image goes through resizeImageFile with 600 first, and the square
                    // crop reads that resized file and writes into a new crop file; if either file
                    // cannot be made, the user sees an error instead.
                    reducedFile = ImageOptions.resizeImageFile(this, path.get(0), 600);
                    croppedFile = ImageOptions.createCropFile(this);

                    if(reducedFile != null && croppedFile != null)
                    {
                        Crop.of(Uri.fromFile(reducedFile), Uri.fromFile(croppedFile)).asSquare().start(this);
                    }
                    else
                    {
                        Marsbar.showError(this, "Couldn't get image.");
                    }
                }
                else
                {
                    Marsbar.showError(this, "Couldn't get image. Try flier.io instead if you wish to upload a image.");
                }

            }
        }
    }

    // Open the gallery right after permission has been granted

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            // Every grant result must be granted before the gallery opens.
            case TAG_REQUEST_PERMISSION_CAMERA:
                // Starts false so an empty result array, which the platform delivers when the
                // request is interrupted, does not open the gallery.
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) allGranted = false;
                }
                if (allGranted)
                {
                    startGallery();
                }
                else
                {
                    // On denial an indefinite snackbar explains the need; tapping its OK action
                    // dismisses it, since a snackbar closes when its action is tapped.
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Flier needs access to your camera and storage to take pictures.", Snackbar.LENGTH_INDEFINITE);
                    snackBar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Do nothing
                        } });
                    Marsbar.customize(snackBar, this, R.color.flier_btn_red, R.color.white, R.color.flier_blue).show();
                }
                break;
            default:
                break;
        }
    }
}
