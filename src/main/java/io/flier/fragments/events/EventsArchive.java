/*
 * Shows the user's events in a swipe-to-refresh list, split into an Invitations section and one
 * section per month, and starts the registration, creation and sync screens. Event data comes from
 * StoreEvents. onResume and the refresh gesture ask the store to load, and the store's
 * notifications reach update, which passes the events to setData. setData sorts them, counts the
 * leading undecided ones, builds section boundaries with createSections and hands them to a
 * sectioned adapter that wraps mAdapter. Observers are registered in onCreate and removed in
 * onDestroy, so they outlive the view, and view fields are null-checked where notifications land.
 */
package io.flier.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.flier.activities.CreateEvent;
import io.flier.activities.EventSync;
import io.flier.activities.SelectedEvent;
import io.flier.activities.cjgroup.CreateOrJoinGroup;
import io.flier.adapters.EventAdapter;
import io.flier.adapters.SimpleSectionedRecyclerViewAdapter;
import io.flier.app.NotificationCenter;
import io.flier.div.GsonHelper;
import io.flier.div.StringHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.layout.EmptyLayout;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Events;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Event;
import io.flier.model.domains.pojo.Registration;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.EventToCalendarLinker;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreEvents;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;
import io.flier.wrapper.Pagination;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class EventsArchive extends Fragment implements EventAdapter.EventAdapterAction, Observer, EmptyLayout.Callback, ScrollToTopChild {
    public static final String ID_FRAG_EVENTS_ARCHIVE = "io.flier.fragment.eventarchive.1923";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the details, sync and
     * create-event results apart by these values.
     */
    public static final int TAG_RESULT_EVENT_DETAILS = 391;
    public static final int TAG_RESULT_SYNC_EVENTS = 122;
    public static final int TAG_RESULT_CREATE_EVENT = 37;

    @BindView(R.id.frag_events_event_list)
    RecyclerView rvEventList;

    /**
     * Built in onCreateView from the store's current events; setData replaces its contents instead
     * of replacing the adapter.
     */
    @Nullable
    private EventAdapter mAdapter;
    private LinearLayoutManager llManager;

    private SwipeRefreshLayout sRefreshLayout;

    @BindView(R.id.frag_events_emptylayout)
    EmptyLayout emptyLayout;

    @BindView(R.id.frag_events_tv_create)
    TextView tvCreate;

    /**
     * Wraps mAdapter to insert section headers; this is the adapter actually set on rvEventList,
     * and only once setData runs.
     */
    @Nullable
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter;

    @Override
    public void onDestroy() {
        // Unregisters from each source registered in onCreate, so no notification reaches a
        // destroyed fragment.
        NotificationCenter.getInstance().deleteObserver(this);
        StoreEvents.getInstance().deleteObserver(this);
        StoreUser.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered here rather than in onCreateView, so notifications can arrive before the view
        // exists or after it is gone.
        NotificationCenter.getInstance().addObserver(this);
        StoreEvents.getInstance().addObserverToStore(this);
        StoreUser.getInstance().addObserverToStore(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.frag_events, container, false);
        ButterKnife.bind(this, parentView);

        sRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.frag_events_swipelayout);
        sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-registers this fragment on the store before reloading; the store's
                // notification then delivers the new list through update.
                StoreEvents.getInstance().addObserverToStore(EventsArchive.this).reloadStore(getContext());
            }
        });
        sRefreshLayout.setColorSchemeResources(R.color.flier_btn_green, R.color.flier_btn_red, R.color.flier_btn_green, R.color.flier_btn_red);
        startRefresh(true);

        llManager = new LinearLayoutManager(getContext());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvEventList.setLayoutManager(llManager);
        // The adapter is not attached to the list here; setData later wraps it in the sectioned
        // adapter and sets that on rvEventList.
        mAdapter = new EventAdapter(getContext(), StoreEvents.getInstance().getEvents(getContext()), this);
        // Cleared so the next setData builds a new sectioned wrapper around the adapter just
        // created, instead of reusing one that holds the previous view's adapter.
        mSectionedAdapter = null;

        emptyLayout.setCallback(this);
        // The empty layout watches this adapter, so its empty state follows mAdapter's item count.
        emptyLayout.bind(rvEventList, mAdapter);
        emptyLayout.checkForEmptyLayout(mAdapter);

        return parentView;
    }

    /**
     * Posts to the refresh layout's message queue, so the change runs later on the UI thread. With
     * true, the spinner appears only when there is nothing to show yet, and a 15-second timer
     * hides it in case no data arrives; with a non-empty adapter, true does nothing. With false,
     * the spinner is hidden after 1.8 seconds rather than at once.
     */
    public void startRefresh(final boolean state){
        sRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(state){
                    if(mAdapter == null||mAdapter.getItemCount()==0){
                        sRefreshLayout.setRefreshing(state);
                        sRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(sRefreshLayout != null){
                                    sRefreshLayout.setRefreshing(false);
                                }
                            }
                        }, 15000);
                    }
                }else{
                    sRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(sRefreshLayout != null){
                                sRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1800);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows cached events at once, then starts a load whose result comes back through update
        // and calls setData again.
        setData(StoreEvents.getInstance().getEvents(getContext()));
        startRefresh(true);
        StoreEvents.getInstance().loadStore(getContext());
        shouldShowCreateButton();
    }

    public void presentSyncOptionIfNeeded(){
        // Opens the sync screen only if it has never been shown and at least one event exists; its
        // result is handled under TAG_RESULT_SYNC_EVENTS.
        if(getContext() != null && !EventToCalendarLinker.syncActivityHasBeenShowned(getContext()) && StoreEvents.getInstance().getEvents().size()>0){
            Intent intent = new Intent(getContext(), EventSync.class);
            startActivityForResult(intent, TAG_RESULT_SYNC_EVENTS);
        }
    }

    /**
     * Rebuilds the list from a page of events; null input leaves everything unchanged. Sorting
     * must come first, because both the invitation count and the section start positions are
     * indices into the sorted list.
     */
    public void setData(@Nullable final Pagination<Event> data){
        if(data != null){

            Collections.sort(data.getData(), new Event.EventComparator());

            // Counts the run of events at the start of the sorted list that have no registration
            // or an UNDECIDED one; the first other status ends the count. Example: statuses none,
            // UNDECIDED, GOING-like, UNDECIDED give 2, since the last one comes after the break.
            int invitedCounter = 0;
            for(Event event :data){
                if(event.getRegistration() != null&&event.getRegistration().getStatus() != Registration.RegistrationStatus.UNDECIDED){
                    break;
                }
                invitedCounter++;
            }
            List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
            List<MonthHolder> monthHolders = createSections(data, invitedCounter);
            for(MonthHolder monthHolder : monthHolders){
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(monthHolder.startPosition, monthHolder.name));
            }

            if(mAdapter != null){
                mAdapter.setOffset(0);
                mAdapter.setData(data);
            }

            SimpleSectionedRecyclerViewAdapter.Section[] sectionArray = (new SimpleSectionedRecyclerViewAdapter.Section[sections.size()]);

            // The sectioned adapter is created once per view and wraps mAdapter. Later calls only replace
            // its sections.
            if(mSectionedAdapter == null){
                mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), mAdapter);
            }

            mSectionedAdapter.setSections(sections.toArray(sectionArray));


            // Setting the adapter on every call also covers the first call after onCreateView,
            // when rvEventList has no adapter yet.
            rvEventList.setAdapter(mSectionedAdapter);
            mSectionedAdapter.notifyDataSetChanged();

            // Hides the spinner after its short delay now that data has been shown.
            startRefresh(false);

            if(getContext() != null){
                new EventToCalendarLinker(getContext()).syncEvents(data.getData());
            }

            emptyLayout.checkForEmptyLayout(mAdapter);
        }
    }

    /**
     * Returns section descriptors: an Invitations section covering positions 0 to inviteCount-1
     * when inviteCount is positive, then one section per month for the rest, each with its first
     * position and event count. Months are compared by month and year, so the same month in two
     * years gives two sections. Null data gives an empty list; if every event is an invitation,
     * only the Invitations section is returned.
     */
    @NonNull
    public List<MonthHolder> createSections(@Nullable Pagination<Event> data, int inviteCount){
        List<MonthHolder> sections = new ArrayList<MonthHolder>();

        if(data != null){
            if(inviteCount>0){
                MonthHolder invitedMonthHolder = new MonthHolder();
                invitedMonthHolder.name = "Invitations";
                invitedMonthHolder.startPosition = 0;
                invitedMonthHolder.count = inviteCount;

                sections.add(invitedMonthHolder);
            }

            // curMonth starts at -1 so the first event never closes a section; startPosition and
            // the loop index start after the invitations, so month sections begin at index
            // inviteCount.
            int curMonth = -1;
            final Calendar currentCalendar = Calendar.getInstance();
            int currentYear = currentCalendar.get(Calendar.YEAR);
            int prevYear = currentCalendar.get(Calendar.YEAR);
            int lastSectionYear = currentCalendar.get(Calendar.YEAR);
            int startPosition = ((inviteCount > 0)?inviteCount:0);
            int eventAmount = 0, i = ((inviteCount>0) ?inviteCount:0);

            for (; i < data.size(); i++) {

                final Calendar cal = Calendar.getInstance(Locale.getDefault());
                // Start dates are in seconds; the long literal makes the millisecond product use
                // long arithmetic.
                cal.setTimeInMillis(data.get(i).getStartDate()*1000L);

                int prevMonth = curMonth;
                curMonth = cal.get(Calendar.MONTH);
                prevYear = currentYear;
                currentYear = cal.get(Calendar.YEAR);

                // The last event gets a second pass to close its month section.
                for (int j = 0; j < ((i == data.size()-1)?2:1); j++) {

                    // A section is closed when the month or year differs from the previous
                    // event's, or on the extra pass for the last event. Trace for Jan, Jan, Feb
                    // with no invitations: index 0 counts 1, index 1 counts 2, index 2 closes
                    // January at start 0 with count 2, then its second pass closes February at
                    // start 2 with count 1.
                    if ((j == 1) || (prevMonth != -1 && (curMonth != prevMonth || currentYear != prevYear))) {

                        if (j == 1) {
                            // On the extra pass the section being closed is the last event's own
                            // month, so the previous values are moved up to it.
                            prevMonth = curMonth;
                            curMonth = cal.get(Calendar.MONTH);
                            prevYear = currentYear;
                        }

                        MonthHolder monthHolder = new MonthHolder();
                        monthHolder.count = ((eventAmount==0)?1:eventAmount); //prevents count from returning zero

                        // The year is appended only when it is greater than the year of the
                        // previous section, with the current year as the starting value; for
                        // example, viewed in year Y, December of Y followed by January of Y+1
                        // gives December and January Y+1.
                        if(prevYear > lastSectionYear){
                            monthHolder.name = StringHelper.upperCaseFirstChar(new DateFormatSymbols().getMonths()[prevMonth]+" "+prevYear);
                        }else{
                            monthHolder.name = StringHelper.upperCaseFirstChar(""+new DateFormatSymbols().getMonths()[prevMonth]);
                        }

                        lastSectionYear = prevYear;

                        monthHolder.month = prevMonth;
                        monthHolder.year = prevYear;
                        monthHolder.startPosition = startPosition;

                        sections.add(monthHolder);

                        // The current event opens the next section with a count of 1.
                        startPosition = i;
                        eventAmount = 1;

                    }else{
                        eventAmount++;
                    }

                }

            }
        }



        return sections;
    }

    @Override
    public void eventWasClicked(Event clickedEvent) {

        Intent eventIntent = new Intent(getContext(), SelectedEvent.class);

        Bundle bun = new Bundle();
        bun.putString("io.flier.selected.event.423940", GsonHelper.generateProperGson().create().toJson(clickedEvent, Event.class));
        eventIntent.putExtras(bun);

        startActivityForResult(eventIntent, TAG_RESULT_EVENT_DETAILS);
    }

    @Override
    public void eventRegistrationChanged(@NonNull final Event event, @NonNull final Registration.RegistrationStatus status) {
        /*
        Update an existing registration, otherwise register to the event.
         */

        if(event.getRegistration() != null&&event.getRegistration().getId().length() != 0){
            event.getRegistration().setStatus(status);

            new Events(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {

                }
            }, getContext()).updateRegistrations(LocalOperations.getUserFromJSON(getContext()), event.getRegistration(), 0);
        }else{
            // A local registration carrying the chosen status is set at once so the list shows it
            // before the server answers; on success it is replaced by the registration parsed from
            // the response.
            Registration tempRegistration = new Registration();
            tempRegistration.setStatus(status);
            event.setRegistration(tempRegistration);

            new Events(new OnAsyncRequestDone() {
                @Override
                public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {


                    if(status.isOk()){
                        Registration registration = new Gson().fromJson(returnedData, Registration.class);
                        event.setRegistration(registration);
                    }
                }
            }, getContext()).registerToEvent(event, status, 0);

            new MixpanelIntegrated(getActivity()).trackRSPved(event);
        }

        // Redraws rows with the status set above; the later server reply does not trigger a redraw
        // here.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == TAG_RESULT_EVENT_DETAILS && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null){
            if(data.getExtras().containsKey("io.flier.return.selected.event.2349")){
            }
        }else if(requestCode == TAG_RESULT_SYNC_EVENTS){
            // Canceling the sync screen shows an info snackbar pointing to the settings, with an
            // OK action.
            if(resultCode == Activity.RESULT_CANCELED){
                Marsbar.showSnackBarWithAction(getActivity(), "You can always enable sync under advanced settings.", Marsbar.Types.INFO, "OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, true);
            }
        }else if(requestCode == TAG_RESULT_CREATE_EVENT && resultCode == Activity.RESULT_OK){
            Marsbar.showSuccess(getActivity(), "Created..");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        //update if its events we have listening here. Or other observers.
        if(StoreEvents.getInstance().wasMe(data)){
            // The view may not exist yet or any more, since observers live from onCreate to
            // onDestroy.
            if(rvEventList != null){
                setData(StoreEvents.getInstance().getEvents());
            }
        }else if(StoreUser.getInstance().wasMe(data)){
            shouldShowCreateButton();
        }
    }

    /**
     * Only admins see the create-event button; with no user loaded it is hidden. tvCreate is null
     * before binding.
     */
    public void shouldShowCreateButton(){
        final User user = StoreUser.getInstance().getUser();
        if(tvCreate != null){
            if(user != null&&user.isAdmin()){
                tvCreate.setVisibility(View.VISIBLE);
            }else{
                tvCreate.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens group creation or joining; shouldShowButton shows this button only to users outside a
     * group.
     */
    @OnClick(R.id.empty_layout_button)
    public void emptyLayoutButtonClicked(){
        Intent intent = new Intent(getActivity(), CreateOrJoinGroup.class);
        startActivity(intent);
    }

    @OnClick(R.id.frag_events_tv_create)
    public void createEventClicked(){
        Intent intent = new Intent(getActivity(), CreateEvent.class);
        startActivityForResult(intent, TAG_RESULT_CREATE_EVENT);
    }

    /**
     * Tells EmptyLayout whether to show its button: true when no user is loaded or the user is not
     * a group member.
     */
    @Override
    public boolean shouldShowButton() {
        final User user = StoreUser.getInstance().getUser();

        if(user == null || !user.isGroupMember()){
            return true;
        }

        return false;
    }

    @Override
    public void scrollToTop() {
        // Both are null before onCreateView; the scroll to position 0 is animated, not a jump.
        if(llManager != null && rvEventList != null){
            llManager.smoothScrollToPosition(rvEventList, null, 0);
        }
    }

    /**
     * Describes one list section; as an inner class each instance holds a reference to the
     * fragment. month and year stay -1 for the Invitations section, and startPosition is an index
     * into the sorted event list.
     */
    public class MonthHolder{
        public String name;
        public int month;
        public int year;
        public int startPosition;
        public int count;

        public MonthHolder() {
            name = "";
            month = -1;
            year = -1;
            startPosition = 0;
            count = 0;
        }
    }
}
