/*
 * Flier action menu showing three actions in a ListView and passing the tapped position and back
 * presses to the hosting activity through MenuFlierActions. ButterKnife binds the list and the
 * back click in onCreateView. The list then gets its click listener and a MenuListAdapter built
 * from the parallel items and itemsIcons arrays.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.flier.adapters.MenuListAdapter;
import io.flier.flierapp.R;

public class MenuFlier extends Fragment {

    public static final String ID_FRAG_F_MENU = "io.flier.menu.84392";

    @NonNull
    public static String[] items = new String[]{
            "Set flier title", "Set keywords on flier", "Delete flier"
    };

    @NonNull
    private static Integer[] itemsIcons = new Integer[] {
            R.drawable.ic_edit_pen, R.drawable.ic_tag, R.drawable.ic_delete
    };

    private MenuFlierActions mCallback;

    @BindView(R.id.f_menu_flier_listview)
    ListView lvActions;

    public MenuFlier() {

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {
            // The host must implement MenuFlierActions, or attaching fails with a message naming
            // the interface.
            mCallback = (MenuFlierActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement" + MenuFlierActions.class.getName());
        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        LinearLayout moreMenu = (LinearLayout) inflater
                .inflate(R.layout.f_menu_flier, container, false);

        // Must come before lvActions is used, since this call is what fills that field.
        ButterKnife.bind(this, moreMenu);

        lvActions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCallback.menuItemClicked(position);
            }
        });

        lvActions.setAdapter(new MenuListAdapter(getActivity(), items, itemsIcons));

        return moreMenu;

    }

    @OnClick(R.id.f_menu_flier_back)
    public void backClicked() {
        mCallback.closeMenu();
    }

    public interface MenuFlierActions {

        void initMenu();
        void closeMenu();
        /**
         * Receives the list position, which indexes items.
         */
        void menuItemClicked(int item);

    }

}
