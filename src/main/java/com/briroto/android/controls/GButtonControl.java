/*
 * A LinearLayout that inflates an image button layout into itself and exposes that inner button.
 * Click listeners are routed to the inner button, and setButtonState swaps its background between
 * a plain and an animated drawable. Each constructor calls initView after the base constructor, so
 * the inner button exists once construction finishes.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.briroto.android.api.R;

public class GButtonControl
    extends LinearLayout
{
    private static final String TAG = "GButtonControl";
    
    /**
     * Its null initializer runs after the base constructor. Any setOnClickListener call made
     * during that constructor sees null and is parked in pendingClickListener.
     */
    protected ImageButton innerButton = null;

    // Set while the base constructor runs, before the inner button exists; no initializer,
    // so the value survives field initialization.
    private View.OnClickListener pendingClickListener;

    public
    GButtonControl(Context context) {
        super(context);
        initView(this, context);
    }

    public
    GButtonControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(this, context);
    }

    public
    GButtonControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(this, context);
    }
    
    /**
     * Overrides run from the constructor, before any subclass field initializers.
     */
    protected void
    initView(ViewGroup parent, Context context)
    {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.briroto_button, parent, true);
        
        innerButton = (ImageButton)findViewById(R.id.inner_briroto_button);

        if (pendingClickListener != null) {
            innerButton.setOnClickListener(pendingClickListener);
            pendingClickListener = null;
        }
    }
    
    @Override
    public void
    setOnClickListener(View.OnClickListener listener)
    {
        // A listener set before initView is kept until initView hands it to the inner button.
        if (innerButton == null) {
            pendingClickListener = listener;
            return;
        }
        innerButton.setOnClickListener(listener);
    }
    
    public void
    setButtonState(DisplayMode displayMode)
    {
        switch (displayMode)
        {
            case NORMAL:
            {
                // Replacing the background also drops any animation started by ACTIVE.
                innerButton.setBackgroundResource(R.drawable.briroto_button_normal);
                break;
            }
                
            case ACTIVE:
            {
                innerButton.setBackgroundResource(R.drawable.briroto_button_broadcasting_anim);
                // The animation does not run until start is called, and the cast relies on this
                // resource being an animation drawable.
                AnimationDrawable animation = (AnimationDrawable)innerButton.getBackground();
                animation.start();
                break;
            }
            
            default:
            {
                assert(false);
                break;
            }
        }
    }
}
