package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.PaginationCallback;
import io.flier.model.callers.Posts;
import io.flier.model.domains.File;
import io.flier.model.domains.Post.AbstractPost;
import io.flier.model.domains.Post.Enums.PostType;
import io.flier.model.domains.Post.Enums.ReactionType;
import io.flier.model.domains.Post.Reaction;
import io.flier.model.domains.Post.ShareFlierPost;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.OwnedBy;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.external.AsyncRequest;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.tracking.MixpanelIntegrated;
import io.flier.wrapper.Pagination;

import java.util.Iterator;

public class StorePosts extends AbstractStore implements PaginationCallback{

	//region - Private Variables
	private static StorePosts ourInstance = new StorePosts();
	private Pagination<AbstractPost> posts = new Pagination<>("posts");
	private boolean onlyMine = false;
	private boolean lastOnlyMine = false;
	private boolean wasLoaded = false;
	//endregion

	//region - Constructors
	public static StorePosts getInstance() {
		return ourInstance;
	}

	private StorePosts() {
		posts.setCallback(this);
	}
	//endregion

	//region - Public methods
	public Pagination<AbstractPost> getPosts() {
		return this.posts;
	}

	public StorePosts setOnlyMine(Boolean onlyMine) {
		this.onlyMine = onlyMine;

		return this;
	}
	public boolean isOnlyMineActive() {
		return this.onlyMine;
	}
	//endregion

	//region - Implementing AbstractStore
	private boolean initLocal(@Nullable Context context) {
		boolean wasRelevant = false;
		if(context != null && !wasLoaded){
			this.lastOnlyMine = LocalOperations.getPostsFilterOnlyMine(context);

			Pagination<AbstractPost> localPosts = LocalOperations.getPaginationForLocation(context,
					LocalOperations.DiskLocation.POSTS);

			if(localPosts != null){
				this.posts.getData().clear();
				this.posts.getData().addAll(localPosts.getData());
				this.posts.setMeta(localPosts.getMeta());
				this.posts.setClazz(localPosts.getClazz());
				this.wasLoaded = true;
			}

			wasRelevant = true;
		}

		return wasRelevant;
	}

	@Override
	public void loadStore(@Nullable Context context) {
		if(context != null) {
			if(this.initLocal(context)) {
				fireChanged();
			}

			if(UpdateCheck.isTimeToUpdate(UpdateCheck.UpdateCheckArea.KEY_POSTS, context)) {
				reloadStore(context);
			} else {
				fireChanged();
			}
		}
	}

	@Override
	public void reloadStore(@Nullable final Context context) {
		reloadStore(context, null);
	}

