package io.flier.div;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardHelper {

    private KeyboardHelper() { }

    /**
     * Hides the keyboard that is typing into the given field.
     */
    public static void closeKeyboard(@NonNull Context context, @NonNull EditText editText) {
        hideKeyboardFrom(context, editText);
    }

    /**
     * Hides the keyboard attached to the window of the given view.
     */
    public static void hideKeyboardFrom(@NonNull Context context, @NonNull View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of an activity, whichever view has the focus.
     *
     * @param context an Activity
     */
    public static void hideKeyboardInActivity(@NonNull Context context) {
        Activity activity = (Activity) context;
        View focused = activity.getCurrentFocus();
        // Without a focused view the window's decor view gives the window token.
        hideKeyboardFrom(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    /**
     * Focuses the field and shows the keyboard for it.
     */
    public static void showKeyboard(@NonNull Context context, @NonNull EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
