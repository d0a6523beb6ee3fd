/*
 * Connects a Headlines fragment to its inflated layout. The constructor looks up each view by
 * resource id inside source and stores it in the matching field of target. For tappable views it
 * also attaches a debounced click listener that forwards to a method on target. unbind reverses
 * this: it nulls those target fields, detaches every listener it attached and drops its own
 * references, so target no longer reaches the old view tree. The constructor expects the layout to
 * exist and runs on the UI thread, and unbind may succeed only once per instance.
 */
package io.flier.fragments.headlines;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;

import uk.co.senab.photoview.PhotoView;

public class Headlines_ViewBinding<T extends Headlines> implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind; a null value is how unbind recognises a
   * second call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener from this view; each of the eight private View
   * fields, this one included, plays the same role for one clickable view.
   */
  private View rlAddReactionOverlayView;

  private View ivSendReactionMessageCloseView;

  private View tvCreateHeadlineView;

  private View ivFilterView;

  private View rlCreatePostOverlayView;

  private View createPostCelebrationView;

  private View createPostAskForHelpView;

  private View createPostMakeAnOfferView;

  @UiThread
  public Headlines_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws, naming the description string, if the id is absent from source
    // or the view is of another class, so a layout change fails here at bind time rather than as a
    // null field later.
    target.rvHeadlines = Utils.findRequiredViewAsType(source, R.id.frag_headlines_recyclerview, "field 'rvHeadlines'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.frag_headlines_emptylayout, "field 'emptyLayout'", EmptyLayout.class);
    target.sRefreshLayout = Utils.findRequiredViewAsType(source, R.id.frag_headlines_swipelayout, "field 'sRefreshLayout'", SwipeRefreshLayout.class);
    // Reused for every view that needs both a field and a listener: found once, cast into the
    // target field, remembered for unbind, then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.frag_headlines_add_reaction_rl_overlay, "field 'rlAddReactionOverlay' and method 'overlayClicked'");
    target.rlAddReactionOverlay = Utils.castView(view, R.id.frag_headlines_add_reaction_rl_overlay, "field 'rlAddReactionOverlay'", RelativeLayout.class);
    rlAddReactionOverlayView = view;
    // ButterKnife's debouncing listener suppresses a tap that arrives before the previous one has
    // been handled, so a double tap does not call overlayClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overlayClicked();
      }
    });
    target.llAddReactionContainer = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_container, "field 'llAddReactionContainer'", LinearLayout.class);
    target.tvAddReactionAction = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_action, "field 'tvAddReactionAction'", TextView.class);
    target.tvAddReactionWriteMsg = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_write_msg, "field 'tvAddReactionWriteMsg'", TextView.class);
    target.tvAddReactionSendContact = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_send_contact, "field 'tvAddReactionSendContact'", TextView.class);
    target.llAddReactionMessageContainer = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_msg_container, "field 'llAddReactionMessageContainer'", LinearLayout.class);
    target.etMessageInput = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_et_msg, "field 'etMessageInput'", EditText.class);
    target.tvSendReactionMessage = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_tv_send, "field 'tvSendReactionMessage'", TextView.class);
    target.tvSendReactionMessageLabel = Utils.findRequiredViewAsType(source, R.id.frag_headlines_add_reaction_msg_label, "field 'tvSendReactionMessageLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frag_headlines_add_reaction_msg_container_close, "field 'ivSendReactionMessageClose' and method 'closeClicked'");
    target.ivSendReactionMessageClose = Utils.castView(view, R.id.frag_headlines_add_reaction_msg_container_close, "field 'ivSendReactionMessageClose'", ImageView.class);
    ivSendReactionMessageCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_headlines_tv_create, "field 'tvCreateHeadline' and method 'createClicked'");
    target.tvCreateHeadline = Utils.castView(view, R.id.frag_headlines_tv_create, "field 'tvCreateHeadline'", TextView.class);
    tvCreateHeadlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createClicked();
      }
    });
    target.tvFilterLabel = Utils.findRequiredViewAsType(source, R.id.frag_headlines_tv_filter, "field 'tvFilterLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.frag_headlines_iv_filter, "field 'ivFilter' and method 'filterClicked'");
    target.ivFilter = Utils.castView(view, R.id.frag_headlines_iv_filter, "field 'ivFilter'", ImageView.class);
    ivFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterClicked();
      }
    });
    target.pgbFilterLoader = Utils.findRequiredViewAsType(source, R.id.frag_headlines_pgb_loader, "field 'pgbFilterLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.frag_headlines_create_post_overlay, "field 'rlCreatePostOverlay' and method 'createPostOverlayClicked'");
    target.rlCreatePostOverlay = Utils.castView(view, R.id.frag_headlines_create_post_overlay, "field 'rlCreatePostOverlay'", RelativeLayout.class);
    rlCreatePostOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createPostOverlayClicked();
      }
    });
    target.photoView = Utils.findRequiredViewAsType(source, R.id.frag_headlines_iv_photo, "field 'photoView'", PhotoView.class);
    // The three create-post options from here on have no field in target; each view is looked up
    // only to attach its listener, so the fragment reaches them only through these click methods.
    view = Utils.findRequiredView(source, R.id.frag_headlines_create_post_celebration, "method 'createCelebrationPostClicked'");
    createPostCelebrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createCelebrationPostClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_headlines_create_post_ask_for_help, "method 'createSearchingPostClicked'");
    createPostAskForHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createSearchingPostClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.frag_headlines_create_post_make_an_offer, "method 'createOfferingPostClicked'");
    createPostMakeAnOfferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createOfferingPostClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy and null check make a second unbind fail with IllegalStateException instead
    // of a NullPointerException on the listener views below.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only fields assigned in the constructor are cleared; a field added above needs a matching
    // line here, or the fragment keeps a reference to the discarded view.
    target.rvHeadlines = null;
    target.emptyLayout = null;
    target.sRefreshLayout = null;
    target.rlAddReactionOverlay = null;
    target.llAddReactionContainer = null;
    target.tvAddReactionAction = null;
    target.tvAddReactionWriteMsg = null;
    target.tvAddReactionSendContact = null;
    target.llAddReactionMessageContainer = null;
    target.etMessageInput = null;
    target.tvSendReactionMessage = null;
    target.tvSendReactionMessageLabel = null;
    target.ivSendReactionMessageClose = null;
    target.tvCreateHeadline = null;
    target.tvFilterLabel = null;
    target.ivFilter = null;
    target.pgbFilterLoader = null;
    target.rlCreatePostOverlay = null;
    target.photoView = null;

    // Listeners are removed, not just dropped, because each anonymous listener captures target and
    // would keep the fragment reachable from any view that outlives it.
    rlAddReactionOverlayView.setOnClickListener(null);
    rlAddReactionOverlayView = null;
    ivSendReactionMessageCloseView.setOnClickListener(null);
    ivSendReactionMessageCloseView = null;
    tvCreateHeadlineView.setOnClickListener(null);
    tvCreateHeadlineView = null;
    ivFilterView.setOnClickListener(null);
    ivFilterView = null;
    rlCreatePostOverlayView.setOnClickListener(null);
    rlCreatePostOverlayView = null;
    createPostCelebrationView.setOnClickListener(null);
    createPostCelebrationView = null;
    createPostAskForHelpView.setOnClickListener(null);
    createPostAskForHelpView = null;
    createPostMakeAnOfferView.setOnClickListener(null);
    createPostMakeAnOfferView = null;

    // Cleared last, so the null check at the top rejects any later call.
    this.target = null;
  }
}
