package com.briroto.android.kit.send;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.net.DiagLog;
import com.briroto.android.api.R;

/**
 * This dialog is displayed if the user tries to send while GPS
 * is available but not enabled.
 */
public class GpsPreferredDialog extends BaseDialog
{
    /**
     * Checks the most recently detected provider state of the device to see if it should display a "GPS preferred" prompt.  If
     * so, it will display the dialog with the provided listener and return true.  Otherwise, it will return false.
     *
     * @param context   The application context. 
     * @param listener  The listener.
     * 
     * @return  True if the prompt was displayed.
     */
    public static boolean showGpsPrompt(Context context, GpsPreferredListener listener)
    {
        // If settings intents can't be handled, then don't bother prompting.  Simply return false (which results in sending).
        if (!SendController.getInstance(null).canHandleIntent(SendUtils.createLocationSettingsIntent())) {
            // Returning false lets the caller go ahead and send without a prompt.
            return false;
        }
        
        // Get the most recent (cached) provider state.
        try {
            final ProviderState cachedState = SendUtils.getProviderState(context);
            // The prompt is shown only when GPS hardware is available but turned off.
            if ((!cachedState.gpsAvailable) || (cachedState.gpsEnabled)) {
                return false;
            }
            
            // GPS isn't enabled, but is preferred.
            SendController.getInstance(null).pushDialog(new GpsPreferredDialog(listener));
            return true;
        } catch(Exception ex) {
            // Any failure reading the provider state is logged and treated as "no prompt", so
            // sending continues.
            DiagLog.logThrowable(ex, false);
        }

        // Nothing more to do here.
        return false;
    }
    
    /**
     * Initializes a new instance of the GpsPreferredDialog class.
     * 
     * @param listener  The GpsPreferredListener to notify of button taps.
     */
    public GpsPreferredDialog(GpsPreferredListener listener)
    {
        // Initialize the instance element.
        this.listener = listener;
    }

    /**
     * Initializes a new instance of the GpsPreferredDialog class without a listener,
     * as required when the system recreates the dialog.
     */
    public GpsPreferredDialog()
    {
        this(null);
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
        setDialogTitle(R.string.briroto_gps_preferred_title);
        SendUtils.setTextResIfChanged((TextView)findContentView(R.id.briroto_text), R.string.briroto_gps_preferred_prompt);                  

        // Create button handlers that can communicate back out the given listener.
        final Button button1 = getButton(DialogButton.Button_1);
        // This button opens the location settings. Unlike the send button, it does not notify the
        // listener.
        button1.setText(R.string.briroto_gps_preferred_button_settings);
        button1.setOnClickListener(
            new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getView().getContext().startActivity(SendUtils.createLocationSettingsIntent());
                    // Dismissing runs clearListeners(false), which nulls the listener after this
                    // click.
                    dismiss();
                }
            });
        
        final Button button2 = getButton(DialogButton.Button_2);
        button2.setText(R.string.briroto_gps_preferred_button_send);
        button2.setOnClickListener(
            new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissed before the listener runs, so a dialog that it shows next does not
                    // remove this one before its dismissal is handled.
                    dismiss();
                    // The listener may already be null if the dialog was dismissed first.
                    if (null != listener) {
                        listener.onSend();
                    }
                }
            });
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
        
        // On a configuration change the retained instance keeps its listener, so the new view can
        // still report taps.
        if (!configChange) {
            listener = null;
        }
    }
    
    // Private elements.
    GpsPreferredListener listener;
}
