package com.briroto.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.briroto.android.api.R;

/**
 * Toggle button with gesture handling: a horizontal drag sets the state and a tap toggles it. Left
 * and right padding swap with the checked state.
 */
public class ToggleButton extends android.widget.ToggleButton {
    
    GestureDetector gestureDetector;

    /**
     * Creates a new ToggleButton instance in the current context.
     * 
     * @param context the current context
     */
    public ToggleButton(Context context) {
        this(context, null);
    }

    /**
     * Creates a new ToggleButton instance from an XML context with default
     * style.
     * 
     * @param context the current context
     * @param attrs the attribute set to build this style from
     */
    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.brirotoToggleButtonStyle);
    }

    /**
     * Creates a new ToggleButton instance from an XML context with the XML
     * style specified.
     * 
     * @param context the current context
     * @param attrs the attribute set to build this style from
     * @param defStyle the resource id of the style
     */
    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Get our density and remember it for converting to pixels.
        density = context.getResources().getDisplayMetrics().density;

        // Process out styling attributes.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BrirotoToggleButton, defStyle, 0);
        // The typed array is recycled right away because no styled attributes are read from it
        // yet.
        a.recycle();

        // Initialize padding for ON/OFF labels
        applyPadding(isChecked());
    }

    /* (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Create a proxy gesture listener for the touch event stream once when the view is
        // attached to the window. It is released again when the view is detached.
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(getContext(), new ToggleGestureListener(this));
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != gestureDetector && null != v && null != event) {
                        // Cancel events are not passed to the detector. Exceptions it throws are
                        // swallowed, and every event is reported as consumed, which replaces the
                        // default click handling.
                        if (MotionEvent.ACTION_CANCEL != MotionEventCompat.getActionMasked(event)) {
                            try {
                                gestureDetector.onTouchEvent(event);
                            } catch (Exception e) {}
                        }
                    }
                    return true;
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        if (null != gestureDetector) {
            setOnTouchListener(null);
            gestureDetector = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * <p>Changes the checked state of this button.</p>
     *
     * @param checked true to check the button, false to uncheck it
     */
    @Override
    public void setChecked(boolean checked) {
        // Padding is applied before the state change so the label is already offset when the
        // superclass refreshes.
        applyPadding(checked);
        super.setChecked(checked);
    }

    /**
     * Apply any needed padding based on checked state.
     *
     * @param checked true to check the button, false to uncheck it
     */
    private void applyPadding(boolean checked) {
        // The wider padding is on the side away from the label: a checked button gets 10 dp on the
        // left and 36 dp on the right.
        int paddingSmall = dpToPx(10);
        int paddingLarge = dpToPx(36);

        if (checked) {
            setPadding(paddingSmall, 0, paddingLarge, 0);
        } else {
            setPadding(paddingLarge, 0, paddingSmall, 0);
        }
    }

    /**
     * Convert density independent pixels to pixels for the physical display we're on.
     * 
     * @param dip the dp value to convert
     * @return the pixel value for the given dp value, at least 1
     */
    public int dpToPx(float dip) {
        // Rounds to the nearest pixel and never returns less than 1. For 10 dp at density 1.5 the
        // result is 15.
        int value = (int)(dip * density + 0.5f);
        return (value > 0) ? value : 1;
    }

    // State
    private float density = 1.0f;
}
