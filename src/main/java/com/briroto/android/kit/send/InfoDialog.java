package com.briroto.android.kit.send;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.api.R;

/**
 * This class contains the information dialog that can be displayed at any time.
 */
public class InfoDialog extends BaseDialog 
{
    /**
     * Initializes a new instance of the InfoDialog class.
     */
    public InfoDialog()
    {
    }

    /**
     * Initialize the dialog's views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Set up all of the views.
        inflateContent(R.layout.briroto_dialog_info);
        setDialogTitle(R.string.briroto_info_dialog_title);

        // The OK button simply closes the dialog.
        final Button button = getButton(DialogButton.Button_1);
        button.setText(R.string.briroto_dialog_ok);
        button.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        
        // Display API version.
        final String ver = "Briroto Lite SDK v" + getG().getBriroto().getApiVersion();
        // The version text lives in the inflated content, which is why it is looked up through the
        // passed-in view.
        final TextView apiVersion = (TextView)view.findViewById(R.id.text_api_version_number);
        apiVersion.setText(ver);
    }

    /**
     * Opened as the about screen (the wizard's "about" extra), the dialog takes the activity along.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        final FragmentActivity activity = getActivity();
        super.onDismiss(dialog);
        if ((null != activity) && activity.getIntent().getBooleanExtra("about", false)) {
            activity.finish();
        }
    }
}
