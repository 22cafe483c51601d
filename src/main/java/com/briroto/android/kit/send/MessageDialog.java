package com.briroto.android.kit.send;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;

/**
 * This class allows for a simple text and button-only modal dialog to be displayed.
 */
public class MessageDialog extends BaseDialog 
{
    /**
     * Initializes a new instance of the MessageDialog class.
     * 
     * @param title        The message's title.  May be null.
     * @param text         The message's text.  May be null.
     * @param buttonLabel  The button label.
     * @param monospace    If true the message is displayed using a monospaced font.
     * @param listener     The message listener.
     */
    public MessageDialog(String title, String text, String buttonLabel, boolean monospace, MessageDialogListener listener)
    {
        this.title = title;
        this.message = text;
        this.buttonLabel = buttonLabel;
        this.monospace = monospace;
        this.listener = listener;
    }

    /**
     * Initializes a new instance of the MessageDialog class without a message or listener,
     * as required when the system recreates the dialog.
     */
    public MessageDialog()
    {
        this(null, null, null, false, null);
    }

    /**
     * Initialize the dialog's views.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        
        // Set up all of the views.
        inflateContent(R.layout.briroto_dialog_msgbox);
        setDialogTitleText(title);
        // A null message is passed straight to setTextIfChanged.
        SendUtils.setTextIfChanged((TextView)findContentView(R.id.briroto_text), message);
        if (monospace) {
            ((TextView)findContentView(R.id.briroto_text)).setTypeface(Typeface.MONOSPACE);
        }
        
        // If a button is supplied, display it and set up its handler.
        if (!Helpers.isEmpty(buttonLabel)) {
            // With an empty or null label, no button is shown at all, since getButton is what
            // reveals it.
            SendUtils.setTextIfChanged(getButton(DialogButton.Button_1), buttonLabel);
            if (null != listener) {
                final Button button = getButton(DialogButton.Button_1);
                button.setOnClickListener( 
                    new OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            // This is checked again at click time because a dismissal clears the
                            // listener.
                            if (null != listener) {
                                // The dialog does not dismiss itself on confirm, so closing it is
                                // up to the listener.
                                listener.onConfirm();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Clears the listeners on this dialog.
     * 
     * @param configChange  If true then this call is a result of a configuration change. 
     */
    @Override
    protected void clearListeners(boolean configChange)
    {
        super.clearListeners(configChange);
        
        // Remove any retained listeners.
        if (!configChange) {
            listener = null;
        }
    }
    
    // Instance elements.
    private String title;
    private String message;
    private String buttonLabel;
    private boolean monospace;
    MessageDialogListener listener; // This will get cleared when the dialog is dismissed.
}