	@Override
	public void reloadStore(@Nullable final Context context, @Nullable final AsyncStoreCallDone cb) {
		if(context != null) {
			if(Connected.isNetworkConnected(context)) {
				UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_POSTS, context);

				final Posts postsCaller = new Posts(context);

				postsCaller.getPosts(this.onlyMine)
					.setUseEtag(this.lastOnlyMine == this.onlyMine)
					.setCallback(new OnAsyncRequestDone() {
						@Override
						public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
							if (status.isOk()) {
								lastOnlyMine = onlyMine;

								if(!status.isNotModified()) {
									posts.setJsonStrAsData(returnedData, true, AbstractPost[].class);
									posts.sort(AbstractPost.Comparators.BY_DATE);
									fireChanged();
									persist(context);
								} else {
									fireChanged();
								}

								finish(cb, ResultStatus.SUCCESS, posts);
							} else {
								UpdateCheck.reset(UpdateCheck.UpdateCheckArea.KEY_POSTS, context);
								fireChanged();
								finish(cb, ResultStatus.FAILURE, null);
							}
						}
					})
					.execute();
			} else {
				notifyAboutConnectionError();
				finish(cb, ResultStatus.FAILURE, null);
			}
		}
	}

	@Override
	public void persist(@Nullable Context context) {
		if(context != null) {
			LocalOperations.storePagination(context, LocalOperations.DiskLocation.POSTS, this.posts);
			LocalOperations.storePostsFilterOnlyMine(context, this.onlyMine);
		}
	}

	@Override
	public void clear(@Nullable Context context) {
		posts.clear();
		persist(context);
	}

	@Override
	public String getStoreId() {
		return StorePosts.class.getName();
	}
	//endregion

	//region - Helpers

	/**
	 * Loads a single post from the network and adds it to the store or replaces the stored one.
	 *
	 * @param context Context to perform network call from.
	 * @param postId Id of post to load.
	 */
	public void getPost(final Context context, String postId) {
		Posts posts = new Posts(context);
		posts.getPost(postId)
				.setCallback(new OnAsyncRequestDone() {
					@Override
					public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
						if (status.isOk()) {
							AbstractPost newPost = GsonHelper.get().fromJson(returnedData, AbstractPost.class);
							addOrUpdatePost(context, newPost);
						}
					}
				})
				.execute();
	}

	public void createPost(final Context context,
						   PostType type, String message, @Nullable String reward, @Nullable File file,
						   final AsyncStoreCallDone callback) {

		AsyncRequest.AsyncRequestHolder post = null;

		if (type == PostType.OFFERING) {
			post = new Posts(context).createOfferingPost(message, reward, file);
		} else if (type == PostType.SEARCHING) {
			post = new Posts(context).createSearchingPost(message, reward, file);
		} else if (type == PostType.CELEBRATING) {
			post = new Posts(context).createCelebrating(message);
		}

		if(post != null) {
			post.setCallback(new OnAsyncRequestDone() {
				@Override
				public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
					if (status.isOk()) {
						AbstractPost newPost = GsonHelper.get().fromJson(returnedData, AbstractPost.class);

						posts.add(newPost);
						posts.sort(AbstractPost.Comparators.BY_DATE);
						finish(callback, ResultStatus.SUCCESS, newPost);
						fireChanged();
					} else {
						finish(callback, ResultStatus.FAILURE, null);
					}
				}
			})
					.execute();
		}

	}

	public void updateMessagePost(final Context context,
								  AbstractPost toUpdate,
								  String newMessage, String reward, @Nullable File file,
								  boolean deactivated,
								  final AsyncStoreCallDone callback) {

		new Posts(context).updateNetworkAssistence(toUpdate, newMessage, reward, file, deactivated).setCallback(new OnAsyncRequestDone() {
			@Override
			public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
				if (status.isOk()) {
					AbstractPost newPost = GsonHelper.get().fromJson(returnedData, AbstractPost.class);
					addOrUpdatePost(context, newPost);
					finish(callback, ResultStatus.SUCCESS, newPost);
				} else {
					finish(callback, ResultStatus.FAILURE, null);
				}
			}
		})
				.execute();
	}

	public void updateShareFlierPost(final Context context, ShareFlierPost post, final AsyncStoreCallDone callback) {
		new Posts(context).updateShareFlierPost(post).setCallback(new OnAsyncRequestDone() {
			@Override
			public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
				if (status.isOk()) {
					AbstractPost newPost = GsonHelper.get().fromJson(returnedData, AbstractPost.class);
					addOrUpdatePost(context, newPost);
					finish(callback, ResultStatus.SUCCESS, newPost);
				} else {
					finish(callback, ResultStatus.FAILURE, null);
				}
			}
		})
				.execute();
	}

	public void updateLastSeenOnPost(final Context context, AbstractPost post, final AsyncStoreCallDone<AbstractPost> callback) {
		if(context != null && Connected.isNetworkConnected(context)) {
			Posts postCaller = new Posts(context);
			postCaller.updatePost(post)
					.setCallback(new OnAsyncRequestDone() {
						@Override
						public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
							if (status.isOk()) {
								AbstractPost post = GsonHelper.get().fromJson(returnedData, AbstractPost.class);
								addOrUpdatePost(context, post);
								finish(callback, ResultStatus.SUCCESS, post);
							} else {
								finish(callback, ResultStatus.FAILURE, null);
							}
						}
					})
					.execute();
		} else {
			finish(callback, ResultStatus.FAILURE.setNetworkIssue(), null);
		}
	}

	public void makeReaction(final Context context, final AbstractPost forPost, final ReactionType type,
							 @Nullable String message, final AsyncStoreCallDone callback) {

		final Reaction fakeReaction = new Reaction();
		fakeReaction.setType(type.getRawValue());
		fakeReaction.setMessage(message);

		//Creating fake user bridge
		User tempUser = StoreUser.getInstance().getUser();

		if(tempUser != null) {
			OwnedBy tempCreator = new OwnedBy();
			tempCreator.setId(tempUser.getId());
			tempCreator.setName(tempUser.getDetails().getName());
			fakeReaction.setCreator(tempCreator);
		}

		//Adding fake thing
		forPost.getReactions().add(fakeReaction);
		fireChanged();

		Posts postCaller = new Posts(context);
		postCaller.createReaction(forPost, type, message).setCallback(new OnAsyncRequestDone() {
			@Override
			public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
				if(status.isOk()) {
					GsonHelper.populate(returnedData, Reaction.class, fakeReaction);

					fireChanged();

					new MixpanelIntegrated(context).trackCreatedReaction(fakeReaction);
					finish(callback, ResultStatus.SUCCESS, fakeReaction);
				} else {
					forPost.getReactions().remove(fakeReaction);
					fireChanged();
					finish(callback, ResultStatus.FAILURE, null);
				}
			}
		})
				.execute();
	}

	public void removeReaction(final Context context, final Reaction reaction) {
		Posts postCaller = new Posts(context);
		postCaller.removeReaction(reaction)
				.setCallback(new OnAsyncRequestDone() {
					@Override
					public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
						if (status.isOk()) {
							for (AbstractPost postFromStore : posts) {
								if (postFromStore.getId().equals(reaction.getPost().getId())) {

									for (int i = 0; i < postFromStore.getReactions().size(); i++) {
										if (postFromStore.getReactions().get(i).getId().equals(reaction.getId())) {
											postFromStore.getReactions().remove(i);
											break;
										}
									}

									fireChanged();

									break;
								}
							}
						} else {
							notifyAboutError("Couldn't remove your reaction", "Please check your connection.");
						}
					}
				})
				.execute();
	}

	//TODO: Write test.
	public boolean isThereUnreadPosts() {
		User tempUser = StoreUser.getInstance().getUser();

		if (tempUser != null) {
			for (AbstractPost post : posts) {
				if (post.getMeta().getCreatedAtAsLong() > tempUser.getLastSeen().getHeadlines().getTime()) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}
	//endregion

	//region - Private methods
	private void addOrUpdatePost(Context context, AbstractPost postToPlace) {
		if(context != null) {
			boolean found = false;

			for (int i = 0; i < posts.size(); i++) {
				AbstractPost postFromStore = posts.get(i);
				if (postFromStore.getId().equals(postToPlace.getId())) {
					posts.set(i, postToPlace);
					found = true;
					break;
				}
			}

			if (!found) {
				posts.add(postToPlace);
			}

			posts.sort(AbstractPost.Comparators.BY_DATE);
			persist(context);
			fireChanged();
		}
	}
	//endregion

	//region - PaginationCallback
	@Override
	public void didLoadNext() {
		fireChanged();
	}

	@Override
	public void didLoadPrevious() {

	}

	@Override
	public void unableToLoad() {
		notifyAboutError("Couldn't load additional headlines.", "Please check your connection");
	}
	//endregion
}
