package io.flier.imported;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

/**
 * iOS-style segmented control; the drawing and setTintColor come from the android-segmented
 * library.
 */
public class SegmentedGroup extends info.hoang8f.android.segmented.SegmentedGroup
{
    public SegmentedGroup(@NonNull Context context)
    {
        super(context);
    }

    public SegmentedGroup(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
