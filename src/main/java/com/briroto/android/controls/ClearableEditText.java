/*
 * A frame that stacks a styled EditText under a search icon at the top left and a clear button at
 * the top right, where tapping the button empties the text. The XML attributes and style go to the
 * inner field, not to the frame. The text, listener and read-only methods forward to that field,
 * so callers work with it through the frame.
 */
package com.briroto.android.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.api.R;

public class ClearableEditText extends FrameLayout
{
    EditText editText;
    private ImageButton clearButton;
    private ImageView searchIcon;
    
	public ClearableEditText(Context context) 
	{
		this(context, null);
	}
	
	public ClearableEditText(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, R.attr.brirotoClearableEditTextStyle);
	}
	
	public ClearableEditText(Context context, AttributeSet attributeSet, int style)
	{
		// The frame itself is built without the style, and its background and padding are cleared,
		// so the look comes from the inner field alone.
		super(context, attributeSet);
		
		setBackgroundResource(0);
		setPadding(0,0,0,0);
		
        TypedArray typedArray = context.obtainStyledAttributes(
    		attributeSet, 
    		R.styleable.BrirotoClearableEditText, 
    		style,
    		0
    		);
        typedArray.recycle();
		
		Drawable clearButtonDrawable = getResources().getDrawable(R.drawable.briroto_edit_clear);
		Drawable searchImageDrawable = getResources().getDrawable(R.drawable.briroto_edit_search);
		
		searchIcon = new ImageView(context);
		searchIcon.setImageDrawable(searchImageDrawable);

		clearButton = new ImageButton(context);
		clearButton.setImageDrawable(clearButtonDrawable);
				
		editText = new EditText(context, attributeSet, style);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setId(R.id.briroto_cet_edit);
		// Left and right padding equal the icons' intrinsic widths, so typed text starts after the
		// search icon and stops before the clear button. Top and bottom padding stay as styled.
		editText.setPadding(
			searchImageDrawable.getIntrinsicWidth(), 
			editText.getPaddingTop(), 
			clearButtonDrawable.getIntrinsicWidth(), 
			editText.getPaddingBottom()
			);
		
		FrameLayout.LayoutParams editTextLayoutParams = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, 
			LayoutParams.MATCH_PARENT
			);
		// Children added later draw on top, so adding the field first keeps both icons visible
		// over it.
		addView(editText, editTextLayoutParams);
		
		FrameLayout.LayoutParams searchIconLayoutParams = new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, 
		    LayoutParams.WRAP_CONTENT
		    );
		searchIconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		addView(searchIcon, searchIconLayoutParams);

		FrameLayout.LayoutParams clearButtonLayoutParams = new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, 
		    LayoutParams.WRAP_CONTENT
		    );
		clearButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		addView(clearButton, clearButtonLayoutParams);
		
		clearButton.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// Empties the text even when setReadOnly has disabled the field, as long as
					// the clear button is enabled.
					editText.setText("");
				}
			}
			);
	}
	
	public EditText getEditText()
	{
		return editText;
	}
	
	public void setReadOnly(boolean readOnly, boolean activateClearButton)
	{
		// The two flags are independent: setReadOnly(true, true) blocks typing but still lets the
		// clear button empty the field.
		editText.setEnabled(!readOnly);
		clearButton.setEnabled(activateClearButton);
		clearButton.setClickable(activateClearButton);
	}
	
	public void setText(CharSequence charSequence, TextView.BufferType bufferType)
	{
		editText.setText(charSequence, bufferType);
	}
	
	public void setText(CharSequence charSequence)
	{
		editText.setText(charSequence);
	}
	
	public Editable getText()
	{
		return editText.getText();
	}
	
	public void addTextChangedListener(TextWatcher textWatcher)
	{
		editText.addTextChangedListener(textWatcher);
	}
	
	public void removeTextChangedListener(TextWatcher textWatcher)
	{
		editText.removeTextChangedListener(textWatcher);
	}
	
	public void setOnKeyListener(OnKeyListener onKeyListener)
	{
		editText.setOnKeyListener(onKeyListener);
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener)
	{
		editText.setOnEditorActionListener(onEditorActionListener);
	}
	
	/**
	 * Overrides the frame's own focus listener hook, so only focus changes of the inner field are
	 * reported.
	 */
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener)
	{
		editText.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	@Override
	public String toString()
	{
		return editText.toString();
	}
}
