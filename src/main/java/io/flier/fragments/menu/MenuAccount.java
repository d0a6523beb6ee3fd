/*
 * Account settings screen that shows the stored user's email read-only and lets the user edit a
 * first and last name, then saves the joined name to the server. The user is read from local JSON
 * in onCreate and its fields are filled in onCreateView. The save button starts an update request
 * through Users with this fragment as listener. AsyncRequestDone applies the reply: on success it
 * renames the user in StoreUser, persists it and asks the host to close the menu. A progress bar
 * shows while the request runs and is hidden when the reply arrives.
 */
package io.flier.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.flier.div.Connected;
import io.flier.div.KeyboardHelper;
import io.flier.flierapp.R;
import io.flier.imported.FloatLabel;
import io.flier.interfaces.HolderMenu;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Users;
import io.flier.model.domains.User;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreUser;

public class MenuAccount extends Fragment implements OnAsyncRequestDone {

    public static final String ID_FRAG_MENU_ACCOUNT = "io.flier.menu.acc.5382";
    /**
     * Sent with the update request as its tag; AsyncRequestDone never checks returnTag, so any
     * reply this fragment receives is handled as the update result.
     */
    private static final int TAG_UPDATE = 14421;

    private ProgressBar pgbLoader;
    private FloatLabel flEmail, flFirstname, flLastname;
    private Button btnSave;
    private ImageView ivBack;

    private User user;

    private HolderMenu mCallback;

    public MenuAccount() {

    }

    @Override
    public void onAttach(@NonNull Context context) {

        try {
            mCallback = (HolderMenu) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + HolderMenu.class.getName());
        }

        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate and used later by onCreateView for the username and name; on
        // success this same object receives the new name and is stored.
        user = LocalOperations.getUserFromJSON(getActivity());

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        RelativeLayout moreMenu = (RelativeLayout) inflater
                .inflate(R.layout.f_menu_account, container, false);

        pgbLoader = (ProgressBar) moreMenu.findViewById(R.id.f_menu_acc_loader);

        flEmail = (FloatLabel) moreMenu.findViewById(R.id.f_menu_acc_fl_email);
        // The email is the username and is shown disabled and gray, so only the name parts can be
        // edited.
        flEmail.getEditText().setEnabled(false);
        flEmail.getEditText().setTextColor(ContextCompat
                .getColor(getContext(), R.color.flier_label_gray));
        flFirstname = (FloatLabel) moreMenu.findViewById(R.id.f_menu_acc_fl_firstname);
        flLastname = (FloatLabel) moreMenu.findViewById(R.id.f_menu_acc_fl_lastname);

        flEmail.getEditText().setText(user.getUsername());

        final String name = user.getDetails().getName();

        // Splits at the first space: "Ada Lovelace King" gives first name "Ada" and last name
        // "Lovelace King", the remainder trimmed. A name with no space goes wholly into the first
        // name field and the last name field is left unset.
        if (name.contains(" ")) {
            flFirstname.getEditText().setText(name.substring(0, name.indexOf(" ")).trim());
            flLastname.getEditText().setText(name.substring(name.indexOf(" ")).trim());
        } else {
            flFirstname.getEditText().setText(name);
        }

        btnSave = (Button) moreMenu.findViewById(R.id.f_menu_acc_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyboardHelper.hideKeyboardInActivity(getActivity());

                // Without a network the request is never sent and the loader stays hidden; only a
                // toast is shown.
                if (Connected.isNetworkConnected(getActivity())) {

                    pgbLoader.setVisibility(View.VISIBLE);

                    Users users = new Users(MenuAccount.this, getActivity());
                    // First and last name are joined by one space, so an empty last name yields a
                    // trailing space, e.g. "Ada ".
                    users.updateUserWith(user.getId(),
                            flFirstname.getEditText().getText().toString()+" "+
                                    flLastname.getEditText().getText().toString(),
                            TAG_UPDATE
                    );

                } else {
                    Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        ivBack = (ImageView) moreMenu.findViewById(R.id.f_menu_acc_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return moreMenu;

    }

    @Override
    public void AsyncRequestDone(String returnedData, @NonNull ApiResponseStatus status, int returnTag) {

        if (status.isOk()) {

            // The name is read again from the fields when the reply arrives, using the same
            // joining rule as the request.
            user.getDetails().setName(flFirstname.getEditText().getText().toString()+" "+
                    flLastname.getEditText().getText().toString());
            // The shared StoreUser copy is updated and written to storage before the menu is
            // closed.
            StoreUser.getInstance().setUser(user);
            StoreUser.getInstance().persist(getActivity());
            Marsbar.showSuccess(getActivity(), "Saved...");
            mCallback.closeMenu();

        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), "Couldn't set name, please check your connection.",
                    Toast.LENGTH_SHORT)
                    .show();
        }

        // Runs after both branches, so the loader shown by the save click is hidden once a reply
        // arrives.
        pgbLoader.setVisibility(View.INVISIBLE);

    }

}
