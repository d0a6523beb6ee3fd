package io.flier.model.local;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import io.flier.flierapp.R;
import io.flier.model.domains.Flier;
import io.flier.model.domains.User;
import io.flier.model.stores.StoreUser;

import it.sephiroth.android.library.tooltip.Tooltip;

public enum Tips {
    /**
     * Each rawValue is both the Tooltip id and part of the persisted key "tip:<rawValue>" in
     * FLIER_TIPS; FEEDBACK, for example, is stored as "tip:14". Values must stay unique and
     * unchanged, or tips collide or show up again as unseen.
     */
    BETTER_FLIER(11),
    SHARE_FLIER(12),
    SEARCH_CONNECTIONS(13),
    FEEDBACK(14),
    MUTE_CONVERSATION(15),
    ALLOW_GUEST_FOR_EVENT(16),
    MESSAGE_RECEIVER_INFO(17),
    MESSAGE_SUBJECT_INFO(18),
    ADD_CONTENT_TO_FLIER(19),
    FLIER_HISTORY(20),
    REFERRAL_DONE_SKIP(21);


    int rawValue = 0;

    Tips(int rawValue) {
        this.rawValue = rawValue;
    }

    public interface Callback {
        void onTipClosed(Tips tips);
    }

    public String getTextForType() {
        String text = "";

        // A tip added without a case here gets empty tooltip text.
        switch (this) {
            case BETTER_FLIER:
                text = "Tap here to see your Flier.";
                break;
            case SHARE_FLIER:
                text = "Introduce connections to new business opportunities by forwarding their Flier.";
                break;
            case SEARCH_CONNECTIONS:
                text = "Search by name, company, keywords like \"lawyer\", \"Design\" etc. and more.";
                break;
            case FEEDBACK:
                text = "Have any feedback or found bugs? Contact us here, we welcome it!";
                break;
            case MUTE_CONVERSATION:
                text = "You can follow/un-follow a conversation. When you follow, new messages will come as notifications.";
                break;
            case ALLOW_GUEST_FOR_EVENT:
                text = "Tip! This event allows guests. When you add them Flier will automatically send them an email invite.";
                break;
            case MESSAGE_RECEIVER_INFO:
                text = "Start typing the name of a connection or group.";
                break;
            case MESSAGE_SUBJECT_INFO:
                text = "Keep it short, so everyone easily sees the topic.";
                break;
            case ADD_CONTENT_TO_FLIER:
                text = "Tip! Make your flier more appealing by adding more content to it.";
                break;
            case FLIER_HISTORY:
                text = "Tip! In history you can see when you or your connections share your flier and to whom.";
                break;
            case REFERRAL_DONE_SKIP:
                text = "Nothing to add? Just hit the done button.";
                break;
        }

        return text;
    }


    /**
     * Enum with only State entries to set the current state of a tip to be set.
     */
    public enum State {
        /**
         * These ints are what setTipState stores. 0 is also what an unset key reads as, so a tip
         * never touched counts as DEFAULT.
         */
        DEFAULT(0),
        SHOW(1),
        SEEN(2);

        int rawValue = 0;

        State(int rawValue) {
            this.rawValue = rawValue;
        }
    };

    public int getRawValue() {
        return rawValue;
    }


    /**
     * Shows the action tip view over a certain view link.
     *
     * @param context           The context this view should be shown over.
     * @param anchor            The view to which this tip is connected with.
     * @param gravity           Gravity of the the tipview on the device.
     * @param hideByTouchOutside Hide this view is the user touches outsize the view.
     */
    public void show(@Nullable final Context context, View anchor, Tooltip.Gravity gravity, boolean hideByTouchOutside) {
        // A tooltip needs a live Activity. A non-Activity or finishing context skips the tip and
        // leaves its stored state unchanged.
        Activity context_act = getActivity(context);

        if (context_act != null && !context_act.isFinishing()) {
            if (shouldShowTip(context)) {
                // Closing the tip in any way marks it SEEN, so it stays hidden across launches
                // until resetAll or setTipState changes it.
                Tooltip.make(context, getBuilder(anchor, gravity, hideByTouchOutside, new Callback() {
                    @Override
                    public void onTipClosed(Tips tips) {
                        // When the tip is closed, mark it as seen
                        tips.setTipState(context, State.SEEN);
                    }
                })).show();
            }
        }

    }

