package com.briroto.android.controls;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.api.R;

import java.util.Date;

/**
 * {@link TimePickerFragment} provides a bundled dialog for picking a duration or an expire time
 * with a {@link GTimerView}.
 */
public class TimePickerFragment extends DialogFragment {

    // *********************************************************************************************
    //
    // Public API
    //
    // *********************************************************************************************

    /**
     * Create a new instance of the component.
     */
    public TimePickerFragment() {
        super();

        // Turn off the title here so we don't have to fidget with the theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Briroto_Dialog);

        // The instance is retained across configuration changes, so the listeners and the stored
        // mode values survive recreation.
        setRetainInstance(true);
    }

    /**
     * Sets the action when the OK button is pushed.
     * 
     * @param confirmListener the target handler for selection processing
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        updateConfirmVisibility();
    }

    /**
     * Sets the dismiss listener to callback when the fragment goes away unconfirmed.
     * @param listener the listener to callback on dismissal
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
    
    /**
     * Sets the function to call when duration values change.
     * 
     * @param listener the changed listener to store
     */
    public void setOnDurationChangedListener(OnDurationChangedListener listener) {
        this.durationListener = listener;
    }

    /**
     * Sets the function to call when the expire time changes.
     * 
     * @param listener the changed listener to store
     */
    public void setOnExpireTimeChangedListener(OnExpireTimeChangedListener listener) {
        this.expireTimeListener = listener;
    }

    /**
     * Sets the function to call upon completion of a user action on the timer view.
     * 
     * @param listener the selected listener to store
     */
    public void setOnUserActionCompleteListener(OnUserActionCompleteListener listener) {
        this.userActionListener = listener;
    }

    /**
     * Sets the time provider for current time lookup results.
     * 
     * @param provider the time provider to store
     */
    public void setTimeProvider(TimeProvider provider) {
        this.timeProvider = provider;

        // Pass the provider on to the timer view if it exists.
        if (null != timerView) {
            timerView.setTimeProvider(provider);
        }
    }

    /**
     * Sets the duration mode and leaves modify mode.
     * 
     * @param duration the new duration value
     */
    public void setDurationMode(int duration) {
        // The mode is stored even without a view so onCreateView can apply it later. The two modes
        // exclude each other, and -1 marks the unused one.
        if (null != timerView) {
            timerView.setDurationMode(duration);
            durationMode = duration;
        } else {
            durationMode = duration;
        }
        modifyMode = -1;
    }

    /**
     * Sets a fixed expiry and shifts to the mode where we modify date.
     *
     * @param expireTime the new expire time in ms since epoch
     */
    public void setModifyMode(long expireTime) {
        // Mirrors setDurationMode: the expire time is kept for a later view and duration mode is
        // cleared.
        if (null != timerView) {
            timerView.setModifyMode(expireTime);
            modifyMode = expireTime;
        } else {
            modifyMode = expireTime;
        }
        durationMode = -1;
    }

    /**
     * Configure the dialog to dismiss when the user hits the confirm button. Default false.
     */
    public void setDismissOnConfirm(boolean dismiss) {
        this.dismissOnConfirm = dismiss;
        updateConfirmVisibility();
    }

    /**
     * Configure the dialog to dismiss when the user completes an action on the timer view.
     * Default false.
     */
    public void setDismissOnAction(boolean dismiss) {
        this.dismissOnAction = dismiss;
    }

    /**
     * Retrieves the current duration.
     *
     * @return the current duration value
     */
    public int getDuration() {
        return this.duration;
    }

    /**
     * Retrieves the current expiry.
     *
     * @return the current expiry value
     */
    public long getExpireTime() {
        return this.expireTime;
    }

    // State
    boolean dismissOnConfirm, dismissOnAction;
    ConfirmListener confirmListener;
    private DismissListener dismissListener;
    OnDurationChangedListener durationListener;
    OnExpireTimeChangedListener expireTimeListener;
    OnUserActionCompleteListener userActionListener;
    private TimeProvider timeProvider;

    // *********************************************************************************************
    //
    // Fragment API Implementation
    //
    // *********************************************************************************************

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate our view without attaching it to a parent.
        View v = inflater.inflate(R.layout.briroto_time_picker_fragment, null);

        // Lookup our internal view handles.
        expiresText = (TextView)v.findViewById(R.id.briroto_text_expires);
        timerView = (GTimerView)v.findViewById(R.id.briroto_timer);
        confirmButton = (Button)v.findViewById(R.id.briroto_button_confirm);
        updateConfirmVisibility();

        // Sanity check.
        if (null == timerView) {
            throw new IllegalStateException(
                    "GTimePickerFragment requires that briroto_time_picker_fragment "
                            + "layout contains briroto_timer.");
        }

