/*
 * Shows pending requests to join a group, with accept and decline buttons on each row, and sends
 * the chosen decision to the server. A state map keyed by request id drives how each row is drawn.
 * A tap marks the row as loading and starts the request. The server callback then stores the
 * outcome and redraws the list. Rows come from a private list that setJoinGroupRequests refills.
 * The stored Context is used for colors, toasts and the network check.
 */
package io.flier.adapters.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.div.Connected;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Groups;
import io.flier.model.domains.pojo.JoinGroupRequest;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreAdminJoinSpecificGroupRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PendingJoinGroupAdapter extends RecyclerView.Adapter<PendingJoinGroupAdapter.JoinGroupHolder> {

    private Context context;
    private List<JoinGroupRequest> joinGroupRequests;
    /**
     * Row state by request id: absent or 0 means idle, 1 means in flight, 2 means accepted and 3
     * means declined. Entries are only overwritten, never removed, so a finished row keeps its
     * label for the adapter's lifetime.
     */
    private HashMap<String, Integer> loadingRows = new HashMap<>();


    public PendingJoinGroupAdapter(Context con, List<JoinGroupRequest> data) {
        // The adapter owns its own list, so changes to the caller's list show up only after
        // setJoinGroupRequests copies them in.
        joinGroupRequests = new ArrayList<>();
        context = con;
        setJoinGroupRequests(data);
    }


    /**
     * A null argument is ignored and the current rows stay. Otherwise the contents are replaced
     * and every row is redrawn.
     */
    public void setJoinGroupRequests(@Nullable List<JoinGroupRequest> data) {
        if (data != null) {
            joinGroupRequests.clear();
            joinGroupRequests.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Nullable
    public JoinGroupRequest getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. A null result is
        // possible only if the list holds a null element.
        return joinGroupRequests.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final JoinGroupHolder holder, int position) {
        final JoinGroupRequest groupRequest = getItem(position);

        if (groupRequest != null) {
            holder.tvName.setText(groupRequest.getRequester().getName());
            holder.tvEmail.setText(groupRequest.getRequester().getEmail());

            // Accept
            holder.ivAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing 1 first makes the redraw just below show the spinner. The callback
                    // later overwrites it with 2, 3 or 0.
                    loadingRows.put(groupRequest.getId(), 1);
                    decidedOnGroupRequest(true, groupRequest);

                    // Uses the holder's current adapter position rather than the position captured
                    // at bind time, since the row may have moved since then.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });

            // Decline
            holder.ivDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingRows.put(groupRequest.getId(), 1);
                    decidedOnGroupRequest(false, groupRequest);
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        // A request with no map entry takes the idle branch. So does state 0, which is stored
        // after a failed or offline attempt.
        Integer state = null;
        if (groupRequest != null) {
            state = loadingRows.get(groupRequest.getId());
        }

        if (state == null || state == 0) {

            holder.tvStatus.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            holder.ivAccept.setAlpha(1f);
            holder.ivAccept.setEnabled(true);

            holder.ivDecline.setAlpha(1f);
            holder.ivDecline.setEnabled(true);
        } else {

            // In flight or finished: buttons dimmed to 20% and disabled so the same request cannot
            // be sent twice.
            holder.ivAccept.setAlpha(0.2f);
            holder.ivAccept.setEnabled(false);

            holder.ivDecline.setAlpha(0.2f);
            holder.ivDecline.setEnabled(false);

            // State 1 shows only the spinner. States 2 and 3 hide the spinner and show the final
            // label in green or red.
            if (state == 1) {
                holder.tvStatus.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);

                // Completed job
            } else if (state == 2) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("Accepted");
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.flier_btn_green));

                holder.progressBar.setVisibility(View.GONE);
            } else if (state == 3) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText("Declined");
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.flier_btn_red));

                holder.progressBar.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Sends the accept or decline decision through Groups and records the result in loadingRows.
     * Without network it shows a toast and resets the state to 0 at once. The notifyItemChanged
     * that follows in the click handler then redraws the row as idle with both buttons enabled.
     */
    public void decidedOnGroupRequest(final Boolean allow, final JoinGroupRequest groupRequest) {
        if (Connected.isNetworkConnected(context)) {

            new Groups(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                    if (status.isOk()) {
                        // Success stores 2 for accept or 3 for decline. For example, allow = false
                        // stores 3, and the row shows the red "Declined" label.
                        loadingRows.put(groupRequest.getId(), allow ? 2 : 3);

                    } else {
                        // A status message containing "has already been" is shown to the user with
                        // its "Bad Input " prefix stripped. The request is then removed from the
                        // shared join-request store.
                        if (status.getStatusMsg().contains("has already been")) {
                            if (context != null) {
                                Toast.makeText(context, status.getStatusMsg().replace("Bad Input ", ""), Toast.LENGTH_LONG).show();
                            }

                            StoreAdminJoinSpecificGroupRequest.getInstance().removeObject(groupRequest);

                        } else {
                            if (context != null) {
                                Toast.makeText(context, "Something went wrong. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                            }

                            // Any other failure resets the row to 0, so both buttons are enabled
                            // again for a retry.
                            loadingRows.put(groupRequest.getId(), 0);

                        }
                    }
                    // Redraws the whole list rather than one row, so the update does not depend on
                    // the row's position when the response arrives.
                    notifyDataSetChanged();
                }
            }, context).allowPendingRequest(allow, groupRequest);

        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
            loadingRows.put(groupRequest.getId(), 0);
        }
    }

    @Override
    @NonNull
    public JoinGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pending_join_group, parent, false);
        return new JoinGroupHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return joinGroupRequests.size();
    }


    /**
     * The annotated fields are filled by ButterKnife.bind from the inflated row, so they can be
     * used only after the constructor returns.
     */
    public static class JoinGroupHolder extends RecyclerView.ViewHolder {
        public View container;


        @BindView(R.id.row_pjg_name)
        TextView tvName;
        @BindView(R.id.row_pjg_email)
        TextView tvEmail;
        @BindView(R.id.row_pjg_accept)
        ImageView ivAccept;
        @BindView(R.id.row_pjg_decline)
        ImageView ivDecline;
        @BindView(R.id.row_pjg_loader)
        ProgressBar progressBar;
        @BindView(R.id.row_pjg_status)
        TextView tvStatus;

        public JoinGroupHolder(@NonNull View view) {
            super(view);
            this.container = view;
            ButterKnife.bind(this, view);
        }
    }
}