    private Tooltip.Builder getBuilder(View anchor, Tooltip.Gravity gravity, boolean hideByTouchOutside, @Nullable final Callback callback) {

        // The builder id is rawValue, which hideTip uses to remove this tip.
        return new Tooltip.Builder(this.getRawValue())
                .closePolicy(new Tooltip.ClosePolicy()
                        .insidePolicy(true, false)
                        .outsidePolicy(hideByTouchOutside, false), 0)
                .anchor(anchor, gravity)
                .withOverlay(false)
                .withStyleId(this == REFERRAL_DONE_SKIP ? R.style.ToolTipLayoutCustomStyle_Gray : R.style.ToolTipLayoutCustomStyle)
                .withArrow(true)
                .withCallback(new Tooltip.Callback() {
                    @Override
                    public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {
                        // Fires on every close, whether or not the user caused it. The other
                        // callbacks do nothing.
                        if (callback != null) {
                            callback.onTipClosed(Tips.this);
                        }
                    }

                    @Override
                    public void onTooltipFailed(Tooltip.TooltipView tooltipView) {
                    }

                    @Override
                    public void onTooltipShown(Tooltip.TooltipView tooltipView) {
                    }

                    @Override
                    public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
                    }

                })
                .text(getTextForType()).build();
    }

    /**
     * Hide the tip view which is displaying.
     * @param context The context this view is bound too.
     */
    public void hideTip(@Nullable Context context) {
        if (context != null) {
            // Removal goes by id, so only this tip's tooltip is hidden.
            Tooltip.remove(context, this.getRawValue());
        }
    }

    /**
     * Checks if there is a TiPViewc visible within the given view.
     * @param context The context this view should be within.
     * @return bookean if the tipview is visible.
     */
    public boolean viewAllreadyPresent(@Nullable Context context) {

        if (context != null) {
            Activity act = getActivity(context);
            if (act != null) {
                ViewGroup rootView = (ViewGroup) (act.getWindow().getDecorView());

                // Only direct children of the decor view are checked, and a tooltip of any tip
                // counts.
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    View child = rootView.getChildAt(i);
                    if (child instanceof Tooltip.TooltipView) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Nullable
    static Activity getActivity(@Nullable Context cont) {
        // Unwraps nested ContextWrappers until an Activity is found. An application context ends
        // in null.
        return cont == null ? null
                : cont instanceof Activity ? (Activity) cont
                : cont instanceof ContextWrapper ? getActivity(((ContextWrapper) cont).getBaseContext())
                : null;
    }

    /**
     * Checks to see if a tip should be shown on the screen an by returning a boolean if the state mathes the
     * to be shown UI.
     *
     * @param context The UI context if the context the view is bound too.
     * @return boolean indicates if the view should be shown visible or not.
     */
    public boolean shouldShowTip(@Nullable Context context) {

        boolean result = false;

        if (context != null) {

            // A stored SHOW always shows the tip, and SEEN or any unknown value gives false. Only
            // DEFAULT checks the per-tip conditions below.
            int state = getTipState(context);

            if (state == State.DEFAULT.rawValue) {

                if (!viewAllreadyPresent(context)  || this == SEARCH_CONNECTIONS || this ==  MESSAGE_SUBJECT_INFO) {


                    switch (this) {
                        case BETTER_FLIER:

                            User user = StoreUser.getInstance().getUser();

                            // Show the tip when user does not have more than one item in the flier.
                            if (user != null && user.getFlier() != null ) {

                                Flier flier = user.getFlier();

                                // Shows for a flier with zero or one content item. Two or more
                                // items hide it.
                                if (flier.getContent().length <= 1) {
                                    result = true;
                                }
                            }

                            break;

                        case SHARE_FLIER:
                            User user_share = StoreUser.getInstance().getUser();

                            // Check if there is atleat one element set.
                            if (user_share != null && user_share.getMemberships() != null && user_share.getMemberships().length > 0) {
                                result = true;
                            }

                            break;

                        case SEARCH_CONNECTIONS:
                            // Tip is only viewed once since there can only be one tooltip with one id showing up.
                            // The ID is registered upon showing and a the viewstate register it as soon as it's notallowed to show the view,
                            // it'll still return true on ViewInstanceOf(~) but current tooltip lib won't register the id being bound and won't
                            // let you show a second tooltip
                            Tooltip.removeAll(context);
                            result = true;
                            break;
                        case FEEDBACK:
                            // Needs more than 50 recorded foreground entries, so the 51st entry is
                            // the first that qualifies.
                            if (getAppEnteredForeground(context) > 50)
                                result = true;
                            break;
                        case MUTE_CONVERSATION:
                            result = true;
                            break;
                        case ALLOW_GUEST_FOR_EVENT:
                            result = true;
                            break;
                        case MESSAGE_RECEIVER_INFO:
                        case MESSAGE_SUBJECT_INFO:
                            result = true;
                            break;
                        case ADD_CONTENT_TO_FLIER:
                            User user_content = StoreUser.getInstance().getUser();

                            // Show the tip when user does not have more than one item in the flier.
                            if (user_content != null && user_content.getFlier() != null ) {

                                Flier flier = user_content.getFlier();

                                if (flier.getContent().length <= 1) {
                                    result = true;
                                }
                            }
                            break;
                        case REFERRAL_DONE_SKIP:
                            result = true;
                            break;
                        default:
                            break;
                    }
                }

            } else if (state == State.SHOW.rawValue) {
                result = true;
            } else if (state == State.SEEN.rawValue) {
                // Result stays false.
            }
        }


        return result;
    }

    /**
     * Reading out the tipstate of a certain user fetched from storage with current elements.
     * @param con The context the SharedPreferences are supposed to be handled on.
     * @return The stored state of the element on this device.
     */
    public int getTipState(@Nullable Context con) {
        int tipState = 0;

        if (con != null) {
            // Get the shared prefs for the given file
            SharedPreferences preferences = con.getSharedPreferences("FLIER_TIPS", 0);
            // An unset key returns 0, which equals State.DEFAULT.
            tipState = preferences.getInt(("tip:" + this.getRawValue()), 0);
        }

        return tipState;
    }

    /**
     * Setting a tip view state to the following state - Default, show, seen.
     * This state is preserved over multiple app launches.
     *
     * @param con       The context the SharedPreferences are supposed to be handled on.
     * @param state     The state which needs to be set for this tip.
     */
    public void setTipState(@Nullable Context con, State state) {
        if (con != null) {

            SharedPreferences preferences = con.getSharedPreferences("FLIER_TIPS", 0);
            SharedPreferences.Editor editor = preferences.edit();

            // apply() persists asynchronously. With a null context nothing is stored.
            editor.putInt("tip:" + this.getRawValue(), state.rawValue);
            editor.apply();
        }
    }

    public static void incrementAppEnteredForeground(@Nullable Context context) {
        if (context != null) {

            SharedPreferences preferences = context.getSharedPreferences("FLIER_TIPS", 0);

            // The counter shares the FLIER_TIPS file with the tip states. Only resetAll sets it
            // back to 0.
            int count = preferences.getInt("appEnteredForeground", 0);
            count++;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("appEnteredForeground", count);
            editor.apply();
        }
    }

    public static int getAppEnteredForeground(@Nullable Context context) {

        if (context != null) {

            SharedPreferences preferences = context.getSharedPreferences("FLIER_TIPS", 0);
            return preferences.getInt("appEnteredForeground", 0);

        }

        return 0;

    }

    /**
     * Resting the state of all current tips.
     *
     * @param context The Ui context the tips should appear on.
     */
    public static void resetAll(@Nullable Context context) {

        // Every tip goes back to DEFAULT and the counter to 0, so FEEDBACK again needs more than
        // 50 entries. A null context changes nothing.
        for (Tips type : Tips.values()) {
            type.setTipState(context, State.DEFAULT);
        }

        if (context != null) {

            SharedPreferences preferences = context.getSharedPreferences("FLIER_TIPS", 0);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("appEnteredForeground", 0);
            editor.apply();

        }

    }


}
