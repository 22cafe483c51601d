/*
 * A styled button whose text shadow colour follows the enabled state. A colour state list from the
 * style supplies the shadow colour, chosen again at construction and on every setEnabled. The
 * shadow radius and offsets are remembered from the style or from the latest setShadowLayer call.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briroto.android.api.R;

public class Button extends android.widget.Button
{
	private ColorStateList endColor;
	/**
	 * Fallbacks when the style gives no shadow radius or offset. Field initializers run before the
	 * constructor body reads the attributes.
	 */
	private float shadowRadius = 1;
	private float shadowDx = 0;
	private float shadowDy = 1;
	
	public Button(Context context) 
	{
		this(context, null);
	}
	
	public Button(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, R.attr.brirotoButtonStyle);
	}
	
	public Button(Context context, AttributeSet attributeSet, int style)
	{
		super(context, attributeSet, style);
		
        TypedArray typedArray = context.obtainStyledAttributes(
        	attributeSet, 
        	R.styleable.BrirotoButton, 
        	style,
        	0
        	);
        
        endColor = typedArray.getColorStateList(R.styleable.BrirotoButton_android_endColor);
        shadowRadius = typedArray.getFloat(R.styleable.BrirotoButton_android_shadowRadius, shadowRadius);
        shadowDx = typedArray.getFloat(R.styleable.BrirotoButton_android_shadowDx, shadowDx);
        shadowDy = typedArray.getFloat(R.styleable.BrirotoButton_android_shadowDy, shadowDy);
        
        typedArray.recycle();
        
        updateShadow();
}
	
	private void updateShadow()
	{
		if (null != endColor)
		{
			// A disabled button maps to an empty state set. When no entry matches, the colour is
			// 0, which is fully transparent. Without an end colour the shadow is left untouched.
			int[] state = (true == isEnabled()) ? new int[] { android.R.attr.state_enabled } : new int[0];
			int endColorValue = endColor.getColorForState(state, 0);
			
			setShadowLayer(shadowRadius, shadowDx, shadowDy, endColorValue);
		}
	}
	
	@Override 
	public void setShadowLayer(float radius, float dx, float dy, int color) 
	{
	    // Recording the values lets updateShadow re-apply the caller's geometry with only the
	    // colour changed.
	    shadowRadius = radius;
	    shadowDx = dx;
	    shadowDy = dy;
	    
	    super.setShadowLayer(radius, dx, dy, color);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		updateShadow();
	}
}
