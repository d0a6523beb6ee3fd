/*
 * Connects the views of one conversation row to the fields of a ConversationHolder through
 * ButterKnife's Unbinder contract. The constructor looks up each view by resource id under the
 * source view and stores it in the holder. unbind nulls the same fields and drops the holder
 * reference, so it may run only once after construction.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import io.flier.flierapp.R;

public class ConversationsAdapter$ConversationHolder_ViewBinding<T extends ConversationsAdapter.ConversationHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public ConversationsAdapter$ConversationHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent from source or the view is not of the
    // given class; the quoted field name only labels that error.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.row_conversation_swipelayout, "field 'swipeLayout'", SwipeLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_conversation_date, "field 'tvDate'", TextView.class);
    target.tvParticipants = Utils.findRequiredViewAsType(source, R.id.row_conversation_names, "field 'tvParticipants'", TextView.class);
    target.tvLastMsg = Utils.findRequiredViewAsType(source, R.id.row_conversation_last_msg, "field 'tvLastMsg'", TextView.class);
    target.rlPicContainer = Utils.findRequiredViewAsType(source, R.id.row_conversation_pics_container, "field 'rlPicContainer'", RelativeLayout.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.row_conversation_loader, "field 'pgbLoader'", ProgressBar.class);
    target.rlInfoContainer = Utils.findRequiredViewAsType(source, R.id.row_conversation_info_container_front, "field 'rlInfoContainer'", RelativeLayout.class);
    target.ivMuteAction = Utils.findRequiredViewAsType(source, R.id.row_conversation_back_action_mute, "field 'ivMuteAction'", ImageView.class);
    target.ivMuteIndicator = Utils.findRequiredViewAsType(source, R.id.row_conversation_iv_muted, "field 'ivMuteIndicator'", ImageView.class);
    // Looked up as a plain View with no type check, so any view class fits this id.
    target.vNewMessageIndicator = Utils.findRequiredView(source, R.id.row_conversation_v_new_message_indicator, "field 'vNewMessageIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeLayout = null;
    target.tvDate = null;
    target.tvParticipants = null;
    target.tvLastMsg = null;
    target.rlPicContainer = null;
    target.pgbLoader = null;
    target.rlInfoContainer = null;
    target.ivMuteAction = null;
    target.ivMuteIndicator = null;
    target.vNewMessageIndicator = null;

    // Clearing the reference makes the check above reject any later call.
    this.target = null;
  }
}
