/*
 * Subclasses the ad view so that, after a run of live frames, it redraws from a bitmap snapshot
 * instead of drawing its children. dispatchDraw counts frames, restarts the count after a
 * five-second gap, captures the children into the bitmap on frame 40 and from then on only draws
 * that bitmap.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

public class MyAdView extends AdView
{
    private Bitmap cachedBitmap = null;
    private long lastDrawTime = 0;
    private int frameCount = 0;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public MyAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The bitmap is created once, sized from the first canvas, and both rects cover all of it,
        // so it is drawn unscaled.
        if (cachedBitmap == null)
        {
            cachedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.RGB_565);
            srcRect.set(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
            dstRect.set(srcRect);
        }

        // Restart counting after a pause in drawing; keep the count bounded otherwise
        if (System.currentTimeMillis() - lastDrawTime > 5000)
        {
            frameCount = 0;
        } else if (frameCount > 200)
        {
            // Once the count passes 200 it drops to 39, and the increment makes it 40, so the
            // snapshot is retaken.
            frameCount = 39;
        }

        frameCount++;

        // Draw normally for the first frames, also capture into the cached bitmap on frame 40,
        // then only draw the cached bitmap
        if (frameCount > 40)
        {
            canvas.drawBitmap(cachedBitmap, srcRect, dstRect, null);
        }
        else if (frameCount == 40)
        {
            super.dispatchDraw(new Canvas(cachedBitmap));
            super.dispatchDraw(canvas);
            // This requests another frame, which makes the count 41 and switches drawing to the
            // bitmap.
            invalidate();
        }
        else
        {
            super.dispatchDraw(canvas);
        }

        lastDrawTime = System.currentTimeMillis();
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }
}
