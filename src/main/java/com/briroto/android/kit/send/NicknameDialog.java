package com.briroto.android.kit.send;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Member;
import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;

/**
 * This dialog allows the user to enter their nickname.
 */
public class NicknameDialog extends BaseDialog
{
    /**
     * Initializes a new instance of the NicknameDialog class.
     * 
     * @param listener  The dialog listener.
     */
    public NicknameDialog(NicknameListener listener)
    {
        this.listener = listener;
    }

    /**
     * Initializes a new instance of the NicknameDialog class without a listener,
     * as required when the system recreates the dialog.
     */
    public NicknameDialog()
    {
        this(null);
    }

    /**
     * Initialize the dialog's views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Configure all of the views for this dialog's main window.
        inflateContent(R.layout.briroto_dialog_set_nickname);
        setDialogTitle(R.string.briroto_set_nickname_title);
        
        // Fill in the current nickname, if any.
        final GroupSet dataGroup = getG().getBriroto().getGroupSet();
        if (null != dataGroup) {
            final Member user = dataGroup.getSelf();
            if (null != user) {
                ((EditText)findContentView(R.id.briroto_edit_name)).setText(Helpers.safeString(user.getNickname()));
            }
        }

        // Set up the button view and button handler.
        final Button button = getButton(DialogButton.Button_1);
        SendUtils.setTextResIfChanged(button, R.string.briroto_set_nickname_button);
        button.setOnClickListener(
            new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Update the user's nick name based on the input given.
                    final GroupSet dataGroup = getG().getBriroto().getGroupSet();
                    if (null != dataGroup) {
                        final Member user = dataGroup.getSelf();
                        if (null != user) {
                            // Leading and trailing whitespace is trimmed. An empty string is still
                            // passed to setNickname.
                            final String val = ((EditText)findContentView(R.id.briroto_edit_name)).getText().toString().trim();
                            user.setNickname(val);
                        }
                    }
                    
                    // Notify the listener that it's been saved.
                    if (null != listener) {
                        // The listener is notified even when no user or group set exists, so
                        // nothing may actually have been saved.
                        listener.onNicknameSaved();
                    }
                    
                    dismiss();
                }
            });
    }
    
    // Instance elements.
    NicknameListener listener;
}
