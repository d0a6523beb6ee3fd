/*
 * Wires CreatePost to its layout. The constructor looks up each annotated view in source, casts it
 * and assigns it to the activity's fields, then attaches click listeners that call the matching
 * handler methods. Every view that gets a listener is also kept in a private field so unbind can
 * clear it again. unbind nulls the activity's view fields, detaches each listener and drops the
 * target, and a second call throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class CreatePost_ViewBinding<T extends CreatePost> implements Unbinder
{
  /**
   * Activity being bound; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Views carrying click listeners, kept only so unbind can remove those listeners.
   */
  private View viewTypeClick;
  private View viewCreateClick;
  private View viewAddFileClick;
  private View viewDismissClick;
  private View viewToEveryoneClick;
  private View viewSearchClick;
  private View viewCelebrateClick;
  private View viewOfferingClick;

  /**
   * Must run on the UI thread with source already holding the inflated layout. A missing id or a
   * view of the wrong type fails here, and the quoted text names the field or method involved.
   */
  @UiThread
  public CreatePost_ViewBinding(final T target, View source)
  {
    this.target = target;

    target.ivTypeIcon = Utils.findRequiredViewAsType(source, R.id.act_create_post_iv_icon, "field 'ivTypeIcon'", ImageView.class);
    View view;
    // A view that is both a field and a click target is looked up once, then cast, assigned and
    // kept for unbinding.
    view = Utils.findRequiredView(source, R.id.act_create_post_tv_type, "field 'tvType' and method 'typeClicked'");
    target.tvType = Utils.castView(view, R.id.act_create_post_tv_type, "field 'tvType'", TextView.class);
    viewTypeClick = view;
    // The debouncing listener drops a second tap that arrives right after the first, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.typeClicked();
      }
    });
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.act_create_post_et_message, "field 'etMessage'", EditText.class);
    target.etReward = Utils.findRequiredViewAsType(source, R.id.act_create_post_et_reward, "field 'etReward'", EditText.class);
    target.etFakeFocus = Utils.findRequiredViewAsType(source, R.id.act_create_post_fake_focus, "field 'etFakeFocus'", EditText.class);
    target.llSelectTypeContainer = Utils.findRequiredViewAsType(source, R.id.act_create_post_select_type, "field 'llSelectTypeContainer'", LinearLayout.class);
    // vAnchor needs no cast, since its field is a plain View.
    target.vAnchor = Utils.findRequiredView(source, R.id.act_create_post_v_anchor, "field 'vAnchor'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.act_create_post_loader, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.act_create_post_btn_create, "field 'btnCreate' and method 'createClicked'");
    target.btnCreate = Utils.castView(view, R.id.act_create_post_btn_create, "field 'btnCreate'", Button.class);
    viewCreateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.createClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_post_btn_add_file, "field 'btnAddFile' and method 'addFileClicked'");
    target.btnAddFile = Utils.castView(view, R.id.act_create_post_btn_add_file, "field 'btnAddFile'", Button.class);
    viewAddFileClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.addFileClicked();
      }
    });
    // A view with only a handler is kept in its listener field but assigns no activity field.
    view = Utils.findRequiredView(source, R.id.act_create_post_dismissview, "method 'dismissClicked'");
    viewDismissClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.dismissClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_post_ll_to_everyone, "method 'toEveryoneClicked'");
    viewToEveryoneClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.toEveryoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_post_drop_searching, "method 'searchClicked'");
    viewSearchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.searchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_post_drop_celebrate, "method 'celebrateClicked'");
    viewCelebrateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.celebrateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_create_post_drop_offering, "method 'offeringClicked'");
    viewOfferingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick( View p0 )
      {
        target.offeringClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind()
  {
    // Read into a local so the null check and the clearing below use the same reference.
    T target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields releases the views; the activity must not use them after this.
    target.ivTypeIcon = null;
    target.tvType = null;
    target.etMessage = null;
    target.etReward = null;
    target.etFakeFocus = null;
    target.llSelectTypeContainer = null;
    target.vAnchor = null;
    target.progressBar = null;
    target.btnCreate = null;
    target.btnAddFile = null;

    // Listeners are removed before the fields are dropped, so no tap reaches the handlers after
    // unbind.
    viewTypeClick.setOnClickListener(null);
    viewTypeClick = null;
    viewCreateClick.setOnClickListener(null);
    viewCreateClick = null;
    viewAddFileClick.setOnClickListener(null);
    viewAddFileClick = null;
    viewDismissClick.setOnClickListener(null);
    viewDismissClick = null;
    viewToEveryoneClick.setOnClickListener(null);
    viewToEveryoneClick = null;
    viewSearchClick.setOnClickListener(null);
    viewSearchClick = null;
    viewCelebrateClick.setOnClickListener(null);
    viewCelebrateClick = null;
    viewOfferingClick.setOnClickListener(null);
    viewOfferingClick = null;

    // Clearing target marks the binding as released, so any further unbind call throws.
    this.target = null;
  }
}
