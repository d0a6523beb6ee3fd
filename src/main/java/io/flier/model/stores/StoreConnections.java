/*
 * Singleton store of the user's connections, kept as a sorted list plus an id map and mirrored to
 * a JSON file on disk. loadStore fills the list from disk on first use, then either refreshes from
 * the network when UpdateCheck says the connections area is due or just notifies observers. A
 * refresh marks the area updated before sending an ETag request. A changed response replaces the
 * data and persists it, and a failed one resets the timer so the next load retries. Local edits go
 * through updateConnection and removeSharedOrgForConnection, which persist and notify.
 */
package io.flier.model.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import io.flier.div.Connected;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.model.callers.Connections;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.wrapper.JSONToObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * connections
 */

public class StoreConnections extends AbstractStore<List<Connection>>{

    private static StoreConnections ourInstance = new StoreConnections();

    /**
     * Stays null until the first setConnections, which is how loadStore and initLocal tell that
     * the disk has not been read yet.
     */
    private List<Connection> connections;

    /**
     * Maps id to the same objects held in the list. It is rebuilt by setConnections, kept in step by
     * updateConnection and clear, and trimmed by removeSharedOrgForConnection.
     */
    private HashMap<String, Connection> lookUpConnections = new HashMap<>();

    public static StoreConnections getInstance() {
        return ourInstance;
    }

    private StoreConnections() {
    }

    //region Getter / Setter

    /**
     * Replaces the connections, sorts them and fires the store
     * @param connections
     */
    public void setConnections(List<Connection> connections) {
        // Creates the list on the first call even when the input is null, so after one call the
        // store counts as loaded and loadStore will not read the disk again.
        if (this.connections == null){
            this.connections = new ArrayList<>();
        }
        // A null input keeps the current contents and map but still sorts and notifies observers.
        if (connections != null){
            this.connections.clear();
            this.connections.addAll(connections);
            lookUpConnections.clear();
            for (Connection con : this.connections){
                lookUpConnections.put(con.getId(), con);
            }
        }
        Collections.sort(this.connections, new Connection.ConnectionComparator());
        fireChanged();
    }

    public List<Connection> getConnections(){
        // Before the first load, callers get a new empty list each time, and edits to it are not
        // kept.
        return connections == null ? new ArrayList<Connection>() : connections;
    }



    /**
     * Access a connection by ID
     * @param key
     * @return
     */
    @Nullable
    public Connection getConnectionById(String key){
        return lookUpConnections.get(key);
    }

    /**
     * init store if needed
     * @param ctx
     * @return
     */
    public StoreConnections initLocal(@Nullable Context ctx){
        if (ctx != null && connections == null){
            setConnections(LocalOperations.getListfromJSON(
                    ctx, LocalOperations.DiskLocation.CONNECTION, Connection[].class)
            );
        }
        return this;
    }
    //endregion

    //region Super-Stuff
    @Override
    public void loadStore(@Nullable Context ctx) {
        if (ctx == null){
            return;
        }

        // Disk is read only while the list is still null; later calls keep what is in memory.
        if (connections == null){
            // load from Disk
            setConnections(LocalOperations.getListfromJSON(
                    ctx, LocalOperations.DiskLocation.CONNECTION, Connection[].class)
            );
        }

        // run update if needed
        boolean reload = UpdateCheck.isTimeToUpdate(
                UpdateCheck.UpdateCheckArea.KEY_CONNECTIONS,
                ctx
        );

        // When the area is not due, observers are told right away so screens redraw from memory;
        // otherwise they hear from the refresh callback or its error.
        if (reload){
            reloadStore(ctx);
        }else{
            fireChanged();
        }
    }

    @Override
    public void reloadStore(@Nullable Context ctx) {
        reloadStore(ctx, null);
    }

    @Override
    public void reloadStore(@Nullable final Context ctx, @Nullable final AsyncStoreCallDone<List<Connection>> done) {
        if (ctx == null){
            return;
        }
        if (Connected.isNetworkConnected(ctx)){

            // Marked updated before the request so repeated loads within the eight-minute interval
            // don't send another; the failure branch undoes this with UpdateCheck.reset.
            UpdateCheck.setAreaAsUpdated(
                    UpdateCheck.UpdateCheckArea.KEY_CONNECTIONS,
                    ctx
            );

            (new Connections(ctx))
                    .getConnections()
                    .setCallback(new OnAsyncRequestDone() {
                        @Override
                        public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
                            if (status.isOk()){
                                // need to set data finally!
                                if (!status.isNotModified()) {
                                    setConnections(
                                            new JSONToObjects<Connection>()
                                                    .toListOfObjects(
                                                            returnedData,
                                                            "contacts",
                                                            Connection[].class)
                                    );
                                    persist(ctx);
                                }else{
                                    // A not-modified ETag response keeps the current data and only
                                    // notifies.
                                    fireChanged();
                                }
                                // The callback receives the store's own list, not a copy, and
                                // finish posts it to the main thread.
                                finish(done, ResultStatus.SUCCESS, connections);
                            }else{
                                // reset
                                UpdateCheck.reset(
                                        UpdateCheck.UpdateCheckArea.KEY_CONNECTIONS,
                                        ctx
                                );
                                notifyAboutError("Couldn't load your connections.", "Please check your connection.");
                                finish(done, ResultStatus.FAILURE, null);
                            }
                        }
                    })
                    .setUseEtag(true)
                    .execute();
        }else{
            notifyAboutConnectionError();
            finish(done, ResultStatus.FAILURE, null);
        }
    }

    @Override
    public void persist(@Nullable Context context) {
        if (context != null) {
            LocalOperations.storeListAsJSON(context, connections, LocalOperations.DiskLocation.CONNECTION);
        }
    }

    @Override
    public void clear(@Nullable Context context) {
        if (connections != null){
            connections.clear();
        }
        lookUpConnections.clear();
        persist(context);
    }
    //endregion


    @Override
    public String getStoreId() {
        return StoreConnections.class.getName();
    }



    /**
     * Replaces the entry with the same id, re-sorts, persists and notifies. A connection whose id
     * is not present is ignored, not added, and nothing happens without a context.
     */
    public void updateConnection(@Nullable Connection conn, @Nullable Context ctx){
        if (conn != null && ctx != null) {
            int i = 0;
            List<Connection> conns = getConnections();
            for (Connection c : conns){
                if (c.getId().equals(conn.getId())){
                    conns.set(i, conn);
                    lookUpConnections.put(conn.getId(), conn);
                    Collections.sort(this.connections, new Connection.ConnectionComparator());
                    persist(ctx);
                    fireChanged();

                    return ;
                }
                i++;
            }
        }
    }

    /**
     * Remove a organisation from a connection...
     * @param con
     * @param conId
     * @param orgId
     */
    public void removeSharedOrgForConnection(Context con, String conId, String orgId){
        Connection cn = getConnectionById(conId);
        if (cn != null){
            // removeSharedOrgById returns how many shared organisations remain; at 0 the
            // connection is dropped from both the list and the map. In either case the file is
            // rewritten and observers are notified.
            int remaingSharedOrg = cn.removeSharedOrgById(orgId);
            if (remaingSharedOrg == 0){
                // nothing left, we can delete
                this.connections.remove(cn);
                this.lookUpConnections.remove(cn.getId());
            }
            persist(con);
            fireChanged();
        }
    }
}
