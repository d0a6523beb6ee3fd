// Stand-in for the target tooltip library (it.sephiroth.android.library.tooltip): text tips on views.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a text bubble next to an anchor view or point, over the whole activity. Each tooltip has
 * an id; only one tooltip per id is shown at a time, and remove closes it by that id.
 */
public final class Tooltip
{
    private Tooltip()
    {
    }

    public enum Gravity
    {
        /**
         * Only top and bottom placement exist in this stub; the library's Gravity also has LEFT,
         * RIGHT and CENTER.
         */
        TOP, BOTTOM
    }

    /**
     * Whether a touch on the bubble (inside) or elsewhere (outside) closes the tooltip, and
     * whether that touch is then kept from the views below.
     */
    public static final class ClosePolicy
    {
        private boolean insideClose;
        private boolean insideConsume;
        private boolean outsideClose;
        private boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume)
        {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume)
        {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public interface Callback
    {
        /**
         * The tooltip closes; fromUser tells a touch from a removal or the timeout, containsTouch
         * a touch on the bubble from one beside it.
         */
        void onTooltipClose(TooltipView tooltipView, boolean fromUser, boolean containsTouch);

        /** The tooltip could not be shown: no activity, or one with this id is already shown. */
        void onTooltipFailed(TooltipView tooltipView);

        void onTooltipShown(TooltipView tooltipView);

        /** The tooltip is gone from the screen. */
        void onTooltipHidden(TooltipView tooltipView);
    }

    public static final class Builder
    {
        private final int id;
        private View anchorView;
        private Point anchorPoint;
        private Gravity gravity = Gravity.BOTTOM;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long showDuration;
        private CharSequence text;
        private boolean arrow;
        private int styleId;
        private Callback callback;

        public Builder(int id)
        {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity)
        {
            this.anchorView = view;
            this.gravity = gravity;
            return this;
        }

        /**
         * Anchors at a point in the activity window's coordinates.
         */
        public Builder anchor(Point point, Gravity gravity)
        {
            this.anchorPoint = point;
            this.gravity = gravity;
            return this;
        }

        /**
         * showDuration above 0 closes the tooltip after that many milliseconds.
         */
        public Builder closePolicy(ClosePolicy policy, long showDuration)
        {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(CharSequence text)
        {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow)
        {
            this.arrow = arrow;
            return this;
        }

        /**
         * The library's pulsing overlay on the anchor is not drawn by the stand-in.
         */
        public Builder withOverlay(boolean overlay)
        {
            return this;
        }

        /**
         * A TextView style for the bubble (background, text colour and size, padding).
         */
        public Builder withStyleId(int styleId)
        {
            this.styleId = styleId;
            return this;
        }

        public Builder withCallback(Callback callback)
        {
            this.callback = callback;
            return this;
        }

        public Builder build()
        {
            // build only returns the builder here, and later setter calls still take effect; the
            // library marks the builder complete and throws IllegalStateException on any later
            // change.
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder)
    {
        return new TooltipView(context, builder);
    }

    /**
     * Closes the shown tooltip with this id; false when none is shown.
     */
    public static boolean remove(Context context, int id)
    {
        for (TooltipView view : shown(context))
        {
            if (view.builder.id == id)
            {
                view.close(false, false);
                return true;
            }
        }
        return false;
    }

    public static void removeAll(Context context)
    {
        for (TooltipView view : shown(context))
        {
            view.close(false, false);
        }
    }

    private static List<TooltipView> shown(Context context)
    {
        List<TooltipView> views = new ArrayList<>();
        Activity activity = activityOf(context);
        if (activity != null)
        {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            for (int i = 0; i < decor.getChildCount(); i++)
            {
                if (decor.getChildAt(i) instanceof TooltipView && !((TooltipView) decor.getChildAt(i)).closed)
                {
                    views.add((TooltipView) decor.getChildAt(i));
                }
            }
        }
        return views;
    }

    private static Activity activityOf(Context context)
    {
        while (context instanceof ContextWrapper && !(context instanceof Activity))
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    /**
     * Covers the activity's window, draws the bubble (and its arrow) next to the anchor, and
     * applies the close policy to the touches it receives.
     */
    public static class TooltipView extends FrameLayout
    {
        private final Builder builder;
        private final TextView bubble;
        private final Rect anchorRect = new Rect();
        private final int arrowSize;
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrowPath = new Path();
        private boolean closed;

        TooltipView(Context context, Builder builder)
        {
            super(context);
            this.builder = builder;
            arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
            bubble = new TextView(context, null, 0, builder.styleId);
            bubble.setText(builder.text);
            bubble.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 4 / 5);
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setWillNotDraw(false);
        }

        public void show()
        {
            Activity activity = activityOf(getContext());
            boolean sameId = false;
            for (TooltipView view : shown(getContext()))
            {
                sameId |= view.builder.id == builder.id;
            }
            if (activity == null || sameId)
            {
                if (builder.callback != null)
                {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0)
            {
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        close(false, false);
                    }
                }, builder.showDuration);
            }
            if (builder.callback != null)
            {
                builder.callback.onTooltipShown(this);
            }
        }

        void close(boolean fromUser, boolean containsTouch)
        {
            if (closed)
            {
                return;
            }
            closed = true;
            if (builder.callback != null)
            {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
            }
            // Removed on the next turn, as the close may come from within the parent's touch
            // dispatch.
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent != null)
            {
                parent.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        parent.removeView(TooltipView.this);
                        if (builder.callback != null)
                        {
                            builder.callback.onTooltipHidden(TooltipView.this);
                        }
                    }
                });
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            int[] self = new int[2];
            getLocationInWindow(self);
            if (builder.anchorView != null)
            {
                int[] anchor = new int[2];
                builder.anchorView.getLocationInWindow(anchor);
                anchorRect.set(anchor[0] - self[0], anchor[1] - self[1],
                        anchor[0] - self[0] + builder.anchorView.getWidth(), anchor[1] - self[1] + builder.anchorView.getHeight());
            }
            else if (builder.anchorPoint != null)
            {
                anchorRect.set(builder.anchorPoint.x - self[0], builder.anchorPoint.y - self[1],
                        builder.anchorPoint.x - self[0], builder.anchorPoint.y - self[1]);
            }
            int width = bubble.getMeasuredWidth();
            int height = bubble.getMeasuredHeight();
            int x = Math.max(0, Math.min(getWidth() - width, anchorRect.centerX() - width / 2));
            int gap = builder.arrow ? arrowSize : 0;
            int y = builder.gravity == Gravity.TOP ? anchorRect.top - gap - height : anchorRect.bottom + gap;
            bubble.layout(x, y, x + width, y + height);
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            super.dispatchDraw(canvas);
            if (builder.arrow)
            {
                float x = Math.max(bubble.getLeft() + arrowSize, Math.min(bubble.getRight() - arrowSize, anchorRect.centerX()));
                float base = builder.gravity == Gravity.TOP ? bubble.getBottom() : bubble.getTop();
                float tip = builder.gravity == Gravity.TOP ? base + arrowSize : base - arrowSize;
                arrowPath.reset();
                arrowPath.moveTo(x - arrowSize, base);
                arrowPath.lineTo(x, tip);
                arrowPath.lineTo(x + arrowSize, base);
                arrowPath.close();
                arrowPaint.setColor(colorOf(bubble.getBackground()));
                canvas.drawPath(arrowPath, arrowPaint);
            }
        }

        private static int colorOf(Drawable background)
        {
            if (background instanceof ColorDrawable)
            {
                return ((ColorDrawable) background).getColor();
            }
            if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null)
            {
                return ((GradientDrawable) background).getColor().getDefaultColor();
            }
            return Color.DKGRAY;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
            {
                return true;
            }
            boolean inside = event.getX() >= bubble.getLeft() && event.getX() < bubble.getRight()
                    && event.getY() >= bubble.getTop() && event.getY() < bubble.getBottom();
            ClosePolicy policy = builder.closePolicy;
            if (inside ? policy.insideClose : policy.outsideClose)
            {
                close(true, inside);
            }
            return inside ? policy.insideConsume : policy.outsideConsume;
        }
    }
}
