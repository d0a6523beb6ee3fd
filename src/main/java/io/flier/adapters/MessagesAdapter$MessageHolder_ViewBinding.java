/*
 * Connects the ten view fields of a message row holder to the views found by id in the row, and
 * clears them again on unbind. The constructor assigns every field at once. unbind nulls each
 * field and then drops the target, so a second unbind fails.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.flier.flierapp.R;
import io.flier.layout.Pulse;

public class MessagesAdapter$MessageHolder_ViewBinding<T extends MessagesAdapter.MessageHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessagesAdapter$MessageHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when the id is absent or the view
    // has another type. The row layout must therefore contain all ten ids with these view classes.
    target.msgContainer = Utils.findRequiredViewAsType(source, R.id.row_msg_content, "field 'msgContainer'", LinearLayout.class);
    target.bubbleBackground = Utils.findRequiredViewAsType(source, R.id.row_msg_bubble_background, "field 'bubbleBackground'", LinearLayout.class);
    target.senderName = Utils.findRequiredViewAsType(source, R.id.row_msg_displayname, "field 'senderName'", TextView.class);
    target.msgBody = Utils.findRequiredViewAsType(source, R.id.row_msg_bubble_body, "field 'msgBody'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.row_msg_date, "field 'tvDate'", TextView.class);
    target.cIvPicture = Utils.findRequiredViewAsType(source, R.id.row_msg_picture, "field 'cIvPicture'", RoundedImageView.class);
    target.btnLoadMore = Utils.findRequiredViewAsType(source, R.id.row_msg_loadmore, "field 'btnLoadMore'", Button.class);
    target.pulseLoader = Utils.findRequiredViewAsType(source, R.id.row_msg_pulse, "field 'pulseLoader'", Pulse.class);
    target.ivError = Utils.findRequiredViewAsType(source, R.id.row_msg_error, "field 'ivError'", ImageView.class);
    target.pgbLoader = Utils.findRequiredViewAsType(source, R.id.row_msg_loading, "field 'pgbLoader'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so a repeated call is rejected rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.msgContainer = null;
    target.bubbleBackground = null;
    target.senderName = null;
    target.msgBody = null;
    target.tvDate = null;
    target.cIvPicture = null;
    target.btnLoadMore = null;
    target.pulseLoader = null;
    target.ivError = null;
    target.pgbLoader = null;

    // Dropping the holder reference marks the binding as spent for the check above.
    this.target = null;
  }
}
