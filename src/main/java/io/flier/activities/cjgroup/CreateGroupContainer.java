/*
 * Runs a three-page group-creation wizard in a pager that can't be swiped, driven by the back and
 * next buttons in a bottom bar. The right button hands the current page's step to that page's own
 * goToNextClicked, passing this activity as its parent. The parent exposes goToNext,
 * setGroup/getGroup for the Group being built, and startLoading for a busy state. The left button
 * steps back or cancels. A layout listener hides the bottom bar while the soft keyboard is open,
 * and activity results are passed on to the pages at positions 1 and 2.
 */
package io.flier.activities.cjgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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

import io.flier.activities.interfaces.CreateGroupParent;
import io.flier.adapters.viewpager.CreateGroupFragmentAdapter;
import io.flier.flierapp.R;
import io.flier.fragments.creategroup.CreateGroupChild;
import io.flier.layout.NonSwipeableViewPager;
import io.flier.model.domains.Group;

public class CreateGroupContainer extends FragmentActivity implements CreateGroupParent {


    @BindView( R.id.act_create_group_btn_left)
    Button buttonLeft;
    @BindView( R.id.act_create_group_btn_right)
    Button buttonRight;
    @BindView(R.id.act_create_group_bottombar)
    RelativeLayout rlBottomBar;
    @BindView(R.id.act_create_group_bottom_bar_loader)
    ProgressBar pgbLoader;
    @BindView( R.id.act_create_group_viewpager)
    NonSwipeableViewPager nonSwipeableViewPager;

    public static final String EXTRA_START_PAGE = "io.flier.creategroupcontainer.bundle.start.position";
    public static final String EXTRA_FINISH_ON_RIGHT_CLICK = "io.flier.creategroupcontainer.bundle.finsh.on.right.click";
    public static final String EXTRA_GROUP = "io.flier.creategroupcontainer.group";

    /**
     * Read by the global layout listener. While true, keyboard detection leaves the bottom bar's
     * visibility alone.
     */
    private boolean overrideKeyboardListener = false;
    /**
     * Set from EXTRA_FINISH_ON_RIGHT_CLICK. When true, goToNext finishes with RESULT_OK instead of
     * advancing, and the left button finishes with RESULT_CANCELED instead of stepping back.
     */
    private boolean finishOnRightClick = false;

    private CreateGroupFragmentAdapter groupFragmentAdapter;
    /**
     * The group shared by all pages through getGroup/setGroup. It stays null until a page sets it
     * or EXTRA_GROUP supplies one.
     */
    private Group newGroup;

    @Override
    public void setGroup(Group group) { newGroup = group; }

    @Override
    public Group getGroup() {
        return newGroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group);
        ButterKnife.bind(this);
        // Kept in a field so rightClicked and goToNext can look up page children by position.
        groupFragmentAdapter = new CreateGroupFragmentAdapter(getSupportFragmentManager());
        nonSwipeableViewPager.setAdapter(groupFragmentAdapter);
        // Relabels the bottom bar for each page. Page 0 shows BACK/CONTINUE, page 1 hides the left
        // button, and page 2 shows DONE. Any other position leaves the buttons as they were.
        nonSwipeableViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() { //Todo:implement more
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    buttonLeft.setVisibility(View.VISIBLE);
                    buttonLeft.setText("BACK");
                    buttonRight.setText("CONTINUE");
                }
                else if(position == 1) {
                    buttonLeft.setVisibility(View.GONE);
                    buttonRight.setText("CONTINUE");
                }
                else if(position == 2) {
                    buttonLeft.setVisibility(View.VISIBLE);
                    buttonRight.setText("DONE");
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        nonSwipeableViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if(overrideKeyboardListener == false) {
                    Rect r = new Rect();
                    nonSwipeableViewPager.getWindowVisibleDisplayFrame(r);
                    int screenHeight = nonSwipeableViewPager.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                    boolean isKeyboardShown = keypadHeight > screenHeight * 0.15; // 0.15 ratio is perhaps enough to determine keypad height.
                    if(isKeyboardShown == true) rlBottomBar.setVisibility(View.GONE);
                    else rlBottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        //Check if extras contain start position tag
        if(getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle.containsKey(EXTRA_START_PAGE)) {
                int page = bundle.getInt(EXTRA_START_PAGE);
                nonSwipeableViewPager.setCurrentItem(page);
                buttonLeft.setVisibility(View.VISIBLE);
            }
            if(bundle.containsKey(EXTRA_FINISH_ON_RIGHT_CLICK)) {
                finishOnRightClick = bundle.getBoolean(EXTRA_FINISH_ON_RIGHT_CLICK);
                // Overrides the CONTINUE label set by any page selection above, because in this
                // mode the next click ends the activity.
                buttonRight.setText("DONE");
            }

            if(bundle.containsKey(EXTRA_GROUP)) {
                // A group passed in by the caller is installed before any page reads it through
                // getGroup.
                setGroup((Group) bundle.getParcelable(EXTRA_GROUP));

            }
        }
    }

    @OnClick(R.id.act_create_group_btn_right)
    public void rightClicked() {
        //Hide keyboard
        View view = this.getCurrentFocus();
        // Closing the keyboard first also lets the layout listener bring the bottom bar back.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // On the last page the right button finishes directly with RESULT_OK, without consulting
        // the page.
        if(nonSwipeableViewPager.getCurrentItem() == 2) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            CreateGroupChild child = groupFragmentAdapter.getChild(nonSwipeableViewPager.getCurrentItem());
            // The page decides whether to move on. If the adapter has no child for this position,
            // the click does nothing.
            if(child != null) child.goToNextClicked(this);
        }

    }

    @OnClick(R.id.act_create_group_btn_left)
    public void leftClicked() {
        if(finishOnRightClick) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            // From page 0 this gives -1, which fails the range check, so the activity finishes
            // with RESULT_CANCELED.
            int newPosition = (nonSwipeableViewPager.getCurrentItem()) - 1;
            if (newPosition < groupFragmentAdapter.getCount() && newPosition >= 0) {
                nonSwipeableViewPager.setCurrentItem(newPosition, true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void goToNext() {
        if(finishOnRightClick) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            // Moving past the last page finishes with RESULT_OK. If the next page's child is null,
            // the call neither advances nor finishes.
            int newPosition = (nonSwipeableViewPager.getCurrentItem()) + 1;
            if (newPosition < groupFragmentAdapter.getCount()) {
                CreateGroupChild child = groupFragmentAdapter.getChild(newPosition);
                if (child != null) nonSwipeableViewPager.setCurrentItem(newPosition, true);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    @Override
    public void startLoading(boolean state) {
        float alpha;
        if(state) {
            alpha = 0.5f;
            buttonLeft.setEnabled(false);
            buttonRight.setEnabled(false);
            pgbLoader.setVisibility(View.VISIBLE);
        }
        else {
            alpha = 1.0f;
            buttonLeft.setEnabled(true);
            buttonRight.setEnabled(true);
            pgbLoader.setVisibility(View.INVISIBLE);
        }
        ViewPropertyObjectAnimator.animate(rlBottomBar).alpha(alpha).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Results return to this activity, not to the fragments, so they are forwarded to the
       // adapter items at positions 1 and 2. Page 0 receives none.
       Fragment imageChild = groupFragmentAdapter.getItem(1);
        if(imageChild != null) imageChild.onActivityResult(requestCode, resultCode, data);
        Fragment inviteChild = groupFragmentAdapter.getItem(2);
        if(inviteChild != null) inviteChild.onActivityResult(requestCode, resultCode, data);
    }
}
