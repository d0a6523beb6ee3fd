package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.PaginationCallback;
import io.flier.model.callers.Posts;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.external.ApiResponseStatus;
import io.flier.wrapper.Pagination;

public class StorePostsForFlier extends AbstractStore implements PaginationCallback {
	//region - Private Variables
	private static StorePostsForFlier ourInstance = new StorePostsForFlier();
	private Pagination<AbstractPost> postsForFlier = new Pagination<>("posts");
	@Nullable private Flier selectedFlier = null;
	//endregion

	//region - Constructors
	public static StorePostsForFlier getInstance() {
		return ourInstance;
	}

	private StorePostsForFlier() {
		this.postsForFlier.setCallback(this);
	}
	//endregion

	//region - Public methods
	public StorePostsForFlier setFlier(Flier flier) {
		this.selectedFlier = flier;

		return this;
	}
	public Pagination<AbstractPost> getPostsForFlier() {
		return postsForFlier;
	}
	//endregion

	//region - Implementing AbstractStore
	@Override
	public void loadStore(@Nullable Context context) {
		reloadStore(context);
	}

	@Override
	public void reloadStore(@Nullable final Context context) {
		if(context != null) {
			if(Connected.isNetworkConnected(context)) {
				if (this.selectedFlier != null) {
					Posts postsCaller = new Posts(context);
					postsCaller.getPostsForFlier(this.selectedFlier)
							.setCallback(new OnAsyncRequestDone() {
								@Override
								public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
									if (status.isOk()) {
										postsForFlier.setJsonStrAsData(returnedData, true, AbstractPost[].class);

										persist(context);
									}

									fireChanged();
								}
							})
							.execute();
				}
			} else {
				notifyAboutConnectionError();
			}
		}
	}

	@Override
	public void reloadStore(@Nullable Context context, @Nullable AsyncStoreCallDone cb) {

	}

	@Override
	public void persist(@Nullable Context context) {

	}

	@Override
	public void clear(@Nullable Context context) {
		this.postsForFlier.clear();
	}

	@Override
	public String getStoreId() {
		return StorePostsForFlier.class.getName();
	}
	//endregion

	//region - Implementing PaginationCallback
	@Override
	public void didLoadNext() {
		fireChanged();
	}

	@Override
	public void didLoadPrevious() {

	}

	@Override
	public void unableToLoad() {

	}
	//endregion

	//region - Helpers
	public AbstractPost updateFlierPostWithReceiver(AbstractPost post, Receiver receiver) {
		AbstractPost result = post;

		for(int i = 0; i < this.postsForFlier.size(); i++) {
			AbstractPost tempPost = this.postsForFlier.get(i);

			if(tempPost.getId().equals(post.getId())) {
				if(tempPost instanceof ShareFlierPost) {
					((ShareFlierPost) tempPost).setReceiver(receiver);

					this.postsForFlier.set(i, tempPost);
					result = tempPost;

					fireChanged();
					break;
				}
			}
		}

		return result;
	}

	//TODO: Isn't it a huge problem that its not merged? What about comments, etc? 
	public void updatePost(AbstractPost post) {
		for(int i = 0; i < this.postsForFlier.size(); i++) {
			AbstractPost tempPost = this.postsForFlier.get(i);

			if(tempPost.getId().equals(post.getId())) {
				this.postsForFlier.set(i, post);

				fireChanged();
				break;
			}
		}
	}

	//endregion
}
