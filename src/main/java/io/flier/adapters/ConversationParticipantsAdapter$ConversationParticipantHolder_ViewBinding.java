/*
 * Connects a conversation participant row holder to its views. The constructor finds the circular
 * picture and the name text by id, failing if either is absent or of the wrong type. unbind nulls
 * both fields and drops the target, and it throws if it is called a second time.
 */
package io.flier.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import io.flier.flierapp.R;

public class ConversationParticipantsAdapter$ConversationParticipantHolder_ViewBinding<T extends ConversationParticipantsAdapter.ConversationParticipantHolder>
    implements Unbinder {
  protected T target;

  @UiThread public ConversationParticipantsAdapter$ConversationParticipantHolder_ViewBinding(
      T target, View source) {
    // Kept so that unbind can later clear the fields of this same holder.
    this.target = target;
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.row_parti_image, "field 'ivImage'",
          CircularImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.row_parti_text, "field 'tvText'",
          TextView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImage = null;
    target.tvText = null;

    this.target = null;
  }

}
