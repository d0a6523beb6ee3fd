package io.flier.fragmentholders;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import io.flier.flierapp.R;

/**
 * Base of the screens that swap fragments: pages go into the content holder
 * (R.id.a_content_holder), menus into the holder inside the drawer (R.id.a_menu_holder); every
 * layout of a subclass has both.
 * <p>
 * Every commit is put on the back stack under its tag, so the subclasses' back handling can
 * tell by the top entry's name which page or menu is showing.
 */
public abstract class FragmentHolder extends AppCompatActivity {

    /**
     * How a menu fragment enters and leaves.
     */
    public enum Directions {
        FADE
    }

    /**
     * Replaces the page in the content holder with a new instance of fragmentClass.
     *
     * @param animate whether the new page fades in
     * @param args    the fragment's arguments, may be null
     * @param tag     the fragment's tag and the name of its back stack entry
     */
    public void commitFragment(@NonNull Class<? extends Fragment> fragmentClass, boolean animate, @Nullable Bundle args, String tag) {
        commit(R.id.a_content_holder, fragmentClass, animate, args, tag);
    }

    /**
     * Replaces the menu in the drawer's menu holder with a new instance of fragmentClass.
     *
     * @param direction how the menu enters and leaves when animated
     * @param animate   whether the change is animated
     * @param args      the fragment's arguments, may be null
     * @param tag       the fragment's tag and the name of its back stack entry
     */
    public void commitMenuFragment(@NonNull Class<? extends Fragment> fragmentClass, @NonNull Directions direction, boolean animate, @Nullable Bundle args, String tag) {
        // FADE is the only direction.
        commit(R.id.a_menu_holder, fragmentClass, animate, args, tag);
    }

    private void commit(int containerId, @NonNull Class<? extends Fragment> fragmentClass, boolean animate, @Nullable Bundle args, String tag) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
}
