/*
 * Shows a page of events as swipeable rows whose hidden accept and decline buttons change the
 * user's registration. Row positions are shifted by offSet into the Pagination: row i shows data
 * item i + offSet, and the count is the data size minus offSet. add, remove and binding all apply
 * that same shift. setData reloads the cached group list and the map of seen event updates through
 * LocalOperations, and binding uses them to name each group and mark changed events. Taps go to
 * the EventAdapterAction callback, and registration changes are sent only while a network is
 * available.
 */
package io.flier.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import io.flier.div.Connected;
import io.flier.div.DateHelper;
import io.flier.flierapp.R;
import io.flier.model.domains.Group;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.local.LocalOperations;
import io.flier.wrapper.Pagination;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends RecyclerSwipeAdapter<EventAdapter.EventHolder> {
    private Context mContext;
    private Pagination<Event> mData;
    /**
     * Number of leading data items this adapter skips; each row index becomes a data index by
     * adding it.
     */
    private int offSet = 0;
    private EventAdapterAction mCallback;
    /**
     * Groups read from disk by setData; binding looks up each event's group name here.
     */
    private List<Group> groups;
    /**
     * Event id mapped to the updated-at value last seen for that event, read from disk by setData.
     */
    private HashMap<String,String> lastSeenUpdatedEvent;

    /**
     * Null data is replaced by an empty Pagination, so mData is never null. mContext is set first
     * because setData reads the disk caches through it.
     */
    public EventAdapter(Context context, @Nullable Pagination<Event> data, EventAdapterAction callback){
        mContext = context;
        mCallback = callback;
        if(data != null) setData(data);
        else setData(new Pagination<>("events"));
    }

    /**
     * Only stores the shift; nothing is notified, so the row count changes without the
     * RecyclerView being told.
     */
    public void setOffset(int offSet){
        this.offSet = offSet;
    }

    /**
     * Rereads both disk caches on every call and does not notify the RecyclerView of the new data.
     */
    public void setData(Pagination<Event> data){
        groups = LocalOperations.getListfromJSON(mContext, LocalOperations.DiskLocation.GROUPS,Group[].class);
        lastSeenUpdatedEvent = LocalOperations.getSeenUpdatedEvents(mContext);
        mData =  data;
    }

    /**
     * A position of -1 appends. Example: 10 data items and offSet 2 give 8 rows, so the event goes
     * to data index 10 and row 8 is reported inserted.
     */
    public void add(Event event, int position) {
        if(position == -1) position = getItemCount();
        mData.getData().add(position + offSet,event);
        notifyItemInserted(position);
    }

    /**
     * Positions at or beyond the row count are ignored; otherwise data index position + offSet is
     * removed and the row is reported removed.
     */
    public void remove(int position) {
        if(position < getItemCount()) {
            mData.remove(position + offSet);
            notifyItemRemoved(position);
        }
    }

    @Override
    @NonNull
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_event, parent, false);
        EventHolder holder = new EventHolder(view);
        // The listener is added once, when the holder is created, so recycled rows do not collect
        // extra listeners. Closing every other swipe layout when one opens keeps only one row
        // open.
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                closeAllExcept(layout);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final EventHolder holder, final int position) {
        final Event item = mData.get(position + offSet);

        // In LayDown mode the action buttons stay beneath the row and are uncovered as the surface
        // slides away.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);


        holder.ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative adapter position means the row is being removed or is not laid out,
                // so the click is dropped. The event is the one bound to this row (the holder's
                // adapter position counts the section headers of the wrapping adapter). Without a
                // network only a toast is shown and the callback is not called.
                if (holder.getAdapterPosition() >= 0) {
                    if (Connected.isNetworkConnected(mContext))
                        mCallback.eventRegistrationChanged(item, Registration.RegistrationStatus.ATTENDING);
                    else
                        Toast.makeText(mContext, "No network connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same guards as the accept button, but it sends NOT_ATTENDING.
        holder.ivDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0) {
                    if (Connected.isNetworkConnected(mContext))
                        mCallback.eventRegistrationChanged(item, Registration.RegistrationStatus.NOT_ATTENDING);
                    else
                        Toast.makeText(mContext, "No network connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /******************* LABEL TEXTS **********************/

        holder.tvTitle.setText(item.getName());

        // The group name from the disk cache is preferred. The organizer name is used only when
        // that cache could not be read. If no group id matches, tvBy is left empty.
        if(groups !=null){
            // Cleared first because a recycled holder would otherwise keep the previous row's
            // group name.
            holder.tvBy.setText("");
            for(Group group : groups){
                if(group.getId().equals(item.getGroupId())){
                    holder.tvBy.setText(group.getName());
                    break;
                }
            }
        }
        else{
            holder.tvBy.setText(item.getOrganizer().getName());
        }
        String startTime = DateHelper.getTime(mContext, item.getStartDate());
        String endTime= DateHelper.getTime(mContext, item.getEndDate());
        String startDate = DateHelper.getDateWeekdayAndMonthOfYear(item.getStartDate(),false);
        String endDate = DateHelper.getDateWeekdayAndMonthOfYear(item.getEndDate(), false);

        // Builds the date badge: spaces become line breaks, dots are dropped, and the part after
        // the first break is upper-cased and shrunk to half size. For an input "12. jan" this
        // gives "12\nJAN", with "\nJAN" at half size. startDate must contain a space, or indexOf
        // returns -1 and substring throws.
        String date = startDate.replace(" ", "\n").replace(".","");
        date = date.substring(0, date.indexOf("\n")) + date.substring(date.indexOf("\n"), date.length()).toUpperCase(Locale.getDefault());

        SpannableString span = new SpannableString(date);
        span.setSpan(new RelativeSizeSpan(0.5f), date.indexOf("\n"), date.length(), 0);
        holder.tvDate.setText(span);

        // Equal date strings mean the event ends on its start day, so only the end time follows
        // the dash; otherwise the end date is written before the end time.
        if(startDate.equals(endDate)){
            holder.tvTime.setText(startTime + " - " + endTime);
        }
        else{
            holder.tvTime.setText(startTime + " - " + endDate + " " + endTime);
        }

        // A tap on the visible surface opens the event through the callback, with the same
        // position guard as the buttons.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() >= 0) {
                    mCallback.eventWasClicked(item);
                }
            }
        });

        /********************* COLOR HANDLING **********************/
        holder.tvTitle.setAlpha(1.0f);
        holder.tvBy.setAlpha(1.0f);
        holder.tvTime.setAlpha(1.0f);

        // Registration status picks the status icon, the date background and which button is
        // offered. Attending hides accept, not attending hides decline, and any other status or no
        // registration shows both with the undecided look. Every branch sets all four, so a
        // recycled row keeps nothing from its last event.
        if(item.getRegistration() != null){
            if(item.getRegistration().getStatus() == Registration.RegistrationStatus.ATTENDING){
                holder.ivStatus.setImageResource(R.drawable.ic_attending_small);
                holder.ivDecline.setVisibility(View.VISIBLE);
                holder.ivAccept.setVisibility(View.GONE);
                holder.tvDate.setBackgroundResource(R.drawable.background_rounded_attending);
            }
            else if(item.getRegistration().getStatus() == Registration.RegistrationStatus.NOT_ATTENDING){
                holder.ivStatus.setImageResource(R.drawable.ic_not_attending_small);
                holder.ivDecline.setVisibility(View.GONE);
                holder.ivAccept.setVisibility(View.VISIBLE);
                holder.tvDate.setBackgroundResource(R.drawable.background_rounded_not_attending);
            }
            else{
                holder.tvDate.setBackgroundResource(R.drawable.background_rounded_undecided);
                holder.ivStatus.setImageResource(R.drawable.ic_undecided_small);
                holder.ivDecline.setVisibility(View.VISIBLE);
                holder.ivAccept.setVisibility(View.VISIBLE);
            }
        }
        else{
            holder.tvDate.setBackgroundResource(R.drawable.background_rounded_undecided);
            holder.ivStatus.setImageResource(R.drawable.ic_undecided_small);
            holder.ivDecline.setVisibility(View.VISIBLE);
            holder.ivAccept.setVisibility(View.VISIBLE);
        }
        if((""+Long.valueOf(item.getMeta().getUpdatedAt())/1000).equals(item.getMeta().getUpdatedAt())){
            holder.tvUpdated.setVisibility(View.INVISIBLE);
        }
        else{
            // The updated marker shows only when the seen map holds this event's id with a value
            // that differs from the current updated-at; no map or no entry hides it.
            if(lastSeenUpdatedEvent != null){
                if(lastSeenUpdatedEvent.containsKey(item.getId())){
                    if(lastSeenUpdatedEvent.get(item.getId()).equals(item.getMeta().getUpdatedAt()))
                        holder.tvUpdated.setVisibility(View.INVISIBLE);
                    else holder.tvUpdated.setVisibility(View.VISIBLE);
                }
                else holder.tvUpdated.setVisibility(View.INVISIBLE);
            }
            else{
                holder.tvUpdated.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mData.size() - offSet;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the swipe adapter uses to find the layout
        // inside each row.
        return R.id.row_event_swipelayout;
    }

    /**
     * Holds one row's views, filled by ButterKnife.bind in the constructor from the ids in the
     * annotations.
     */
    public static class EventHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.row_event_swipelayout)
        SwipeLayout swipeLayout;
        @BindView(R.id.row_event_action_accept)
        ImageView ivAccept;
        @BindView(R.id.row_event_action_decline)
        ImageView ivDecline;
        @BindView(R.id.row_event_title)
        TextView tvTitle;
        @BindView(R.id.row_event_creator)
        TextView tvBy;
        @BindView(R.id.row_event_time)
        TextView tvTime;
        @BindView(R.id.row_event_date)
        TextView tvDate;
        @BindView(R.id.row_event_iv_status)
        ImageView ivStatus;
        @BindView(R.id.row_event_updated)
        TextView tvUpdated;
        public View container;


        public EventHolder(@NonNull View view) {
            super(view);
            container = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives row actions; both methods get the event bound to the tapped row.
     */
    public interface  EventAdapterAction{
        void eventRegistrationChanged(Event event, Registration.RegistrationStatus status);
        void eventWasClicked(Event event);
    }
}
