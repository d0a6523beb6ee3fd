/*
 * Singleton store of the user's conversations, held in one Pagination that also carries paging
 * metadata and is mirrored to disk. The first access with a context loads the saved page from disk
 * and recounts unread messages for the badge. loadStore then refreshes from the network when the
 * message area is due. The store registers itself as the pagination's callback, so loading further
 * pages notifies observers or posts an error bundle. Local changes come in through
 * updateConversation and addConversation.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.PaginationCallback;
import io.flier.model.callers.Conversations;
import io.flier.model.domains.Conversation;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.BadgeUpdater;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.wrapper.Pagination;

import java.util.Collections;

/**
 * All conversations
 */

public class StoreConversations extends AbstractStore<Pagination<Conversation>> implements PaginationCallback {

    private static StoreConversations ourInstance = new StoreConversations();

    /**
     * Created once and never reassigned; loads and clears change its contents, so references
     * handed out by the getters stay current.
     */
    private Pagination<Conversation> conversations = new Pagination<>("conversations");

    /**
     * Set only after a successful disk read, so if nothing was saved, each later initLocal tries
     * the disk again.
     */
    private boolean wasLoaded = false;

    public static StoreConversations getInstance() {
        return ourInstance;
    }

    private StoreConversations() {
        // Registers this store for didLoadNext and unableToLoad, tying page loads to observer
        // notifications.
        conversations.setCallback(this);
    }

    //region Getter / Setter
    public Pagination<Conversation> getConvs(@Nullable Context context) {
        // Unlike getConversations, this reads the disk first when that has not happened yet.
        initLocal(context);
        return conversations;
    }

    public Pagination<Conversation> getConversations() {
        return conversations;
    }
    //endregion


    private boolean initLocal(@Nullable Context context){
        // Returns true whenever a context is given and no disk data has been loaded yet, even if
        // the read found nothing; loadStore uses that to notify observers before any network step.
        if (context != null && !this.wasLoaded) {
            Pagination<Conversation> res = LocalOperations.getPaginationForLocation(context, LocalOperations.DiskLocation.MESSAGES);
            if (res != null) {
                this.conversations.getData().clear();
                this.conversations.getData().addAll(res.getData());
                this.conversations.setMeta(res.getMeta());
                this.conversations.setClazz(res.getClazz());

                //counts unread messages
                BadgeUpdater.countUnread(context, StoreUser.getInstance().getUser(context), this.conversations);
                this.wasLoaded = true;
            }
            return true;
        }

        return false;
    }

    //region Super-Stuff
    @Override
    public void loadStore(@Nullable Context ctx) {
        if (ctx == null){
            return;
        }
        if (initLocal(ctx)){
            fireChanged();
        }


        boolean reload = UpdateCheck.isTimeToUpdate(
                UpdateCheck.UpdateCheckArea.KEY_MESSAGE,
                ctx
        );

        // When not due, unread counts are recomputed from memory and observers are notified
        // without a request.
        if (reload){
            reloadStore(ctx);
        }else{
            //counts unread messages
            BadgeUpdater.countUnread(ctx, StoreUser.getInstance().getUser(ctx), this.conversations);
            fireChanged();
        }
    }

    @Override
    public void reloadStore(@Nullable Context ctx) {
        reloadStore(ctx, null);
    }

    @Override
    public void reloadStore(@Nullable final Context ctx, @Nullable final AsyncStoreCallDone<Pagination<Conversation>> done) {
        if (ctx == null){
            return;
        }

        if (Connected.isNetworkConnected(ctx)){

            // Marked updated before the request, so loads within the next seven minutes skip the
            // network.
            UpdateCheck.setAreaAsUpdated(
                    UpdateCheck.UpdateCheckArea.KEY_MESSAGE,
                    ctx
            );

            (new Conversations(ctx))
                    .getConversation(false)
                    .setUseEtag(false) // dont use etag/use pagination
                    .setCallback(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(@NonNull String returnedData,
                                                     @NonNull ApiResponseStatus status,
                                                     int returnTag) {
                            if (status.isOk()){
                                // need to set data finally!
                                if (!status.isNotModified()) {
                                    conversations.setJsonStrAsData(returnedData,
                                            true,
                                            Conversation[].class);

                                    // Sorted by last message before observers are notified and
                                    // before saving, so screens and disk both see the same order.
                                    conversations.sort(Conversation.Comparators.BY_LAST_MSG);
                                    fireChanged();
                                    persist(ctx);
                                    //counts unread messages
                                    BadgeUpdater.countUnread(ctx, StoreUser.getInstance().getUser(ctx), conversations);
                                }else{
                                    fireChanged();
                                }
                                // The callback gets the store's own Pagination, posted to the main
                                // thread.
                                finish(done, ResultStatus.SUCCESS, conversations);
                            }else{
                                // todo we need to reset update in this case!!!
                                fireChanged();
                                // On failure, observers are still notified with the unchanged
                                // data, and the callback gets FAILURE with no result.
                                finish(done, ResultStatus.FAILURE, null);
                            }
                        }
                    })
                    .execute();
        }else{
            notifyAboutConnectionError();
            finish(done, ResultStatus.FAILURE, null);
        }

    }

    @Override
    public void persist(@Nullable Context context) {

        if (context != null) {
            LocalOperations.storePagination(
                    context,
                    LocalOperations.DiskLocation.MESSAGES,
                    conversations
            );
        }
    }

    @Override
    public void clear(@Nullable Context context) {
        conversations.clear();
        persist(context);
    }
    //endregion


    @Override
    public String getStoreId() {
        return StoreConversations.class.getName();
    }



    //region Pagination Callback
    @Override
    public void didLoadNext() {
        // Called by the Pagination this store registered with; observers redraw with the extended
        // data.
        fireChanged();
    }

    @Override
    public void didLoadPrevious() {

    }

    @Override
    public void unableToLoad() {
        notifyAboutError("Couldn't load additional messages.", "Please check your connection");
    }
    //endregion


    //region Update Stuff
    /**
     * Updates a conversation
     * @param context
     * @param c
     */
    public void updateConversation(@Nullable Context context, @NonNull Conversation c){
        if (context != null) {
            // Replaces the entry with the same id in place, without re-sorting, then persists and
            // notifies. Unknown ids and a null context change nothing.
            for (int i = 0; i < this.conversations.size(); i++){
                if (this.conversations.get(i).getId().equals(c.getId())){
                    this.conversations.getData().set(i, c);
                    persist(context);
                    fireChanged();
                    return;
                }
            }
        }
    }

    /**
     * Adds a conversation
     * @param c
     */
    public void addConversation(@NonNull Conversation c){
        // Replaces a conversation with the same id or appends a new one, then sorts by last
        // message and notifies. Nothing is written to disk here; the change is saved with the next
        // persist.
        boolean update = false;
        for (int i = 0; i < this.conversations.getData().size(); i++){
            if (c.getId().equals(this.conversations.get(i).getId())){
                this.conversations.getData().set(i, c);
                update = true;
                break;
            }
        }

        if (!update){
            // was created --> add
            this.conversations.add(c);
        }

        Collections.sort(this.conversations.getData(), Conversation.Comparators.BY_LAST_MSG);
        fireChanged();
    }
    //endregion
}
