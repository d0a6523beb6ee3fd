/*
 * Lists the reactions on one post. Each row shows who reacted, a header chosen by reaction type,
 * an optional message, an avatar and a relative time. The post is the only data source: both the
 * item count and getItem read its reaction list, and setPost swaps the post and redraws. Avatars
 * come from the shared connection store. Row taps go to the callback with the item and its current
 * adapter position.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.flier.div.NameHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Enums.ReactionType;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.stores.StoreConnections;

public class ReactionAdapter extends RecyclerView.Adapter<ReactionAdapter.ReactionHolder> {

    private Context context;
    private ReactionAdapterCallback mCallback;
    private AbstractPost post;

    public interface ReactionAdapterCallback {
        /**
         * Receives the tapped reaction and the row's adapter position at the moment of the tap.
         */
        void reactionWasClicked(Reaction reaction, int position);
    }

    public ReactionAdapter(ReactionAdapterCallback callback, Context context, AbstractPost post) {
        this.mCallback = callback;
        this.context = context;
        this.post = post;
    }

    public void setPost(AbstractPost post) {
        this.post = post;
        notifyDataSetChanged();
    }


    /**
     * Reads straight from the post, so it needs a non-null post and an index inside its reaction
     * list.
     */
    public Reaction getItem(int position){
        return post.getReactions().get(position);
    }

    @Override
    public int getItemCount() {
       // A null post yields an empty list instead of failing.
       return post != null
               ? post.getReactions().size()
               : 0;
    }

    @Override
    public void onBindViewHolder(ReactionHolder holder, int position) {

        Reaction item = getItem(position);
        String name = NameHelper.getFirstname(item.getCreator().getName());
        // A like shows the heart and the header only. Any other type hides the heart and shows the
        // message when it is non-empty. A type that is neither "interested" nor "can help" leaves
        // the header text unchanged.
        if(item.getType() == ReactionType.LIKED.getRawValue()){
            holder.tvHeader.setText(name + " liked this");
            holder.tvMessage.setVisibility(View.GONE);
            holder.ivHeart.setVisibility(View.VISIBLE);
        } else {
            if (item.getMessage() != null && item.getMessage().length() > 0){
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(item.getMessage());
            } else {
                holder.tvMessage.setVisibility(View.GONE);
            }

            holder.ivHeart.setVisibility(View.GONE);

            if(item.getType() == ReactionType.IM_INTERESTED.getRawValue()){
                holder.tvHeader.setText(name + " is interested");
            } else if(item.getType() == ReactionType.I_CAN_HELP.getRawValue()){
                holder.tvHeader.setText(name + " can help you");
            }
        }

        // The avatar is looked up by the creator's id among the user's connections. For an unknown
        // creator, any Picasso load still pending for this reused image view is cancelled first,
        // so a late image cannot replace the silhouette.
        Connection connection = StoreConnections.getInstance().getConnectionById(item.getCreator().getId());

        if(connection != null) {
            String url = connection.getPictureUrl(context, 50);
            // An empty URL means there is no picture, so the placeholder is set directly instead
            // of starting a load.
            if (url.length() > 0) {
                Picasso.with(context).load(url)
                        .placeholder(R.drawable.ic_silhuette_small)
                        .into(holder.ivPersonImg);
            } else {
                holder.ivPersonImg.setImageResource(R.drawable.ic_silhuette_small);
            }
        } else {
            Picasso.with(context).cancelRequest(holder.ivPersonImg);
            holder.ivPersonImg.setImageResource(R.drawable.ic_silhuette_small);
        }
        // Multiplying by 1000 treats the stored time as seconds and gives the milliseconds
        // DateUtils expects. For example, 1500 becomes 1,500,000 ms, which is then shown relative
        // to now.
        Long createdTime = item.getMeta().getCreatedAtAsLong() * 1000;
        String date = DateUtils.getRelativeTimeSpanString(
                createdTime,
                System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_TIME).toString();

        holder.tvDate.setText(date);
        
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 once the row has left the adapter, so taps on such
                // a row are ignored.
                if (mCallback != null && holder.getAdapterPosition() >= 0) {
                    mCallback.reactionWasClicked(getItem(position), holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ReactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reaction, parent, false);
        return new ReactionHolder(itemView);
    }

    /**
     * container keeps the whole row view so a click listener can be attached to it.
     * ButterKnife.bind fills the annotated fields from that view.
     */
    public static class ReactionHolder extends RecyclerView.ViewHolder {
        View container;

        @BindView(R.id.row_reaction_iv_person_img)
        RoundedImageView ivPersonImg;
        @BindView(R.id.row_reaction_heart)
        ImageView ivHeart;
        @BindView(R.id.row_reaction_tv_header)
        TextView tvHeader;
        @BindView(R.id.row_reaction_message)
        TextView tvMessage;
        @BindView(R.id.row_reaction_tv_date)
        TextView tvDate;

        public ReactionHolder(View view) {
            super(view);
            this.container = view;
            ButterKnife.bind(this, view);
        }
    }
}
