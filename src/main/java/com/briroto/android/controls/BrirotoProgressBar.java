/*
 * Draws a horizontal progress bar from a background bitmap and a fill bitmap, each cut into a left
 * cap, a middle strip and a right cap. setColorSet decodes the bitmap pair and computes those
 * source slices, and both constructors call it, so the slices exist before the first onDraw.
 * setProgress stores the value in currentProgress, which getProgress returns, and schedules a
 * redraw. onDraw paints the whole background across the view width, then the fill from the left
 * edge up to the progress position.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import com.briroto.android.api.R;

public class BrirotoProgressBar extends ProgressBar {

    public BrirotoProgressBar(Context context) {
        super(context);
        setColorSet(context, ColorSet.COLOR_BLUE);
    }

    public BrirotoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSet(context, ColorSet.COLOR_BLUE);
    }

    public void setFGColor(int color) {
    }

    public void setColorSet(Context context, ColorSet colorSet) {

        Resources res = context.getResources();

        // Each known color set decodes its own fill and background pair, and the slices below are
        // computed from whichever pair is then held.
        switch (colorSet) {
            case COLOR_ORANGE:
                fillBitmap = BitmapFactory.decodeResource(res, R.drawable.briroto_bar_orange_fill);
                backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.briroto_bar_orange_bg);
                break;

            case COLOR_BLUE:
                fillBitmap = BitmapFactory.decodeResource(res, R.drawable.briroto_bar_blue_fill);
                backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.briroto_bar_blue_bg);
                break;

            default:
                Log.d(TAG, "Couldn't set a color set! Did you create a new one without defining it in setColorSet()?");
                break;
        }

        fillStartRect.bottom = fillBitmap.getHeight();
        // The start cap ends one pixel before half the width and the end cap starts one pixel
        // after it, leaving a two-pixel middle; for a 20-pixel bitmap, start is 0–9, middle 9–11
        // and end 11–20.
        fillStartRect.right = (fillBitmap.getWidth() / 2) - 1;

        fillEndRect.bottom = fillBitmap.getHeight();
        fillEndRect.left = (fillBitmap.getWidth() / 2) + 1;
        fillEndRect.right = fillBitmap.getWidth();

        fillMiddleRect.bottom = fillBitmap.getHeight();
        fillMiddleRect.left = fillStartRect.right;
        fillMiddleRect.right = fillEndRect.left;

        bgStartRect.bottom = backgroundBitmap.getHeight();
        bgStartRect.right = (backgroundBitmap.getWidth() / 2) - 1;

        bgEndRect.bottom = backgroundBitmap.getHeight();
        bgEndRect.left = (backgroundBitmap.getWidth() / 2) + 1;
        bgEndRect.right = backgroundBitmap.getWidth();

        bgMiddleRect.bottom = backgroundBitmap.getHeight();
        bgMiddleRect.left = bgStartRect.right;
        bgMiddleRect.right = bgEndRect.left;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // getProgress returns currentProgress, so an unchanged value returns here without calling
        // the superclass or redrawing.
        if(progress == getProgress()) {
            return;
        }

        if(progress == 0) {
            Log.d(TAG, "Break here!");
        }

        Log.d(TAG, "setProgress(" + Integer.toString(progress) + ")");
        super.setProgress(progress);
        this.currentProgress = progress;
        postInvalidate();
    }

    @Override
    public synchronized int getProgress() {
        return this.currentProgress;
    }

    private Rect spareRect = new Rect();
    private Rect scratchRect = new Rect();
    /**
     * Source slice of the fill end cap, trimmed to the part that the progress reaches.
     */
    private Rect clipRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {

        int width = this.getWidth();

        // Draw the start of the background image.
        canvas.drawBitmap(backgroundBitmap, bgStartRect, bgStartRect, null);

        // Draw the middle of the background image.
        scratchRect.left = bgMiddleRect.left;
        scratchRect.bottom = bgMiddleRect.bottom;
        scratchRect.top = bgMiddleRect.top;
        // The middle runs from the start cap's right edge to where the end cap begins, so only
        // this strip scales with the view width.
        scratchRect.right = width - bgEndRect.width();
        canvas.drawBitmap(backgroundBitmap, bgMiddleRect, scratchRect, null);

        // Draw the end of the background image.
        scratchRect.left = width - bgEndRect.width();
        scratchRect.right = width;
        canvas.drawBitmap(backgroundBitmap, bgEndRect, scratchRect, null);


        // Draw the fill up to the progress position: start, stretched middle, then end.
        int progressX = (this.getProgress() * width) / 100;
        // progress is treated as a percent of the width; for width 200 and progress 30, progressX
        // is 60. The start cap is drawn at native size, trimmed at progressX.
        scratchRect.set(fillStartRect);

        if (scratchRect.right > progressX) {
            scratchRect.right = progressX;
        }

        int clipX = scratchRect.right;

        canvas.drawBitmap(fillBitmap, scratchRect, scratchRect, null);

        scratchRect.left = bgMiddleRect.left;
        scratchRect.bottom = bgMiddleRect.bottom;
        scratchRect.top = bgMiddleRect.top;
        scratchRect.right = width - bgEndRect.width();

        // Reached only when the start cap stopped short of progressX. Continuing the example with
        // a 9-pixel end cap, the middle runs to 191, is trimmed to 60 and clipX becomes 60, so no
        // end cap follows.
        if (clipX < progressX) {
            if (scratchRect.right > progressX) {
                scratchRect.right = progressX;
            }

            clipX = scratchRect.right;
            canvas.drawBitmap(fillBitmap, fillMiddleRect, scratchRect, null);
        }

        if(clipX < progressX) {
            clipRect.set(fillEndRect);
            // Only the leading progressX minus clipX columns of the end cap are copied, unscaled;
            // at progress 98, progressX 196 and clipX 191 give five columns.
            clipRect.right = clipRect.left + (progressX - clipX);

            scratchRect.set(fillEndRect);
            scratchRect.left = clipX;
            scratchRect.right = progressX;
            canvas.drawBitmap(fillBitmap, clipRect, scratchRect, null);
        }
    }

    // State
    protected Paint paint = null;

    protected Bitmap fillBitmap = null;
    protected Bitmap backgroundBitmap = null;

    protected int currentProgress = 0;

    /**
     * Source slices of the background bitmap; all keep top 0, and setColorSet sets their other
     * bounds.
     */
    protected Rect bgStartRect = new Rect(0, 0, 0, 0);
    protected Rect bgEndRect = new Rect(0, 0, 0, 0);
    protected Rect bgMiddleRect = new Rect(0, 0, 0, 0);

    protected Rect fillStartRect = new Rect(0, 0, 0, 0);
    protected Rect fillEndRect = new Rect(0, 0, 0, 0);
    protected Rect fillMiddleRect = new Rect(0, 0, 0, 0);

    private static final boolean debugEnabled = false;

    private static final String TAG = "BrirotoProgressBar";
}
