/*
 * Feeds a pager that shows a flier in a web view and, for connections, a details page. Each of the
 * three constructors fixes the source object and the type: a Connection gives two pages, while a
 * User or group Flier gives one. getItem builds each fragment once from the source chosen by type
 * and caches it. The private getters substitute blank objects when the source is null, so a null
 * source still yields a page.
 */
package io.flier.adapters.viewpager;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.flier.div.GsonHelper;
import io.flier.fragments.connections.SingleConnection;
import io.flier.fragments.connections.SingleConnectionWebView;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedFlier;

public class SlideAdapter extends FragmentStatePagerAdapter {

    /**
     * Chooses which source object getItem reads and how many pages getCount reports.
     */
    private enum SlideAdapterType {
        USER,
        CONNECTION,
        GROUP_FLIER
    }

    @Nullable
    private SingleConnectionWebView.SingleConnectionViewYoutubeFix youtubeFix;
    /**
     * Package-visible default of CONNECTION; every constructor overwrites it.
     */
    SlideAdapterType type = SlideAdapterType.CONNECTION;

    private SingleConnection singleConnection; // second frag
    private SingleConnectionWebView singleConnectionWebView; // first frag
    @Nullable
    private Connection connection; // connection object
    @Nullable
    private User user;
    @Nullable
    private Flier groupFlier;

    public SlideAdapter(FragmentManager fm, @Nullable Flier groupFlier, @Nullable SingleConnectionWebView.SingleConnectionViewYoutubeFix youtubeFix) {
        super(fm);
        this.groupFlier = groupFlier;
        this.youtubeFix = youtubeFix;
        this.type = SlideAdapterType.GROUP_FLIER;
    }

    public SlideAdapter(FragmentManager fm, @Nullable User user, @Nullable SingleConnectionWebView.SingleConnectionViewYoutubeFix youtubeFix) {
        super(fm);

        this.user = user;
        this.youtubeFix = youtubeFix;
        this.type = SlideAdapterType.USER;
    }

    public SlideAdapter(FragmentManager fm, @Nullable Connection connection, @Nullable SingleConnectionWebView.SingleConnectionViewYoutubeFix youTubeHolder) {
        super(fm);

        this.connection = connection;
        this.youtubeFix = youTubeHolder;
        this.type = SlideAdapterType.CONNECTION;
    }

    public SingleConnection getSingleConnection() {
        return singleConnection;
    }

    public SingleConnectionWebView getSingleConnectionWebView() {
        return singleConnectionWebView;
    }

    @Override
    public int getCount() {
        // Example: a Connection adapter reports 2 pages (web view, then details); User and group
        // adapters report 1, so the pager only requests position 0.
        return type == SlideAdapterType.CONNECTION ? 2 : 1;
    }

    private Connection getConnection() {
        return connection == null ? new Connection() : connection;
    }

    // user
    private User getUser() {
        return this.user == null ? new User() : user;
    }

    /**
     * For a non-null connection this returns whatever its shared flier is; only a null connection
     * gets a blank SharedFlier.
     */
    private SharedFlier getConnectionFlier() {
        return connection == null ? new SharedFlier() : connection.getSharedFlier();
    }

    private Flier getUserFlier() {
        return this.user == null ? new Flier() : user.getFlier();
    }

    private Flier getGroupFlier() {
        return this.groupFlier == null ? new Flier() : groupFlier;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment finalFragment;

        // Page 0 takes the flier for the type: the connection's shared flier, the user's flier, or
        // the group flier itself.
        if (position == 0) { // webBrowser viewer
            if (singleConnectionWebView == null) {
                if (type == SlideAdapterType.CONNECTION)
                    singleConnectionWebView = SingleConnectionWebView.newInstance(getConnectionFlier(), youtubeFix);
                else if (type == SlideAdapterType.USER)
                    singleConnectionWebView = SingleConnectionWebView.newInstance(getUserFlier(), youtubeFix);
                else // group
                    singleConnectionWebView = SingleConnectionWebView.newInstance(getGroupFlier(), youtubeFix);
            }

            finalFragment = singleConnectionWebView;
        } else { // details
            // On the details page a connection is passed as an object, while a user is first
            // serialized to JSON with the project's Gson setup. The group case builds a
            // SingleConnection with no arguments.
            if (singleConnection == null) {
                if (type == SlideAdapterType.CONNECTION)
                    singleConnection = SingleConnection.newInstance(getConnection());
                else if (type == SlideAdapterType.USER)
                    singleConnection = SingleConnection.newInstance(GsonHelper.generateProperGson().create().toJson(getUser()));
                else // group
                    singleConnection = new SingleConnection();
            }

            finalFragment = singleConnection;
        }

        return finalFragment;
    }
}
