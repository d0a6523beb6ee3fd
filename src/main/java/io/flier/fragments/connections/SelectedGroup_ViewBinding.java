/*
 * Binds a SelectedGroup's view fields to views found in a source hierarchy, wires six of those
 * views to click handlers on the target, and undoes both on unbind. The constructor looks up each
 * view by resource id, casts it to the field's type and stores it on the target. For each
 * clickable view it also keeps the view in a private field, so unbind can later remove that
 * listener. The binding holds the target until unbind runs, and a second unbind call throws.
 */
package io.flier.fragments.connections;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class SelectedGroup_ViewBinding<T extends SelectedGroup> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null value is how unbind detects
   * that the bindings were already cleared.
   */
  protected T target;

  /**
   * Each of these six private fields keeps a view that received a click listener, so unbind can
   * remove that listener after the target's fields are nulled.
   */
  private View view2131624677;

  private View view2131624675;

  private View view2131624685;

  private View view2131624676;

  private View view2131624682;

  private View view2131624683;

  @UiThread
  public SelectedGroup_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView fails when the id is absent, and the description string
    // names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.frag_sel_group_header, "field 'tvGroupName' and method 'editGroupClicked'");
    target.tvGroupName = Utils.castView(view, R.id.frag_sel_group_header, "field 'tvGroupName'", TextView.class);
    view2131624677 = view;
    // The debouncing listener filters rapid repeated clicks before calling the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editGroupClicked();
      }
    });
    // Views without a click handler use findRequiredViewAsType, which finds and casts in one step
    // and keeps no extra reference in this binding.
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_iv_search, "field 'tvSearch'", TextView.class);
    target.ivCross = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_iv_cross, "field 'ivCross'", ImageView.class);
    target.etSearchInput = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_et_searchinput, "field 'etSearchInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.frag_sel_group_iv_back, "field 'ivBack' and method 'backCLicked'");
    target.ivBack = Utils.castView(view, R.id.frag_sel_group_iv_back, "field 'ivBack'", ImageView.class);
    view2131624675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backCLicked();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_viewpager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.frag_sel_group_add_action, "field 'ivAddActions' and method 'addActionClicked'");
    target.ivAddActions = Utils.castView(view, R.id.frag_sel_group_add_action, "field 'ivAddActions'", ImageView.class);
    view2131624685 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addActionClicked();
      }
    });
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_add_action_loader, "field 'pgbLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.frag_sel_group_iv_groupimg, "field 'ivGroupImage' and method 'groupImageClicked'");
    target.ivGroupImage = Utils.castView(view, R.id.frag_sel_group_iv_groupimg, "field 'ivGroupImage'", ImageView.class);
    view2131624676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupImageClicked();
      }
    });
    target.llTabbar = Utils.findRequiredViewAsType(source, R.id.frag_sel_group_tabbar, "field 'llTabbar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.frag_sel_group_tabbar_tv_left, "field 'tvLeftAction' and method 'membersWasClicked'");
    target.tvLeftAction = Utils.castView(view, R.id.frag_sel_group_tabbar_tv_left, "field 'tvLeftAction'", TextView.class);
    view2131624682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.membersWasClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_sel_group_tabbar_tv_right, "field 'tvRightAction' and method 'pendingsWasClicked'");
    target.tvRightAction = Utils.castView(view, R.id.frag_sel_group_tabbar_tv_right, "field 'tvRightAction'", TextView.class);
    view2131624683 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pendingsWasClicked();
      }
    });
  }

  /**
   * Annotated CallSuper, so any subclass that overrides unbind must still call this version to
   * release these references.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the steps below would otherwise dereference the
    // private view fields after they were nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields drops its references to views from the bound hierarchy.
    target.tvGroupName = null;
    target.tvSearch = null;
    target.ivCross = null;
    target.etSearchInput = null;
    target.ivBack = null;
    target.viewPager = null;
    target.ivAddActions = null;
    target.pgbLoader = null;
    target.ivGroupImage = null;
    target.llTabbar = null;
    target.tvLeftAction = null;
    target.tvRightAction = null;

    // The listeners are anonymous classes that capture the target, so removing them breaks the
    // link from each view back to the target.
    view2131624677.setOnClickListener(null);
    view2131624677 = null;
    view2131624675.setOnClickListener(null);
    view2131624675 = null;
    view2131624685.setOnClickListener(null);
    view2131624685 = null;
    view2131624676.setOnClickListener(null);
    view2131624676 = null;
    view2131624682.setOnClickListener(null);
    view2131624682 = null;
    view2131624683.setOnClickListener(null);
    view2131624683 = null;

    // Cleared last, so any further unbind call throws at the guard above.
    this.target = null;
  }
}
