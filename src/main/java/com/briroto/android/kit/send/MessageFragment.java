/*
 * Shows a list of recent and predefined messages beneath an editable text box, and keeps the box
 * in step with the message stored on the ticket builder. Typing in the box calls filterMessages,
 * which rebuilds the list with case-insensitive duplicates removed and installs a fresh
 * CannedMessageAdapter; that adapter reads filterText to highlight matches. Tapping a row copies
 * its text into the box and leaves the screen through finishOnce. onResume loads the stored
 * message into the box and onPause writes the trimmed box text back. Bits 0x10 and 0x20 of
 * getG().getFlags() decide whether the box can be edited, filtered or saved.
 */
package com.briroto.android.kit.send;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.controls.ClearableEditText;
import com.briroto.android.core.GArray;
import com.briroto.android.flow.FlowLogger;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.TicketStorage;

import java.util.LinkedList;

public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Recognized text separators.
     */
    final static char[] SPACE_SEPARATORS = new char[] { ' ' };

    /**
     * Records if the user has already clicked 'back' or 'done' to prevent duplicate events.
     */
    private boolean finishRequested;

    /**
     * Last text used to filter the messages.
     */
    String filterText;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        FlowLogger.logMethod(getClass(), new Object[] { inflator, container, savedInstanceState });

        // Inflated with no parent, so the layout's root does not get layout params from the
        // container.
        return inflator.inflate(R.layout.briroto_fragment_message, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ClearableEditText cet = (ClearableEditText) view.findViewById(R.id.briroto_cet);
        // The flags are read once here. Only when neither 0x10 nor 0x20 is set does a text watcher
        // get added, so typing filters the list only in that case.
        int flags = getG().getFlags();
        if (0 != (flags & 0x10)) {
            cet.setReadOnly(true, false);
        }
        else if (0 != (flags & 0x20)) {
            cet.setReadOnly(true, true);
        }
        else {
            // Each edit re-reads the whole box text and rebuilds the list through filterMessages.
            cet.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    // getView() can be null once the fragment's view is gone, so a late text event
                    // does nothing.
                    View view = getView();
                    if (null != view) {
                        ClearableEditText cet = (ClearableEditText) view.findViewById(R.id.briroto_cet);
                        String searchText = cet.getText().toString();
                        filterMessages(searchText);
                    }
                }
            });
        }

        cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Keeps the low eight bits of the action id. Any non-zero value leaves the screen,
                // and returning false still lets the default editor handling run.
                int action_any_mask = 0xFF & actionId;
                if (0 != action_any_mask) {
                    finishOnce();
                }
                return false;
            }
        });

        cet.setOnKeyListener(new View.OnKeyListener() {
            /* (non-Javadoc)
             * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
             */
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the matching key-up from firing a second time.
                // Returning false leaves the key to normal handling.
                if (KeyEvent.ACTION_DOWN == event.getAction()) {
                    // Trap done & search keys
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        finishOnce();
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        getG().onSearchKey((ActivityBase) getActivity());
                    }
                }
                return false;
            }
        });

        ListView list = (ListView) view.findViewById(R.id.briroto_list_messages);
        list.setOnItemClickListener(this);

        // Tested with the combined mask 0x30. For example, flags 0x20 gives 0x20 & 0x30 = 0x20, so
        // no initial list is loaded and the list stays empty.
        if (0 == (flags & 0x30)) {
            // Set initial message list
            filterMessages(null);
        }
    }

    /**
     * finishRequested is never reset in this class. Enter, an editor action and a row tap can all
     * arrive, yet only the first of them presses back for this fragment instance.
     */
    final void finishOnce() {
        if (!finishRequested) {
            finishRequested = true;

            // Re-dispatch back key
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the in-progress message (if one exists)
        EditText message = ((ClearableEditText) getView().findViewById(R.id.briroto_cet)).getEditText();
        // Restores the message saved by onPause or set elsewhere on the ticket builder each time
        // the screen returns.
        SendUtils.setTextIfChanged(message, Helpers.safeString(getG().getTicketBuilder().message));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the in-progress message
        if (0 == (getG().getFlags() & 0x10)) {
            // Saving is skipped entirely when bit 0x10 is set. The text is trimmed before it is
            // stored.
            String message = ((ClearableEditText) getView().findViewById(R.id.briroto_cet)).getText().toString().trim();

            // With bit 0x20 set, only an empty message is stored. For example, flags 0x20 with
            // "abc" leaves the builder unchanged, while an empty box clears it.
            if ((0 == (getG().getFlags() & 0x20)) || (Helpers.isEmpty(message))) {
                getG().getTicketBuilder().message = message;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If the message isn't editable, don't store the result as the message
        if (0 == (getG().getFlags() & 0x30)) {
            // Get & apply the selected canned text
            String found = (String) parent.getItemAtPosition(position);
            // The text is placed in the box before finishOnce, so the onPause that follows the
            // back press saves it as the message.
            EditText message = ((ClearableEditText) getView().findViewById(R.id.briroto_cet)).getEditText();
            SendUtils.setTextIfChanged(message, found);

            // Auto-close screen
            finishOnce();
        }
    }

    /**
     * Updates the canned message list by filtering all canned entries and removing all duplicates.
     *
     * @param filterText  The filter text.
     */
    final void filterMessages(String filterText) {
        // Trimmed and lower-cased once here, so matching and the adapter's highlighting both use
        // this normalized form. An empty filter is stored as null, which means "show everything".
        this.filterText = Helpers.isEmpty(filterText) ? null : filterText.trim().toLowerCase();

        // Request recent used messages
        TicketStorage storage = getG().getBriroto().getRecentMessages();
        // When there is no storage, only the predefined messages can appear.
        GArray<String> array = (null == storage) ? null : storage.getRecentMessages();

        // Load pre-defined canned messages
        String[] cannedMessages = getResources().getStringArray(R.array.briroto_canned_messages);

        // Run through past messages and remove duplicates
        LinkedList<String> textCompare = new LinkedList<String>();
        LinkedList<String> text = new LinkedList<String>();
        // Recent messages are scanned first, so they come before predefined ones and win over them
        // as duplicates.
        for (String message : Helpers.toIterable(array)) {
            if (! Helpers.isEmpty(message)) {
                if ((null == this.filterText)
                    || HtmlTextBuilder.matchHighlights(message, null, this.filterText, SPACE_SEPARATORS)) {
                    // Don't allow duplicates
                    String temp = message.toLowerCase();
                    boolean found = false;
                    for (String tempString : textCompare) {
                        if (tempString.equals(temp)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        textCompare.add(temp);
                        text.add(message);
                    }
                }
            }
        }

        // Check against pre-defined canned messages and remove duplicates
        for (String message : Helpers.toStringIterable(cannedMessages)) {
            // Same filter and duplicate rules as the loop above, checked against the same
            // textCompare. A predefined entry that repeats a recent message is therefore dropped.
            if (! Helpers.isEmpty(message)) {
                if ((null == this.filterText)
                    || HtmlTextBuilder.matchHighlights(message, null, this.filterText, SPACE_SEPARATORS)) {
                    // Don't allow duplicates
                    String temp = message.toLowerCase();
                    boolean found = false;
                    for (String tempString : textCompare) {
                        if (tempString.equals(temp)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        textCompare.add(temp);
                        text.add(message);
                    }
                }
            }
        }

        // Load the result
        ListView list = (ListView) getView().findViewById(R.id.briroto_list_messages);
        // A new adapter is built on every call instead of updating the old one. It must come after
        // filterText is set, because the adapter reads that field when drawing rows.
        CannedMessageAdapter adapter = new CannedMessageAdapter(this, getActivity(), text);
        list.setAdapter(adapter);
    }
}
