/*
 * Binds a NewMessage instance to its views: it fills eleven view fields and wires three tap
 * handlers (send, header and back). Clickable views are also kept in private fields so that unbind
 * can detach their listeners. unbind nulls every field it set and works only once; after that,
 * target is null and a further call throws.
 */
package io.flier.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.ContactsCompletionView;
import io.flier.layout.Pulse;

public class NewMessage_ViewBinding<T extends NewMessage> implements Unbinder {
  /**
   * Non-null from construction until unbind finishes; the null check in unbind relies on this.
   */
  protected T target;

  /**
   * Holds the send view so its listener can be removed in unbind; the next two fields do the same
   * for the header and back views.
   */
  private View view2131624264;

  private View view2131624258;

  private View view2131624257;

  @UiThread
  public NewMessage_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.completionView = Utils.findRequiredViewAsType(source, R.id.act_new_msg_searchview, "field 'completionView'", ContactsCompletionView.class);
    target.participantsContainer = Utils.findRequiredViewAsType(source, R.id.act_new_msg_participants, "field 'participantsContainer'", RelativeLayout.class);
    target.rvConversation = Utils.findRequiredViewAsType(source, R.id.act_new_msg_conversation, "field 'rvConversation'", RecyclerView.class);
    target.etMessageInput = Utils.findRequiredViewAsType(source, R.id.act_new_msg_input, "field 'etMessageInput'", EditText.class);
    target.loaderPulse = Utils.findRequiredViewAsType(source, R.id.act_new_msg_pulse, "field 'loaderPulse'", Pulse.class);
    target.pgbLoadingSend = Utils.findRequiredViewAsType(source, R.id.act_new_msg_loading_send, "field 'pgbLoadingSend'", ProgressBar.class);
    // A single lookup gives both the ivSend field and the view that receives the sendClicked
    // listener.
    view = Utils.findRequiredView(source, R.id.act_new_msg_send, "field 'ivSend' and method 'sendClicked'");
    target.ivSend = Utils.castView(view, R.id.act_new_msg_send, "field 'ivSend'", ImageView.class);
    view2131624264 = view;
    // Debounced, so taps in quick succession produce one sendClicked call rather than several
    // sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClicked();
      }
    });
    // The header is both a field and a click target; headerWasClicked runs on tap.
    view = Utils.findRequiredView(source, R.id.act_new_msg_tv_header, "field 'tvHeader' and method 'headerWasClicked'");
    target.tvHeader = Utils.castView(view, R.id.act_new_msg_tv_header, "field 'tvHeader'", TextView.class);
    view2131624258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headerWasClicked();
      }
    });
    target.etTopic = Utils.findRequiredViewAsType(source, R.id.act_new_msg_topic, "field 'etTopic'", EditText.class);
    target.vLine = Utils.findRequiredView(source, R.id.act_new_msg_topic_lineseperator, "field 'vLine'");
    target.switchMuteConversation = Utils.findRequiredViewAsType(source, R.id.act_new_msg_switch_mute_conversation, "field 'switchMuteConversation'", SwitchCompat.class);
    // Back has no field on the target, so this private field is the only reference unbind can use
    // to clear its listener.
    view = Utils.findRequiredView(source, R.id.act_new_msg_back, "method 'backClicked'");
    view2131624257 = view;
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
    // Throws on a repeat call instead of touching views whose references were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.completionView = null;
    target.participantsContainer = null;
    target.rvConversation = null;
    target.etMessageInput = null;
    target.loaderPulse = null;
    target.pgbLoadingSend = null;
    target.ivSend = null;
    target.tvHeader = null;
    target.etTopic = null;
    target.vLine = null;
    target.switchMuteConversation = null;

    // Detaching the listeners keeps the views from calling the released target.
    view2131624264.setOnClickListener(null);
    view2131624264 = null;
    view2131624258.setOnClickListener(null);
    view2131624258 = null;
    view2131624257.setOnClickListener(null);
    view2131624257 = null;

    this.target = null;
  }
}
