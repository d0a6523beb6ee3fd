/*
 * Static helpers that show a Snackbar on an activity's content view, coloured by a Types value.
 * The convenience methods funnel into showSnackbar and then the six-argument
 * showSnackBarWithAction. That method picks a duration and a background colour, styles the bar
 * through customize, attaches an action only if both text and listener are given, and shows it.
 * Styling also bolds the text before the first line break. A null activity, or an activity without
 * a content view, shows nothing.
 */
package io.flier.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flier.flierapp.R;

public class Marsbar
{
    public static void showNoNetwork(@Nullable Activity activity)
    {
        showSnackbar(activity, "No network connection.", Types.ERROR);
    }

    public static void showSaved(@Nullable Activity activity)
    {
        showSnackbar(activity, "Saved..", Types.SUCCESS);
    }

    public static void showError(@Nullable Activity activity, String title)
    {
        showSnackbar(activity, title, Types.ERROR);
    }

    public static void showSuccess(@Nullable Activity activity, String title)
    {
        showSnackbar(activity, title, Types.SUCCESS);
    }

    public static void showInfo(@Nullable Activity activity, String title)
    {
        showSnackbar(activity, title, Types.INFO);
    }

    /**
     * Passes no action, so it goes through the five-argument overload and is never indefinite.
     */
    public static void showSnackbar(@Nullable Activity activity, String title, Types type)
    {
        if (activity != null)
        {
            showSnackBarWithAction(activity, title, type, null, null);
        }
    }

    /**
     * The title must not be null, because it is searched for a line break before the bar is made.
     */
    public static void showSnackBarWithAction(@Nullable Activity activity, String title, Types type, @Nullable String actionText, @Nullable View.OnClickListener onClickListener, boolean permanent)
    {
        if (activity != null)
        {
            // Anchors on the activity's root content view, so no specific child view is needed.
            View view = activity.findViewById(android.R.id.content);

            if (view != null)
            {
                // Single-line snacks without an action are short; others stay longer.
                int duration = !title.contains("\n") && onClickListener == null ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG;

                // Permanent overrides the computed duration; otherwise "Saved.." with no listener
                // is short, while "Failed\nRetry" or any listener gives LENGTH_LONG.
                Snackbar snackbar = Snackbar.make(view, title, permanent ? Snackbar.LENGTH_INDEFINITE : duration);
                // These act as defaults; all three Types cases are covered, so the background is
                // always overwritten, and a null type throws at the switch.
                int backgroundColor = R.color.snack_error_background;
                int actionColor = R.color.white;
                int textColor = R.color.white;

                switch (type)
                {
                    case ERROR:
                        backgroundColor = R.color.snack_error_background;
                        break;

                    case SUCCESS:
                        backgroundColor = R.color.snack_success_background;
                        break;

                    case INFO:
                        backgroundColor = R.color.snack_info_background;
                        break;
                }

                // Dependant on the type used, we'll customize it using some background colors.
                Snackbar customizedSnack = customize(snackbar, activity, backgroundColor, textColor, actionColor);

                // If a listener was supplied, make use of it.
                if(actionText != null && onClickListener != null)
                    customizedSnack.setAction(actionText, onClickListener);

                // Shown only after styling, so the colours and bold title are already in place.
                customizedSnack.show();
            }
        }
    }

    /**
     * Same as the six-argument version with permanent set to false.
     */
    public static void showSnackBarWithAction(@Nullable Activity activity, String title, Types type, @Nullable String actionText, @Nullable View.OnClickListener onClickListener)
    {
        // Use a default implementation that always uses 'non permanent' snacks.
        showSnackBarWithAction(activity, title, type, actionText, onClickListener, false);
    }

    /**
     * Maps each type to its background colour with white text and action colour, then returns the
     * same snackbar it was given.
     */
    @NonNull
    public static Snackbar customize(@NonNull Snackbar snackbar, @NonNull Context context, Types type)
    {
        switch (type)
        {
            case ERROR:
            {
                customize(snackbar, context, R.color.snack_error_background, R.color.white, R.color.white);
                break;
            }

            case SUCCESS:
            {
                customize(snackbar, context, R.color.snack_success_background, R.color.white, R.color.white);
                break;
            }

            case INFO:
            {
                customize(snackbar, context, R.color.snack_info_background, R.color.white, R.color.white);
                break;
            }
        }

        return snackbar;
    }

    @NonNull
    public static Snackbar customize(@NonNull Snackbar snackbar, @NonNull Context context, int backgroundColor, int textColor, int actionTextColor)
    {
        // R.id.snackbar_text is the message text view inside the design library's snackbar layout.
        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView tv = (TextView)group.findViewById(R.id.snackbar_text);
        // Stays empty when no text view is found, which skips the bold step below.
        String text = "";

        // On occasion, the view may not have a text-view. In that case, we'll just not deal with any text styling.
        if (tv != null)
        {
            // Allow up to three lines of text.
            tv.setMaxLines(3);

            // The background and text colours are set only when the text view exists; the action
            // colour below is applied in every case.
            group.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
            tv.setTextColor(ContextCompat.getColor(context, textColor));

            // Get the current text.
            text = tv.getText().toString();
        }

        snackbar.setActionTextColor(ContextCompat.getColor(context, actionTextColor));

        // If the title contains a line-break, show the text before the line-break as bold text.
        if(text.contains("\n"))
        {
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            // Bolds from index 0 up to the first line break, so "Upload failed\nRetry" bolds
            // "Upload failed"; text starting with a line break gives an empty span.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This is reached only when a text view was found, since otherwise the text stays
            // empty and has no line break.
            if(tv != null)
                tv.setText(str);
        }

        return snackbar;
    }

    /**
     * Each value selects one background colour in both styling paths; text and action colours are
     * white for all of them.
     */
    public enum Types
    {
        ERROR,
        SUCCESS,
        INFO
    }
}
