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
 * This dialog is displayed if the user tries to send but no location provider
 * is enabled.
 */
public class LocationRequiredDialog extends BaseDialog
{
    /**
     * Checks the most recently detected provider state of the device to see if it should display a "location required" prompt.  If
     * so, it will display the dialog and return true.  Otherwise, it will return false.
     *
     * @param context   The application context. 
     * 
     * @return  True if the prompt was displayed.
     */
    public static boolean showLocationRequired(Context context)
    {
        // If settings intents can't be handled, then don't bother prompting.  Simply return false (which results in sending).
        if (!SendController.getInstance(null).canHandleIntent(SendUtils.createLocationSettingsIntent())) {
            // When no settings screen can be launched, this returns false and sending proceeds.
            return false;
        }
        
        // Get the most recent (cached) provider state.
        try {
            final ProviderState cachedState = SendUtils.getProviderState(context);
            // The prompt appears only when both GPS and network providers exist and both are
            // disabled. If either one is unavailable or enabled, no prompt is shown.
            if ((!cachedState.gpsAvailable) || (cachedState.gpsEnabled) || (!cachedState.networkAvailable) || (cachedState.networkEnabled)) {
                return false;
            }

            // Neither GPS nor network location is enabled.
            SendController.getInstance(null).pushDialog(new LocationRequiredDialog());
            return true;
        } catch(Exception ex) {
            // Errors are logged and treated as "no prompt".
            DiagLog.logThrowable(ex, false);
        }
    
        // Nothing more to do here.
        return false;
    }

    /**
     * Initializes a new instance of the LocationRequiredDialog class.
     */
    public LocationRequiredDialog()
    {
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
        setDialogTitle(R.string.briroto_location_required_title); 
        SendUtils.setTextResIfChanged((TextView)findContentView(R.id.briroto_text), R.string.briroto_location_required_prompt);

        // The button opens the location settings.
        final Button button = getButton(DialogButton.Button_1);
        button.setText(R.string.briroto_location_required_button);
        button.setOnClickListener(
            new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The settings activity is started from the view's context. There is no
                    // listener callback on this path.
                    getView().getContext().startActivity(SendUtils.createLocationSettingsIntent());
                    dismiss();
                }
            });
    }
}
