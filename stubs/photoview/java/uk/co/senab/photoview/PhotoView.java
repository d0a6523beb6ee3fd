// Stand-in for PhotoView (com.github.chrisbanes.photoview, uk.co.senab.photoview): the photo's view.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose photo a PhotoViewAttacher zooms, pans and reports taps on.
 */
public class PhotoView extends ImageView
{
    public PhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
