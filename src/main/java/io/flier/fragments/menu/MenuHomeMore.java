/*
 * Shows the home screen's overflow menu as a list and reports taps to the host activity. onAttach
 * requires the host to implement MenuHomeMoreActions. onCreateView fills the list from two static
 * arrays and shows the app version. Each row tap passes only its position to menuItemWasClicked,
 * leaving the action itself to the host.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.MenuListAdapter;
import io.flier.flierapp.R;
import io.flier.interfaces.HolderMenu;

public class MenuHomeMore extends Fragment {

    public final static String ID_FRAG_M_HOME_MORE = "io.flier.home.menu.8437";

    @BindView(R.id.f_home_more_menu_lv) ListView lvActions;
    @BindView(R.id.f_home_more_menu_version) TextView tvVersion;

    /**
     * Labels and icons are parallel arrays of six entries each: index 0 is Account with
     * ic_settings, and index 5 is Logout with ic_key. The host acts on the position alone, so
     * reordering or inserting here changes which action a tap triggers, and both arrays must keep
     * the same length.
     */
    @NonNull
    private static String[] items = {"Account", "Advanced Settings", "Customize referring message", "Customize personal message", "Feedback", "Logout"};
    @NonNull
    private static Integer[] itemsIcons = {R.drawable.ic_settings, R.drawable.ic_advanced_settings, R.drawable.ic_referral, R.drawable.ic_referral, R.drawable.ic_support, R.drawable.ic_key};

    private MenuHomeMoreActions mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            mCallback = (MenuHomeMore.MenuHomeMoreActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + MenuHomeMoreActions.class.getName());
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout moreMenu = (RelativeLayout) inflater.inflate(R.layout.f_home_more_menu, container, false);
        ButterKnife.bind(this, moreMenu);
        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row index is forwarded; for example, tapping Feedback sends 4.
                mCallback.menuItemWasClicked(position);
            }
        });
        lvActions.setAdapter(new MenuListAdapter(getActivity(), items, itemsIcons));
        try {
            // Builds a label such as "Flier 2.1 (40)" from the package's versionName and
            // versionCode; if the package lookup throws NameNotFoundException, the label is left
            // empty.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            tvVersion.setText("Flier " + versionName + " (" + versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText("");
        }
        return moreMenu;
    }

    @OnClick(R.id.f_home_more_menu_back)
    public void backClicked() {
        // Back closes the menu through the host instead of popping the back stack.
        mCallback.closeMenu();
    }

    /**
     * Host contract: closeMenu comes from HolderMenu, and menuItemWasClicked receives the index
     * into items.
     */
    public interface MenuHomeMoreActions extends HolderMenu {

        void menuItemWasClicked(int itemPosition);

    }

}
