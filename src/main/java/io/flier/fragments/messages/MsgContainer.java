/*
 * Hosts a one-page ViewPager whose only page is a Conversations fragment, plus an add button that
 * starts NewMessage for a result. It observes NotificationCenter from onCreate until onDestroy. It
 * re-checks membership on resume and on membership or join-request pushes, and shows the add
 * button only to a user with at least one membership. Open-conversation extras and activity
 * results go to the inner Conversations page, which also receives any newly created conversation.
 */
package io.flier.fragments.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.activities.NewMessage;
import io.flier.app.NotificationCenter;
import io.flier.flierapp.R;
import io.flier.gcm.GcmProperties;
import io.flier.gcm.GcmTypes;
import io.flier.interfaces.ScrollToTopChild;
import io.flier.model.domains.Conversation;
import io.flier.model.domains.User;
import io.flier.model.stores.StoreUser;

import java.util.Observable;
import java.util.Observer;

public class MsgContainer extends Fragment implements Observer, ScrollToTopChild {
	/**
	 * Request code for the add button's NewMessage launch. Results with other codes are forwarded
	 * to the inner page.
	 */
	public static final int TAG_REQUEST_NEW_MSG = 3839;
	public static final String ID_FRAG_MESSAGE_CONTAINER = "io.flier.message.container.id.92384";

	@BindView(R.id.frag_msg_container_viewpager) ViewPager pager;

	@BindView(R.id.frag_msg_container_add) Button btnAdd;
	
	private MsgPagerAdapter mAdapter;

	@Nullable
	private Bundle extras = null;
	/**
	 * Before onCreateView creates the adapter, the extras are only stored and later become the
	 * page's arguments in getItem. After that they go straight to the page, and check decides
	 * whether it tries to open the conversation at once.
	 */
	public void setExtras(Bundle bun, boolean check) {
		this.extras = bun;
		if (mAdapter != null) {
			// getItem creates the page when none exists yet, so this returns the single
			// Conversations instance.
			Conversations convArch = (Conversations) mAdapter.getItem(0);
			if (convArch != null) {
				convArch.setOpenConversationBundle(extras, check);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkMembership();
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null && getArguments().containsKey("io.flier.flierapp.open.messages")) {
			// check is false, so the page opens the conversation only after a later store update.
			setExtras(getArguments(), false);
		}
		View view = inflater.inflate(R.layout.frag_message_container, container, false);
		ButterKnife.bind(this, view);

		// The child fragment manager ties the page's lifecycle to this fragment.
		mAdapter = new MsgPagerAdapter(this.getChildFragmentManager());
		pager.setAdapter(mAdapter);
				
		return view;
	}
	
	@OnClick(R.id.frag_msg_container_add) public void addClicked() {
		Intent msgIntent = new Intent(getActivity(), NewMessage.class);
		startActivityForResult(msgIntent, TAG_REQUEST_NEW_MSG);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
		if (requestCode == TAG_REQUEST_NEW_MSG && resultCode == Activity.RESULT_OK) {
			if (data.hasExtra("io.flier.conversation.result.23402")) {
				Conversation newConversation = data.getParcelableExtra("io.flier.conversation.result.23402");
				// msgArchive is set only once the pager instantiates the page or getItem creates
				// it; until then a returned conversation is dropped.
				if (mAdapter.msgArchive != null) {
					mAdapter.msgArchive.addConversation(newConversation);
				}
			}
		} else if (mAdapter.msgArchive != null) {
			mAdapter.msgArchive.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Bundle bun = (Bundle) data;
		if (bun != null) {
			if (bun.containsKey(GcmProperties.General.pType)) {
				String type = bun.getString(GcmProperties.General.pType);
				// btnAdd is null before the views are bound, so pushes arriving then are ignored
				// until onResume runs checkMembership.
				if (btnAdd != null && type != null && (type.equals(GcmTypes.MEMBERSHIP_ADDED.getRawValue()) || type.equals(GcmTypes.MEMBERSHIP_UPDATED.getRawValue()) || type.equals(GcmTypes.JOIN_GROUP_REQUEST_UPDATED.getRawValue()))) {
					checkMembership();
				}
			}
		}
	}

	public void checkMembership() {
	    User user = StoreUser.getInstance().getUser();
	    // Example: null memberships or a length of 0 hide the button, and one membership shows it.
	    // INVISIBLE keeps the button's layout space.
	    if (user != null && user.getMemberships() != null && user.getMemberships().length > 0) {
	        btnAdd.setVisibility(View.VISIBLE);
        } else {
	        btnAdd.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Serves one Conversations page and keeps it in msgArchive so the container can reach it.
	 */
	public class MsgPagerAdapter extends FragmentStatePagerAdapter {
		private Conversations msgArchive;	
		
		public MsgPagerAdapter(FragmentManager fm) {
		    super(fm);
		}
		
		@Override
		public int getCount() {
			// A single page: the conversation list.
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			if (msgArchive == null) {
				msgArchive = new Conversations();
				msgArchive.setArguments(extras);
			}
			return msgArchive;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore the pager reuses its saved page without calling getItem, so keep
			// the instance it actually shows.
			Object item = super.instantiateItem(container, position);
			msgArchive = (Conversations) item;
			return item;
		}
	}

	@Override
	public void scrollToTop() {
		if (mAdapter != null) {
			Conversations convArch = (Conversations) mAdapter.getItem(0);
			if (convArch != null) {
				convArch.scrollToTop();
			}
		}
	}
}
