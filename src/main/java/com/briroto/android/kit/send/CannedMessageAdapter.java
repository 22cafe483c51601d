package com.briroto.android.kit.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;

import java.util.List;

/**
 * Renders canned message rows, highlighting the parts that match the fragment's current filter.
 */
class CannedMessageAdapter extends ArrayAdapter<String> {
    final MessageFragment fragment;

    public CannedMessageAdapter(MessageFragment fragment, Context context, List<String> list) {
        super(context, 0, list);

        this.fragment = fragment;
    }

    public View getView (int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String message = (position >= 0 && position < getCount()) ? getItem(position) : null;

        // Check to see if we're reusing an existing view
        if (null == convertView) {
            // If not, inflate a new view
            LayoutInflater inflator = fragment.getActivity().getLayoutInflater();
            convertView = inflator.inflate(R.layout.briroto_message_item, parent, false);
        }

        // Populate the data into the view
        boolean isEven = (0 == (position % 2));
        // Rows alternate between even and odd backgrounds by position. The padding is kept across
        // the background change.
        SendUtils.setBackgroundKeepPadding(convertView, (isEven) ? R.drawable.briroto_list_row_even_bg : R.drawable.briroto_list_row_odd_bg);
        if (Helpers.isEmpty(fragment.filterText) || Helpers.isEmpty(message)) {
            // Set the text unstyled, if there is empty search query or even empty message
            SendUtils.setTextIfChanged((TextView) convertView.findViewById(R.id.briroto_text), message);

        } else {
            // There is non-empty search query, so highlight the matched text
            // Allocate a new matching array for this message
            boolean[] matching = new boolean[message.length()];
            HtmlTextBuilder.matchHighlights(message, matching, fragment.filterText, MessageFragment.SPACE_SEPARATORS);

            // Populate the text then set it
            HtmlTextBuilder html_text = (new HtmlTextBuilder()).appendHighlighted(message, matching);
            SendUtils.setStyledText((TextView) convertView.findViewById(R.id.briroto_text), html_text);
        }

        // Return the completed view
        return convertView;
    }
}
