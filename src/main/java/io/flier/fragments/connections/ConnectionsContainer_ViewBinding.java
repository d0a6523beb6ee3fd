/*
 * Connects a ConnectionsContainer to its views. The constructor finds every view by id under
 * source and sets the matching field of target. Two of those views, the user picture and the flier
 * icon, also get click listeners. They are kept in this object's own fields so that unbind can
 * detach the listeners. unbind then clears every field it set and finally target, after which a
 * second call throws.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.flierapp.R;

/**
 * Binds the user row, top bar texts and badge of ConnectionsContainer. Taps on the user's picture
 * and flier icon go to userClicked and userFlierClicked.
 */
public class ConnectionsContainer_ViewBinding<T extends ConnectionsContainer> implements Unbinder {
  /**
   * Set from construction until the end of unbind; unbind tests it to refuse a second call.
   */
  protected T target;

  /**
   * Keeps the flier icon, and the next field the user picture, so that their listeners can be
   * removed in unbind.
   */
  private View view2131493448;

  private View view2131493444;

  @UiThread
  public ConnectionsContainer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The picture is found as a plain View first, so one lookup serves both the listener and the
    // cast field.
    view = Utils.findRequiredView(source, R.id.frag_ccontainer_user_iv_con, "field 'imgUserImg' and method 'userClicked'");
    target.imgUserImg = Utils.castView(view, R.id.frag_ccontainer_user_iv_con, "field 'imgUserImg'", CircularImageView.class);
    view2131493444 = view;
    // The listener captures target, so the picture keeps the screen reachable until unbind
    // detaches it; rapid repeated taps are dropped by DebouncingOnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userClicked();
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_user_tv_name, "field 'tvUserName'", TextView.class);
    target.tvUserWorksFor = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_user_tv_title_worksfor, "field 'tvUserWorksFor'", TextView.class);
    target.tvInitials = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_user_initials, "field 'tvInitials'", TextView.class);
    target.tvLeftClick = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_tv_left, "field 'tvLeftClick'", TextView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_title, "field 'tvHeader'", TextView.class);
    target.rlUserView = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_user_view, "field 'rlUserView'", RelativeLayout.class);
    // vSeperator and vAnchor are bound as plain View, with no cast to a subclass.
    target.vSeperator = Utils.findRequiredView(source, R.id.frag_ccontainer_user_v_seperator, "field 'vSeperator'");
    target.vAnchor = Utils.findRequiredView(source, R.id.frag_ccontainer_anchor_view, "field 'vAnchor'");
    target.tvGroupBadge = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_group_badge, "field 'tvGroupBadge'", TextView.class);
    target.btnNewLeads = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_user_btn_new_leads, "field 'btnNewLeads'", Button.class);
    view = Utils.findRequiredView(source, R.id.frag_ccontainer_user_iv_flier, "field 'ivUserFlier' and method 'userFlierClicked'");
    target.ivUserFlier = Utils.castView(view, R.id.frag_ccontainer_user_iv_flier, "field 'ivUserFlier'", ImageView.class);
    view2131493448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userFlierClicked();
      }
    });
    target.tvRightClick = Utils.findRequiredViewAsType(source, R.id.frag_ccontainer_tv_search, "field 'tvRightClick'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws when unbind already ran, because target was nulled at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgUserImg = null;
    target.tvUserName = null;
    target.tvUserWorksFor = null;
    target.tvInitials = null;
    target.tvLeftClick = null;
    target.tvHeader = null;
    target.rlUserView = null;
    target.vSeperator = null;
    target.vAnchor = null;
    target.tvGroupBadge = null;
    target.btnNewLeads = null;
    target.ivUserFlier = null;
    target.tvRightClick = null;

    // Detaching both listeners releases the target they captured from the two views.
    view2131493448.setOnClickListener(null);
    view2131493448 = null;
    view2131493444.setOnClickListener(null);
    view2131493444 = null;

    this.target = null;
  }
}
