/*
 * Shows a paged history of shared posts, reading rows straight from a posts store. When the store
 * reports more pages, the count adds one final position that shows a loading row instead of data.
 * Every real position shows the content row. For a ShareFlierPost, that row is filled with the
 * sender, the receiver and contact channel, an optional note, the open count, a new marker and a
 * relative date.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.flierapp.R;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.stores.StorePostsForFlier;
import io.flier.model.stores.StoreUser;

public class ShareHistoryAdapter extends RecyclerView.Adapter<ShareHistoryAdapter.ShareHistoryHolder> {

    /**
     * Items and counts are read from the store on every call, so changes to the store are shown
     * only after this adapter is notified.
     */
    private StorePostsForFlier postsForFlier;
    private Context context;

    public ShareHistoryAdapter(Context con, StorePostsForFlier store) {
        context = con;
        postsForFlier = store;
    }


    public AbstractPost getItem(int position) {
        return postsForFlier.getPostsForFlier().get(position);
    }

    @Override
    public void onBindViewHolder(ShareHistoryHolder holder, int position) {


        // Positions at or past the list size are the extra loading slot added by getItemCount. For
        // example, with 10 posts and more pages, position 10 shows the loading row.
        if (position < postsForFlier.getPostsForFlier().size()) {

            AbstractPost post = getItem(position);


            // ------------ Set data for the Post ------------- //
            if (post instanceof ShareFlierPost) {
                ShareFlierPost personalPostFlier = ((ShareFlierPost) post);

                String senderName;

                // The current user's shares read "You →", and others use the creator's name. The
                // arrow's index gives the span to color; for "You →" that is index 4 to 5.
                if (personalPostFlier.getCreator().getId().equals(StoreUser.getInstance().getUser(context).getId())) {
                    senderName = "You \u2192";
                } else {
                    senderName = personalPostFlier.getCreator().getName() + " \u2192";
                }

                SpannableString spannableString = new SpannableString(senderName);
                int spanInt = senderName.indexOf("\u2192");


                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.flier_green)),
                        (spanInt), (spanInt + 1),
                        0);

                // Middle ellipsizing keeps both the start of a long name and the colored arrow at
                // the end visible.
                holder.tvCreator.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                holder.tvCreator.setText(spannableString);


                // Receiver
                String receiverInput = "";

                // Opened - Viewed ..
                if (post.getLastSeen() == null) {
                    holder.tvNew.setVisibility(View.VISIBLE);
                } else {
                    holder.tvNew.setVisibility(View.INVISIBLE);
                }


                // A mobile number takes priority over an email. With neither, receiverInput stays
                // empty and the row falls back to the link label and icon below.
                if (personalPostFlier.getReceiver().hasMobile()) {
                    receiverInput = personalPostFlier.getReceiver().getPhones().getMobile();

                    holder.ivType.setImageResource(R.drawable.ic_message_bubble);

                } else if (personalPostFlier.getReceiver().hasEmail()) {
                    receiverInput = personalPostFlier.getReceiver().getEmail();

                    holder.ivType.setImageResource(R.drawable.ic_message_email);

                }

                if (receiverInput.length() > 0) {
                    holder.tvReceiver.setText(personalPostFlier.getReceiver().getName() + " (" + receiverInput + ").");
                } else {
                    holder.tvReceiver.setText(personalPostFlier.getReceiver().getName() + " (Link).");
                    holder.ivType.setImageResource(R.drawable.ic_message_link);
                }


                // OpenCount
                if (personalPostFlier.getOpenCount() > 0) {
                    holder.rlOpencountHolder.setVisibility(View.VISIBLE);
                    // Prefixing "" turns the int count into text. Passing the int itself to
                    // setText would be read as a string resource id.
                    holder.tvOpenCount.setText("" + personalPostFlier.getOpenCount());
                } else {
                    holder.rlOpencountHolder.setVisibility(View.GONE);
                }

                // Note for Flier
                if (personalPostFlier.getReceiver().hasNote()) {
                    holder.tvNote.setVisibility(View.VISIBLE);
                    holder.tvNote.setText(personalPostFlier.getReceiver().getNote());
                } else {
                    holder.tvNote.setVisibility(View.GONE);
                }

                // Date
                Long createdTime = personalPostFlier.getMeta().getCreatedAtAsLong() * 1000;
                String date = DateUtils.getRelativeTimeSpanString(
                        createdTime,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_ABBREV_TIME).toString();

                holder.tvDate.setText(date);
            }

            holder.rlOrginalRow.setVisibility(View.VISIBLE);
            holder.rlLoadingView.setVisibility(View.GONE);


        } else {
            holder.rlOrginalRow.setVisibility(View.GONE);
            holder.rlLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ShareHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_share_history, parent, false);
        return new ShareHistoryHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading indicator while more pages are available
        return postsForFlier.getPostsForFlier().hasNext()
                ? postsForFlier.getPostsForFlier().size() + 1
                : postsForFlier.getPostsForFlier().size();
    }


    /**
     * container keeps the whole row view. The annotated fields are filled by ButterKnife.bind only
     * when the constructor runs.
     */
    public static class ShareHistoryHolder extends RecyclerView.ViewHolder {

        public View container;

        @BindView(R.id.row_share_loading_row)
        RelativeLayout rlLoadingView;
        @BindView(R.id.row_share_org_row)
        RelativeLayout rlOrginalRow;


        @BindView(R.id.row_share_h_tv_creator)
        TextView tvCreator;
        @BindView(R.id.row_share_h_tv_receiver)
        TextView tvReceiver;
        @BindView(R.id.row_share_h_tv_note)
        TextView tvNote;
        @BindView(R.id.row_share_h_date)
        TextView tvDate;
        @BindView(R.id.row_share_h_tv_opencount)
        TextView tvOpenCount;
        @BindView(R.id.row_share_h_opencount_rl_holder)
        LinearLayout rlOpencountHolder;
        @BindView(R.id.row_share_h_image)
        ImageView ivType;
        @BindView(R.id.row_share_h_tv_new)
        TextView tvNew;

        public ShareHistoryHolder(@NonNull View view) {
            super(view);
            this.container = view;
            ButterKnife.bind(this, view);
        }
    }
}
