/*
 * Connects a MainHolder to the views of its layout. The constructor looks up each view by id under
 * source, stores it in the matching field of target, and gives the five tab rows click listeners
 * that call target's tab methods. Those five clickable views are also kept in this object's own
 * fields, because unbind needs them to detach the listeners. The constructor runs once the layout
 * exists, and unbind may run only once. Between the two, every view field of target is set.
 */
package io.flier.fragmentholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

/**
 * Binds MainHolder's content holder, drawer, tab bar, badges and the five tabs, and routes a tap
 * on each tab to its click method.
 */
public class MainHolder_ViewBinding<T extends MainHolder> implements Unbinder {
  /**
   * Kept until unbind clears it last; a null target marks the binding as already released.
   */
  protected T target;

  /**
   * This field and the next four each keep one clickable tab row, so unbind can remove its
   * listener after target's fields are cleared.
   */
  private View view2131493184;

  private View view2131493177;

  private View view2131493178;

  private View view2131493180;

  private View view2131493182;

  @UiThread
  public MainHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks the id up under source and casts the view to the given class;
    // the quoted text only describes the binding in the error Utils raises when the view is
    // missing or of another type.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.a_content_holder, "field 'flContainer'", FrameLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.act_main_drawer_Layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.llBottomBar = Utils.findRequiredViewAsType(source, R.id.act_main_tabbar, "field 'llBottomBar'", LinearLayout.class);
    target.tvBadgeCounter = Utils.findRequiredViewAsType(source, R.id.act_home_messages_badge, "field 'tvBadgeCounter'", TextView.class);
    target.tvBadgeEventInvites = Utils.findRequiredViewAsType(source, R.id.act_home_events_badge, "field 'tvBadgeEventInvites'", TextView.class);
    target.tvBadgeHeadLines = Utils.findRequiredViewAsType(source, R.id.act_home_headlines_badge, "field 'tvBadgeHeadLines'", TextView.class);
    // The clickable row is found once, then cast for the field and kept in view2131493177, so the
    // same instance gets the listener and is later detached.
    view = Utils.findRequiredView(source, R.id.act_main_rl_contacts, "field 'rlContacts' and method 'contactsClicked'");
    target.rlContacts = Utils.castView(view, R.id.act_main_rl_contacts, "field 'rlContacts'", RelativeLayout.class);
    view2131493177 = view;
    // The anonymous listener captures target, so the view keeps the screen reachable until unbind
    // removes it; DebouncingOnClickListener drops rapid repeated taps before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.contactsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_rl_messages, "field 'rlMessages' and method 'messagesClicked'");
    target.rlMessages = Utils.castView(view, R.id.act_main_rl_messages, "field 'rlMessages'", RelativeLayout.class);
    view2131493178 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messagesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_rl_events, "field 'rlEvents' and method 'eventsClicked'");
    target.rlEvents = Utils.castView(view, R.id.act_main_rl_events, "field 'rlEvents'", RelativeLayout.class);
    view2131493180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.eventsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_rl_headlines, "field 'rlHeadlines' and method 'headlinesClicked'");
    target.rlHeadlines = Utils.castView(view, R.id.act_main_rl_headlines, "field 'rlHeadlines'", RelativeLayout.class);
    view2131493182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headlinesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_rl_more, "field 'rlMore' and method 'moreClicked'");
    target.rlMore = Utils.castView(view, R.id.act_main_rl_more, "field 'rlMore'", RelativeLayout.class);
    view2131493184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the view fields lets target drop its references to the layout's views.
    target.flContainer = null;
    target.mDrawerLayout = null;
    target.llBottomBar = null;
    target.tvBadgeCounter = null;
    target.tvBadgeEventInvites = null;
    target.tvBadgeHeadLines = null;
    target.rlContacts = null;
    target.rlMessages = null;
    target.rlEvents = null;
    target.rlHeadlines = null;
    target.rlMore = null;

    // Removing each listener breaks the link from the view to the target that the listener
    // captured.
    view2131493184.setOnClickListener(null);
    view2131493184 = null;
    view2131493177.setOnClickListener(null);
    view2131493177 = null;
    view2131493178.setOnClickListener(null);
    view2131493178 = null;
    view2131493180.setOnClickListener(null);
    view2131493180 = null;
    view2131493182.setOnClickListener(null);
    view2131493182 = null;

    // Cleared last; this null is what the check at the top of unbind tests.
    this.target = null;
  }
}
