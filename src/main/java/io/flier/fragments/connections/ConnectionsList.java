/*
 * Shows the user's connections together with group fliers in a swipe-to-refresh list, and passes
 * user actions either to a host through Callback or to other activities. The host pushes data in
 * with setConnections, and changes the group or search filter with setSelectedGroup or
 * setSearchCriteria followed by notifyGroupChanged. Each rebuild gives the adapter both the
 * connections and the filtered list from getGroupFliers. The selected group is read from arguments
 * in onCreate, saved in onSaveInstanceState and restored in onActivityCreated. Favorite toggles
 * are optimistic: the flag flips before the request is sent, and AsyncRequestDone flips it back if
 * the request fails.
 */
package io.flier.fragments.connections;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.activities.Introduce;
import io.flier.activities.SingleConnectionHolder;
import io.flier.activities.cjgroup.CreateOrJoinGroup;
import io.flier.adapters.ConnectionAdapter;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.layout.EmptyLayout;
import io.flier.model.callers.Connections;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConnectionsList extends Fragment
        implements OnAsyncRequestDone, ConnectionAdapter.Callback, EmptyLayout.Callback, ScrollToTopChild {

    /**
     * Key for the selected Group Parcelable, used both in the fragment arguments and in the saved
     * instance state.
     */
    public static final String TAG_BUNDLE_SPECIFIC_GROUP = "io.flier.connection.selected.group.23489";

	/**
	 * Implemented by the host; each call below is guarded by a null check, so events are dropped
	 * while no callback is set.
	 */
	public interface Callback {
        /**
         * Receives the list's vertical scroll offset in pixels on every scroll event.
         */
        void offset(int offset);
		void selectedConnection(Connection c);
		void reloadConnectionsFromAPI();
        void updateConnection(Connection con);
	}

	private LinearLayoutManager mLayoutManager;
	/**
	 * Null until setConnections is called; setUp passes the adapter whatever value this holds at
	 * that moment.
	 */
	@Nullable private List<Connection> connections;
    /**
     * When set, only this group's fliers are listed and flier clicks need a matching shared
     * organization; when null, fliers from every stored group are listed.
     */
    @Nullable private Group selectedGroup;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout sRefreshLayout;
	/**
	 * Connection from the most recent favorite toggle, read back in AsyncRequestDone; a second
	 * toggle before the first reply overwrites it.
	 */
	private Connection selectedConnection;
	@Nullable private ConnectionAdapter adapter;
    /**
     * An empty string means getGroupFliers applies no name filter.
     */
    private String searchCriteria = "";

	@Nullable private Callback mCallback;

	@BindView(R.id.frag_cons_emptylayout) EmptyLayout emptyLayout;

    public void setSelectedGroup(@Nullable Group g) {
        selectedGroup = g;
    }

	public void setCallback(@Nullable Callback callback) {
		this.mCallback = callback;
	}

    public void setSearchIsActive(Boolean isSearchActive) {
        // Before ButterKnife has bound the view, emptyLayout is null and this call does nothing.
        if (emptyLayout != null) emptyLayout.setEmptyLayoutToNoSearchesFound(isSearchActive);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey(TAG_BUNDLE_SPECIFIC_GROUP))
            selectedGroup = getArguments().getParcelable(TAG_BUNDLE_SPECIFIC_GROUP);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreate, so a group from saved state replaces the one read from the
        // arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_BUNDLE_SPECIFIC_GROUP))
            selectedGroup = savedInstanceState.getParcelable(TAG_BUNDLE_SPECIFIC_GROUP);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null group is saved too, so restoring state clears any group that came from the
        // arguments.
        outState.putParcelable(TAG_BUNDLE_SPECIFIC_GROUP, selectedGroup);
    }

    @Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rlContainer = (RelativeLayout) inflater.inflate(R.layout.frag_connections, container, false);
		// Binds emptyLayout and the empty-layout button click; setUp below depends on emptyLayout
		// being bound.
		ButterKnife.bind(this, rlContainer);

		recyclerView = (RecyclerView) rlContainer.findViewById(R.id.frag_cons_recyclerview);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mCallback != null)
                    mCallback.offset(recyclerView.computeVerticalScrollOffset());
            }
        });

		sRefreshLayout = (SwipeRefreshLayout) rlContainer.findViewById(R.id.frag_cons_swipelayout);
		sRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network no reload will call setConnections, so the spinner is stopped
				// here instead.
				if (Connected.isNetworkConnected(getActivity())) {
					if (mCallback != null) mCallback.reloadConnectionsFromAPI();
				} else {
					Toast.makeText(getActivity(), "No network connected", Toast.LENGTH_SHORT).show();
					sRefreshLayout.setRefreshing(false);
				}
			}
		});
        sRefreshLayout.setColorSchemeResources(
                R.color.flier_btn_green,
                R.color.flier_btn_red,
                R.color.flier_btn_green,
                R.color.flier_btn_red
        );
		// The adapter check in startRefresh runs in a posted Runnable after setUp below has
		// created the adapter, so the spinner shows only when that adapter starts with no items.
		startRefresh(true);

        setUp(recyclerView);

		return rlContainer;
	}

	/**
	 * With true, shows the spinner only while the list is empty and hides it again after 15000 ms
	 * even if no data arrives. With false, hides it after 800 ms. Both run through post on the
	 * refresh layout's queue.
	 */
	public void startRefresh(final boolean state) {
		if (sRefreshLayout != null) {
			sRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					if (state) {
						if (adapter == null || adapter.getItemCount() == 0) {
							sRefreshLayout.setRefreshing(state);
                            sRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (sRefreshLayout != null) sRefreshLayout.setRefreshing(false);
                                }
                            }, 15000);
                        }
					} else {
                        sRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sRefreshLayout != null) sRefreshLayout.setRefreshing(false);
                            }
                        }, 800);
                    }
				}
			});
		}
	}

	public void setUp(RecyclerView recyclerview) {

		this.recyclerView = recyclerview;

		// The connections may still be null at this point; setConnections and notifyGroupChanged
		// later replace both lists through setData.
		this.adapter = new ConnectionAdapter(getActivity(), connections, getGroupFliers(), this);

		this.mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);

		this.emptyLayout.setCallback(this);
		// Needs emptyLayout already bound by ButterKnife, so setUp can only run after the bind in
		// onCreateView.
		this.emptyLayout.bind(recyclerview, adapter);
	}

	public void setConnections(@NonNull List<Connection> incCons) {
		this.connections = incCons;

		// Before the view exists the list is only stored; setUp picks it up when it builds the
		// adapter.
		if (isAdded() && adapter != null) adapter.setData(connections, getGroupFliers());
		if (sRefreshLayout != null) startRefresh(false);
	}

    /**
     * Only stored. It takes effect at the next getGroupFliers call, through setConnections or
     * notifyGroupChanged. Names and the criterion are both lowercased before matching, so "ann"
     * and "Ann" both match "Anne".
     */
    public void setSearchCriteria(String crit) {
        searchCriteria = crit;
    }

    /**
     * With a selected group, returns only its fliers; otherwise returns the fliers of every group
     * in StoreGroups. The list is then sorted with FlierComparator and filtered by name substring.
     * Example: with criterion "jo", the names "Bob", "Joanna" and "Marjorie" reduce to "Joanna"
     * and "Marjorie".
     */
    public List<Flier> getGroupFliers() {

        List<Flier> assembly = new ArrayList<>();
        if (selectedGroup != null) {
            assembly.addAll(selectedGroup.getFliers());
        } else {
            for (Group group : StoreGroups.getInstance().getGroups()) {
                for (Flier flier : group.getFliers()) {
                    // Sets the flag on the store's own Flier objects, so it stays set after this
                    // call; the selected-group branch does not set it.
                    flier.setIsGroupFlier(true);
                }
                assembly.addAll(group.getFliers());
            }
        }

        // The list is sorted before filtering, and filtering keeps that order.
        Collections.sort(assembly, new Flier.FlierComparator());

        if (searchCriteria.length() > 0) {
            List<Flier> fliersMatching = new ArrayList<>();
            for (Flier flier : assembly) {
                if (flier.getName().toLowerCase(Locale.getDefault()).contains(searchCriteria.toLowerCase(Locale.getDefault())))
                    fliersMatching.add(flier);
            }

            assembly = fliersMatching;
        }

        return assembly;
    }

    public void notifyGroupChanged() {
        if (adapter != null) {
            adapter.setData(connections, getGroupFliers());
            // Redraws every row, which covers changes to either the connections or the fliers.
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
        // The only request this class starts is the favorite edit in btnFavoriteClicked, so
        // returnTag is not inspected.
        if (status.isOk()) {
            if (adapter != null && mCallback != null) {
                // On success the host receives the connection with its new favorite state.
                mCallback.updateConnection(selectedConnection);
            }
        } else {
            if (getActivity() != null)
				Toast.makeText(getActivity(), "Couldn't set contact as favorite.", Toast.LENGTH_SHORT).show();
            if (connections != null) {
                // Revert the optimistic favorite toggle
                selectedConnection.setFavorite(selectedConnection.isFavorite() ? false : true);
                if (adapter != null && mCallback != null) {
                    mCallback.updateConnection(selectedConnection);
                }
            }
        }
	}

	@Override
	public void btnFavoriteClicked(final Connection item) {
		selectedConnection = item;
		// Index used only to rebind the row when offline; -1 when connections is null or does not
		// contain the item.
		final int position = connections != null ? connections.indexOf(selectedConnection) : -1;
		if (Connected.isNetworkConnected(getActivity())) {
				// Optimistic flip: the row shows the new state before the server answers. 111 is
				// the request tag passed back to AsyncRequestDone.
				selectedConnection.setFavorite(!selectedConnection.isFavorite()) ;
				new Connections(this, getActivity()).editGeneralConnection(selectedConnection, 111);
		} else {
				Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
				// Offline the flag is left unchanged, and the row is rebound so it shows that
				// unchanged state.
				if (position > -1 && adapter != null) adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void btnFlierClicked(@NonNull final Connection item) {
        // With a group selected, Introduce starts only if the connection shares an organization
        // with that group's id, and receives that organization; with no match nothing happens.
        if (selectedGroup != null) {
            for (SharedOrganization sG : item.getSharedOrganizations()) {
                if (sG.getId().equals(selectedGroup.getId())) {
                    startIntroduce(item, sG);
                    return;
                }
            }
        } else startIntroduce(item, null);
	}

    public void startIntroduce(@NonNull Connection con, @Nullable SharedOrganization sG) {
        Intent intentToIntroduce = new Intent(getActivity(), Introduce.class);

        Bundle bun = new Bundle();
        bun.putString("io.flier.referring.connection", GsonHelper.generateProperGson().create().toJson(con));
        // Passes the organization's index within the connection's shared list; the key is left out
        // when there is no organization.
        if (sG != null) bun.putInt("io.flier.gr.position", con.getSharedOrganizations().indexOf(sG));
        intentToIntroduce.putExtras(bun);

        // Requires the fragment to be attached, because getActivity() is used without a null
        // check.
        getActivity().startActivity(intentToIntroduce);
    }

	@Override
	public boolean connectionWasClicked(Connection item) {
        if (mCallback != null) mCallback.selectedConnection(item);
        return selectedGroup != null && selectedGroup.isAdmin; // Allow if there's a group and the client is the admin.
	}


    @Override
    public boolean showAdminAndIsAdmin(Connection item) {
        // Returns false whenever no group is selected.
        return selectedGroup != null ? selectedGroup.isConnectionAdminInGroup(item) : false;
    }

    @OnClick(R.id.empty_layout_button)
	public void emptyLayoutButtonClicked() {
		Intent intent = new Intent(getActivity(), CreateOrJoinGroup.class);
		startActivity(intent);
	}

    @Override
    public void groupFlierWasClicked(Flier flier) {
        if (flier != null) {
            flier.setIsGroupFlier(true);
            Intent connectionIntent = new Intent(getActivity(), SingleConnectionHolder.class);
            connectionIntent.putExtra("io.flier.selected.group.flier", flier);
            startActivity(connectionIntent);
        }
    }

    @Override
    public void shareGroupFlier(Flier flier) {
        if (flier != null) {
            flier.setIsGroupFlier(true);
            Intent introIntent = new Intent(getActivity(), Introduce.class);
            introIntent.putExtra("io.flier.flier", flier);
            startActivity(introIntent);
        }
    }

    @Override
    public boolean shouldShowButton() {

        User user = StoreUser.getInstance().getUser();

        // The empty-layout button is offered when no user is stored or when the user belongs to no
        // group.
        return user == null || !user.isGroupMember();
    }

    @Override
    public void scrollToTop() {
        // Does nothing until onCreateView has created the layout manager and the list.
        if (mLayoutManager != null && recyclerView != null) mLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }
}
