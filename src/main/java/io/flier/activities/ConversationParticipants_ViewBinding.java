/*
 * Binds the ConversationParticipants list view to its rvList field and the back view's click to
 * backClicked, and undoes both in unbind. The constructor keeps the back view in backView so
 * unbind can remove its listener; unbind works once, as a second call finds target null and
 * throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;

public class ConversationParticipants_ViewBinding<T extends ConversationParticipants> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public ConversationParticipants_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rvList = Utils.findRequiredViewAsType(source, R.id.act_conv_participants_rv_list, "field 'rvList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.act_conv_participants_iv_back, "method 'backClicked'");
    backView = view;
    // Clicks reach backClicked through ButterKnife's debouncing listener, which drops repeat
    // clicks arriving together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvList = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
