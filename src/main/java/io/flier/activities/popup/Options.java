package io.flier.activities.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;

/**
 * Static helpers that build and show AlertDialogs in the app's dialog style.
 */
public class Options {

    /**
     * Creates a custom dialog with an options list with choices
     * @param con the current context of the call
     * @param title The title of the dialog
     * @param msg A message; not shown in the dialog
     * @param data A character sequence with data to display in the options list
     * @param OCL Click listener handling the selection of options
     */
    public static void createOptionsList(Context con, String title, String msg, CharSequence[] data, DialogInterface.OnClickListener OCL) {
        // Supplies an empty cancel listener so the full overload can call it unconditionally.
        createOptionsList(con, title, msg, data, OCL, new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int which) {
                // no implementation.
            }
        });
    }

    /**
     * Creates a custom dialog with an options list with choices
     * @param con the current context of the call
     * @param title The title of the dialog
     * @param msg A message; not shown in the dialog
     * @param data A character sequence with data to display in the options list
     * @param OCLPositive Click listener handling the selection of options
     * @param OCLNegative Click listener handling the cancelation of processes
     */
    public static void createOptionsList(Context con, String title, String msg, CharSequence[] data,
                                         DialogInterface.OnClickListener OCLPositive, final DialogInterface.OnClickListener OCLNegative) {

        //Convert the CharSequence into an actual usable array
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(con, android.R.layout.select_dialog_singlechoice);
        // A null data array or a null element throws here.
        for (CharSequence str : data) {
            arrayAdapter.add(str.toString()); //Populate the array
        }

        //Actually create and show the dialog with everything we have established
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(con, R.style.Flier_AppCompatAlertDialogStyle);

        builderSingle.setTitle(title);
        // The items come straight from data. The click listener receives the chosen index as
        // which.
        builderSingle.setItems(data, OCLPositive);

        //Setting up the cancel button
        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    // Dismisses first, then forwards the cancel to the caller's listener.
                    dialog.dismiss(); //Dismiss the dialog, the external listener will handle the result
                    // OCLNegative is called without a null check, so a null listener throws when
                    // Cancel is pressed.
                    OCLNegative.onClick(dialog, which);
                }
            });

        builderSingle.show();
    }

    /**
     * Creates a custom dialog with an input of type String
     * @param con current context of call
     * @param title Display title of the dialog
     * @param callback Used for callback. 1st value is true if cancelled
     *                 2nd value is user entered text if not cancelled
     */
    public static void createInputPopup(@NonNull final Context con, String title, @NonNull final InputPopupCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(con, R.style.Flier_AppCompatAlertDialogStyle);
        builder.setTitle(title);

        // Set up the input
        final EditText input = new EditText(con);

        // Specify the type of input expected;
        input.setBackgroundColor(ContextCompat.getColor(con, R.color.clearcolor));
        // Left padding is intToDp(25); the other three sides get intToDp(10).
        int padding = ScreenHelper.intToDp(10, con);
        input.setPadding(ScreenHelper.intToDp(25,con), padding, padding, padding);
        input.setHint("New subject");
        input.setTextColor(ContextCompat.getColor(con, R.color.flier_black_text));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                // The text is delivered before dismissing, even when it is empty.
                String m_Text = input.getText().toString();
                callback.popupFinished(false, m_Text); // delivery input
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                // Cancel reports cancelled=true with an empty string, so callers must check the
                // flag rather than the text.
                callback.popupFinished(true, ""); // just cancel
                dialog.cancel();
            }
        });

        // Closing the dialog with back or an outside touch fires neither button listener, so the
        // callback is not invoked.
        builder.show();
    }

    // Interfaces
    public interface InputPopupCallback{
        /**
         * @param cancelled If true, user cancelled, else he pressed OK
         * @param text User inputted text
         */
        void popupFinished(boolean cancelled, String text);
    }

}
