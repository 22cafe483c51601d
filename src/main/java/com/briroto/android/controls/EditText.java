/*
 * An EditText styled from the theme's edit text attribute. It moves the cursor past the last
 * character whenever text is set through the two-argument setText. It also keeps the keyboard's
 * action key for multi-line fields that request one.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.briroto.android.api.R;

public class EditText extends android.widget.EditText
{
	public EditText(Context context) 
	{
		this(context, null);
	}
	
	public EditText(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, R.attr.brirotoEditTextStyle);
	}
	
	public EditText(Context context, AttributeSet attributeSet, int style)
	{
		super(context, attributeSet, style);
		
        TypedArray typedArray = context.obtainStyledAttributes(
    		attributeSet, 
    		R.styleable.BrirotoEditText, 
    		style,
    		0
    		);
        
        typedArray.recycle();
	}
	
	@Override
	public void setText(CharSequence charSequence, BufferType bufferType)
	{
	    super.setText(charSequence, bufferType);
	    
	    // Example: setting "abc" places the cursor at index 3, ready for appending.
	    setSelection(getText().length());
	}
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) 
    {
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        
        // Both tests must pass: an action must be requested in imeOptions and the input type must
        // be multi-line. Other fields keep their options as given.
        if (0 != (EditorInfo.IME_MASK_ACTION & editorInfo.imeOptions)
            && 0 != (EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE & editorInfo.inputType))
        {
            // clear the IME_FLAG_NO_ENTER_ACTION flag so the IME action stays available
            editorInfo.imeOptions &= ~0x40000000;
        }
        
        return inputConnection;
    }
}