        // Hook up our listeners.
        timerView.setOnDurationChangedListener(new OnDurationChangedListener() {
            @Override
            public void onDurationChanged(GTimerView view, int duration) {
                // Keep the duration mode current once it is in use.
                if (durationMode >= 0) {
                    durationMode = duration;
                }
                TimePickerFragment.this.duration = duration;

                // Callback to the top state with the new value.
                if (null != durationListener) {
                    durationListener.onDurationChanged(view, duration);
                }
            }
        });

        timerView.setOnExpireTimeChangedListener(new OnExpireTimeChangedListener() {
            @Override
            public void onExpireTimeChanged(GTimerView view, long expireTime) {
                // Keep the modify mode current once it is in use.
                if (modifyMode >= 0) {
                    modifyMode = expireTime;
                }
                TimePickerFragment.this.expireTime = expireTime;

                // Refresh our expiry display.
                updateExpiresText();

                // Callback to the top state with the new value.
                if (null != expireTimeListener) {
                    expireTimeListener.onExpireTimeChanged(view, expireTime);
                }
            }
        });

        timerView.setOnUserActionCompleteListener(new OnUserActionCompleteListener() {
            @Override
            public void onUserActionComplete(GTimerView view) {
                // Notify any user action completion listener.
                if (null != userActionListener) {
                    userActionListener.onUserActionComplete(view);
                }

                // Handle dismissing the dialog if so configured.
                if (dismissOnAction) {
                    dismiss();
                }
            }

        });

        // Set any initial time provider.
        if (null != timeProvider) {
            timerView.setTimeProvider(timeProvider);
        }

        // Apply any mode that was set before the view existed.
        if (-1 != durationMode) {
            setDurationMode(durationMode);
        } else if (-1 != modifyMode) {
            setModifyMode(modifyMode);
        }

        // Cache our baseline duration and expire time.
        this.duration = timerView.getDuration();
        this.expireTime = timerView.getExpireTime();

        // Initialize our expires text.
        updateExpiresText();

        // Set up our ok button (if we have one).
        if (null != confirmButton) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Store the user reported a confirmation.
                    confirmed = true;

                    // Notify any confirmation listeners.
                    if (null != confirmListener) {
                        confirmListener.onConfirmed(TimePickerFragment.this);
                    }

                    // Dismiss the dialog if so configured.
                    if (dismissOnConfirm) {
                        dismiss();
                    }
                }
            });
        }

        // Give back the view.
        return v;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // With a retained instance the dialog's dismiss message is cleared before the view is torn
        // down, so the dismissal isn't sent after the view is destroyed.
        if (null != getDialog() && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        timerView = null;
        expiresText = null;
        confirmButton = null;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // If the user didn't manually confirm this dialog, we should trigger the dismiss listener.
        if (!confirmed && null != dismissListener) {
            dismissListener.onDismissed(this);
        }

        // Clear any handles we picked up that we don't need anymore.
        confirmListener = null;
        dismissListener = null;
        durationListener = null;
        expireTimeListener = null;
        userActionListener = null;
        timeProvider = null;
    }

    // *********************************************************************************************
    //
    // Internal State
    //
    // *********************************************************************************************

    // State to store our values until we attach.
    int durationMode = -1, duration = -1;
    long modifyMode = -1, expireTime = -1;

    // Whether the user pressed the confirm button.
    boolean confirmed;

    // State to manage our expires text.
    private TextView expiresText;

    // State to manage our timer view.
    private GTimerView timerView;

    // State tracking our controls.
    private Button confirmButton;

    /**
     * Formats the expire time into the expires text item to show the user when the invite would
     * expire.
     */
    void updateExpiresText() {
        // Only update if we have the text view.
        if (null != expiresText) {
            if (expireTime > 0) {
                // Split our string at the placeholder, insert the bold time and then rebuild it.
                String expireText = getResources().getString(R.string.briroto_time_picker_expires_at);
                // The resource string must contain the placeholder {0}. The 3 skips its three
                // characters. Without the placeholder the raw string is shown.
                int splitIndex = expireText.indexOf("{0}");
                if (splitIndex >= 0) {
                    expiresText.setText(
                            new HtmlBuilder().appendText(expireText.substring(0, splitIndex))
                                    .openBoldTag()
                                    .appendText(" "
                                            + DateFormat.getTimeFormat(getActivity())
                                                    .format(new Date(expireTime))
                                                    .toLowerCase()).closeBoldTag()
                                    .appendText(expireText.substring(splitIndex + 3)).toSpanned(),
                            TextView.BufferType.SPANNABLE);
                } else {
                    expiresText.setText(expireText);
                }
            } else {
                expiresText.setText(R.string.briroto_time_picker_no_expire_time);
            }
        }
    }

    /**
     * Update the confirm button visibility to match listener/dismiss settings.
     */
    private void updateConfirmVisibility() {
        // The button stays hidden when pressing it would do nothing, meaning no listener is set
        // and it is not set to dismiss.
        if (null != confirmButton) {
            confirmButton.setVisibility((dismissOnConfirm || null != confirmListener) ? View.VISIBLE : View.GONE);
        }
    }
}
