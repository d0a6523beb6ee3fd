package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Posts;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.Post.SimpleFlier;
import io.flier.model.domains.pojo.SharedFlier;
import io.flier.model.external.ApiResponseStatus;
import io.flier.wrapper.JSONToObjects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreUnreadPostsCount extends AbstractStore<HashMap<String, Integer>> {
	//region - Private Variables
	private Map<String, Integer> unreadPosts = new HashMap<>();
	private static StoreUnreadPostsCount ourInstance = new StoreUnreadPostsCount();

	//endregion

	//region - Constructors
	public static StoreUnreadPostsCount getInstance() {
		return ourInstance;
	}

	private StoreUnreadPostsCount() {
	}
	//endregion

	//region - Public methods
	public Integer getUnreadCountForFlier(@Nullable Flier flier) {
		if(flier == null) return 0;
		return (this.unreadPosts.containsKey(flier.getId())) ? this.unreadPosts.get(flier.getId()) : 0;
	}

	public Integer getUnreadCountForFlier(@Nullable SharedFlier flier) {
		if(flier == null) return 0;

		Flier newFlier = new Flier();
		newFlier.setId(flier.getId());

		return getUnreadCountForFlier(newFlier);
	}

	public void reduceUnreadCountByFlier(@Nullable SimpleFlier flier) {
		if(flier != null && this.unreadPosts.containsKey(flier.getId())) {
			Integer newCount = this.unreadPosts.get(flier.getId()) - 1;
			if(newCount < 0) newCount = 0;

			this.unreadPosts.put(flier.getId(), newCount);
			fireChanged();
		}
	}
	//endregion

	//region - Implementing AbstractStore
	@Override
	public void loadStore(@Nullable Context context) {

	}

	@Override
	public void reloadStore(@Nullable Context context) {
		reloadStore(context, null);
	}

	@Override
	public void reloadStore(@Nullable Context context, @Nullable final AsyncStoreCallDone<HashMap<String, Integer>> callback) {
		if(context != null && Connected.isNetworkConnected(context)) {
			Posts postsCaller = new Posts(context);
			postsCaller.getUnreadPosts()
					.setCallback(new OnAsyncRequestDone() {
						@Override
						public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
							if(status.isOk()) {
								unreadPosts.clear();
								
								List<AbstractPost> unrealPostsList =
										new JSONToObjects<AbstractPost>().toListOfObjects(returnedData, "posts", AbstractPost[].class);
								
								for(AbstractPost post : unrealPostsList) {
									if(post instanceof ShareFlierPost) {
										String flierId = ((ShareFlierPost) post).getFlier().getId();

										if(unreadPosts.containsKey(flierId)) {
											unreadPosts.put(flierId, unreadPosts.get(flierId) + 1);
										} else {
											unreadPosts.put(flierId, 1);
										}
									}
								}
								
								finish(callback, ResultStatus.SUCCESS, unreadPosts);
							} else {
								finish(callback, ResultStatus.FAILURE, null);
							}

							fireChanged();
						}
					})
					.execute();
		} else {
			finish(callback, ResultStatus.FAILURE.setNetworkIssue(), null);
		}
	}

	@Override
	public void persist(@Nullable Context context) {

	}

	@Override
	public void clear(@Nullable Context context) {

	}

	@Override
	public String getStoreId() {
		return "StoreUnreadPostsCount";
	}
	//endregion
}
