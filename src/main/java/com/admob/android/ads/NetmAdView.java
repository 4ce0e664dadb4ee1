/*
 * Subclasses the ad view to thin out redraws: invalidate passes on only every other call, starting
 * with the first, and invalidation from children is not passed up to parents.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;

public class NetmAdView extends AdView
{
    public NetmAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NetmAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private boolean invalidateToggle = true;

    // Only every second invalidate request is passed on
    @Override
    public void invalidate()
    {
        if (invalidateToggle)
        {
            super.invalidate();
        }
        invalidateToggle = !invalidateToggle;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty)
    {
        // Returning null stops the walk up the parent chain.
        return null;
    }

}
