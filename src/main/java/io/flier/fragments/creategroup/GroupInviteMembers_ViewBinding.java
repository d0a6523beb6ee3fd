/*
 * Attaches four TextViews of the invite layout to a GroupInviteMembers and wires five clickable
 * views to its click handlers. Each handler is called on the target that the constructor captured.
 * The clickable views are kept in fields so unbind can remove their listeners before it clears the
 * target.
 */
package io.flier.fragments.creategroup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class GroupInviteMembers_ViewBinding<T extends GroupInviteMembers> implements Unbinder {
  protected T target;

  /**
   * These view fields exist only so unbind can detach the listeners; each holds the view whose
   * listener calls one handler.
   */
  private View view2131624575;

  private View view2131624577;

  private View view2131624579;

  private View view2131624584;

  private View view2131624583;

  @UiThread
  public GroupInviteMembers_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable lookup before it is stored in its own field.
    View view;
    target.tvAbCount = Utils.findRequiredViewAsType(source, R.id.frag_group_invite_tv_ab_share_count, "field 'tvAbCount'", TextView.class);
    target.tvFacebookShared = Utils.findRequiredViewAsType(source, R.id.frag_group_invite_tv_fb_shared, "field 'tvFacebookShared'", TextView.class);
    target.tvLinkedinShared = Utils.findRequiredViewAsType(source, R.id.frag_group_invite_tv_li_shared, "field 'tvLinkedinShared'", TextView.class);
    target.tvGroupCode = Utils.findRequiredViewAsType(source, R.id.frag_group_invite_tv_groupcode, "field 'tvGroupCode'", TextView.class);
    // findRequiredView throws if the id is missing, and the quoted text names the handler method
    // in that error.
    view = Utils.findRequiredView(source, R.id.frag_group_invite_btn_ab, "method 'abClicked'");
    view2131624575 = view;
    // A DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so one fast double tap starts at most one invite activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the target held since construction; after unbind the listener is removed, so this
        // call cannot happen.
        target.abClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_group_invite_btn_facebook, "method 'facebookClicked'");
    view2131624577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_group_invite_btn_linkedin, "method 'linkedClicked'");
    view2131624579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_group_invite_ll_groupcode, "method 'groupCodeClicked'");
    view2131624584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_group_invite_iv_faq, "method 'faqClicked'");
    view2131624583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faqClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAbCount = null;
    target.tvFacebookShared = null;
    target.tvLinkedinShared = null;
    target.tvGroupCode = null;

    // Each listener is removed before its view reference is dropped, so the views no longer reach
    // the fragment through the anonymous listeners.
    view2131624575.setOnClickListener(null);
    view2131624575 = null;
    view2131624577.setOnClickListener(null);
    view2131624577 = null;
    view2131624579.setOnClickListener(null);
    view2131624579 = null;
    view2131624584.setOnClickListener(null);
    view2131624584 = null;
    view2131624583.setOnClickListener(null);
    view2131624583 = null;

    // Nulled last; any later unbind takes the exception branch.
    this.target = null;
  }
}
