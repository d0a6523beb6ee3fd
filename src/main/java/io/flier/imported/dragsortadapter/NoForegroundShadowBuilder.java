package io.flier.imported.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * A drag shadow of the view drawn without its foreground (the pressed/selection highlight), held
 * at the point where the view was touched.
 */
public class NoForegroundShadowBuilder extends View.DragShadowBuilder
{
    private final Point touchPoint;

    public NoForegroundShadowBuilder(View view, @NonNull Point touchPoint)
    {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
    {
        View view = getView();
        outShadowSize.set(view.getWidth(), view.getHeight());
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas)
    {
        View view = getView();
        Drawable foreground = view.getForeground();
        view.setForeground(null);
        view.draw(canvas);
        view.setForeground(foreground);
    }
}
