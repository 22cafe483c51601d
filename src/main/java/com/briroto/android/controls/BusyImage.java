/*
 * An ImageView that can show a spinning busy indicator. setBusy puts up the busy drawable and
 * starts an endless rotation. Any later image change, hiding, or detaching from the window goes
 * through clearAnimation, which stops the spin and clears the busy flag. The animating flag keeps
 * rotations from stacking, and the busy flag records that the busy image is showing.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.briroto.android.api.R;

public class BusyImage extends ImageView
{
    /**
     * True only from the moment startSpinning starts a rotation until clearAnimation stops it, so
     * repeated startSpinning calls start one animation at most.
     */
    private boolean animating;
	private boolean busy;
	
	public BusyImage(Context context)
	{
		this(
			context,
			null
			);
	}

    public BusyImage(Context context, AttributeSet attrs)
    {
		this(
			context,
			attrs,
			R.attr.brirotoBusyImageStyle
			);
    }
    
    public BusyImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(
    		context,
    		attrs,
    		defStyle
    		);
        
        TypedArray typedArray = context.obtainStyledAttributes(
			attrs, 
			R.styleable.BrirotoBusyImage, 
			defStyle,
			0
			);
        
        typedArray.recycle();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
    	clearAnimation();
    	super.onDetachedFromWindow();
    }
    
    @Override
    public void setVisibility(int visibility)
    {
    	// Only hiding stops the spin. Making the view visible again does not restart it, so
    	// callers must call setBusy or startSpinning again.
    	if (android.view.View.VISIBLE != visibility)
    	{
    		clearAnimation();
    	}
    	super.setVisibility(visibility);
    }
    
    @Override
    public void setImageBitmap(Bitmap bm)
    {
    	clearAnimation();
    	super.setImageBitmap(bm);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable)
    {
    	clearAnimation();
    	super.setImageDrawable(drawable);
    }
    
    @Override
    public void setImageResource(int resId)
    {
    	clearAnimation();
    	super.setImageResource(resId);
    }
    
    @Override
    public void setImageURI(Uri uri)
    {
    	clearAnimation();
    	super.setImageURI(uri);
    }
    
    public void startSpinning()
    {
    	if (false == animating)
    	{
    	    // Turns 36000 degrees (100 turns) about the view's centre in 110000 ms. With the
    	    // linear interpolator, one turn takes 1.1 s at constant speed, and the infinite repeat
    	    // never ends it.
    	    RotateAnimation rotate = new RotateAnimation(
    	    	0f, 
    	    	360f * 100f, 
    	    	Animation.RELATIVE_TO_SELF, 
    	    	0.5f, 
    	    	Animation.RELATIVE_TO_SELF, 
    	    	0.5f
    	    	);
    	    rotate.setRepeatCount(Animation.INFINITE);
    	    rotate.setInterpolator(new LinearInterpolator());
    	    rotate.setDuration(110000);
    	    startAnimation(rotate);
            
    	    animating = true;
    	}
    }
    
    @Override
    public void clearAnimation()
    {
    	// The base class is only called for a spin this class started. busy is reset either way,
    	// so every image setter also ends the busy state.
    	if (true == animating)
    	{
    		super.clearAnimation();
        	
    		animating = false;
    	}
    	
    	busy = false;
    }
    
    public void setBusy()
    {
    	if (false == busy)
    	{
            // setImageResource runs clearAnimation first, which resets busy, so busy must be set
            // only after this call and startSpinning.
            setImageResource(R.drawable.briroto_x_icon_busy);
    		startSpinning();
    		
    		busy = true;
    	}
    }
    
    public boolean isBusy()
    {
    	return busy;
    }
}
