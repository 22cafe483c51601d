/*
 * Check box whose two shorter constructors chain to the three-argument one. They pass null
 * attributes and then the theme's check box style attribute as the default style, so a box built
 * in code gets the same look as an inflated one.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.briroto.android.api.R;

/**
 * Check box that takes its default look from the brirotoCheckBoxStyle theme attribute.
 */
public class CheckBox extends android.widget.CheckBox
{
	public CheckBox(Context context) 
	{
		this(context, null);
	}
	
	public CheckBox(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, R.attr.brirotoCheckBoxStyle);
	}
	
	public CheckBox(Context context, AttributeSet attributeSet, int style)
	{
		super(context, attributeSet, style);
		
        TypedArray typedArray = context.obtainStyledAttributes(
    		attributeSet, 
    		R.styleable.BrirotoCheckBox, 
    		style,
    		0
    		);
        
        typedArray.recycle();
	}
}
