/*
 * Shows the user's groups in a two-column grid, and feeds the adapter join-request data from two
 * stores. The fragment observes both stores from onCreate until onDestroy, and update pushes new
 * data into the adapter once onCreateView has created it. A tap on a group reports it to the host;
 * a tap on a position past the group list shows a waiting toast. The empty layout is shown when
 * there are no groups and no pending requests of the user's own, and is rechecked after adapter
 * changes and after updates from the user's request store.
 */
package io.flier.fragments.connections;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.adapters.GroupAdapter;
import io.flier.adapters.RecyclerItemClickListener;
import io.flier.flierapp.R;
import io.flier.layout.EmptyLayout;
import io.flier.model.domains.Group;
import io.flier.model.stores.StoreAdminJoinGroupRequests;
import io.flier.model.stores.StoreMyJoinGroupRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GroupsGrid extends Fragment implements Observer {

    public interface GroupsGridActions {
        void groupWasSelected(Group group);
    }

	@BindView(R.id.frag_groups_emptylayout) EmptyLayout emptyLayout;

    /**
     * Null until setGroups or onCreateView; onCreateView hands this same list instance to the
     * adapter.
     */
    @Nullable private List<Group> groups;
    @Nullable private GroupAdapter adapter;
    private RecyclerView recView;
    @Nullable private GroupsGridActions mCallback;


    public void setCallback(@Nullable GroupsGridActions callback) {
        this.mCallback = callback;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the user's own request store is loaded here; the admin store is observed but not
        // loaded.
        StoreMyJoinGroupRequests.getInstance().addObserverToStore(this).loadStore(getContext());
        StoreAdminJoinGroupRequests.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registrations in onCreate; until this runs, the stores keep a reference to
        // this fragment.
        StoreMyJoinGroupRequests.getInstance().deleteObserver(this);
        StoreAdminJoinGroupRequests.getInstance().deleteObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_groups, container, false);
		ButterKnife.bind(this, rlContainer);

        recView = (RecyclerView) rlContainer.findViewById(R.id.frag_groups_recycler);
        recView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Keeps a list given through setGroups before the view existed.
        if (groups == null) groups = new ArrayList<>();
        adapter = new GroupAdapter(getActivity(), groups);
        adapter.setUsersThatWishToJoinGroups(StoreAdminJoinGroupRequests.getInstance().getUsersThatWishToJoinYourGroups());
        // Only onChanged is overridden, so the empty state is rechecked on full data changes but
        // not on item-range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
					super.onChanged();
				checkForEmptyLayout();
			}
		});
        recView.setAdapter(adapter);
        recView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the group list are pending join requests
                if (position < groups.size()) {
                    // Reports the tapped group to the host if one is set.
                    if (mCallback != null) mCallback.groupWasSelected(groups.get(position));
                } else {
                    Toast.makeText(getContext(), "Waiting for membership.", Toast.LENGTH_LONG).show();
                }
            }
        }));

		emptyLayout.bind(recView, adapter);

        return rlContainer;
    }

    public void setGroups(@NonNull List<Group> data) {
        this.groups = data;
        // Before the view exists the list is only stored; onCreateView passes it to the adapter.
        if (isAdded() && adapter != null) adapter.setData(data);
    }

	public void checkForEmptyLayout() {

		// Shown when groups is null, or when there are no groups and the user has no pending
		// requests; admin requests are ignored. Example: zero groups and one pending request
		// leaves the layout hidden, so the request is still visible.
		if (groups == null || (groups.size() == 0 && StoreMyJoinGroupRequests.getInstance().isStoreEmpty())) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.INVISIBLE);
		}
	}

    @Override
    public void update(Observable observable, Object data) {
        // data identifies which store sent the notification. Before onCreateView there is no
        // adapter to update.
        if (adapter == null) {
            return;
        }
        // wasMe(data) tells which of the two observed stores sent the notification.
        if (StoreMyJoinGroupRequests.getInstance().wasMe(data)) {
            adapter.setMyPendingJoinGroupRequests(StoreMyJoinGroupRequests.getInstance().getMyPendingJoinGroupRequests());

			checkForEmptyLayout();

        } else if (StoreAdminJoinGroupRequests.getInstance().wasMe(data)) {
            // Admin request updates do not affect the empty state, so no recheck is done here.
            adapter.setUsersThatWishToJoinGroups(StoreAdminJoinGroupRequests.getInstance()
                    .getUsersThatWishToJoinYourGroups());
        }
    }
}
