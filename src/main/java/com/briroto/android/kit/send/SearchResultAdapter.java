package com.briroto.android.kit.send;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.R;
import com.briroto.android.hal.Helpers;

import java.util.List;

/**
 * This handles displaying search results into a list view.
 */
class SearchResultAdapter extends ArrayAdapter<SearchResultItem> 
                          implements AdapterView.OnItemClickListener
{
    /**
     * Initializes a new instance of the SearchResultAdapter class.  
     * 
     * @param owner  The owning dialog.
     * @param list   The list view to associate with this adapter.
     * @param items  The collection of items to display.
     */
    public SearchResultAdapter(SearchResultsDialog owner, ListView list, List<SearchResultItem> items)
    {
        // A resource id of 0 is valid only because getView is overridden and inflates its own row
        // layout.
        super(list.getContext(), 0, items);
        this.owner = owner;
        list.setOnItemClickListener(this);
    }

    /**
     * Gets a view associated with the indicated position in the list.
     * 
     * @param position     The position in the list.
     * @param reuseView    A previously used view, if one exists.
     * @param viewParent   The parent view group.
     * 
     * @return The rendered view.
     */
    public View getView(int position, View reuseView, ViewGroup viewParent) 
    {
        // Get the data item for this position
        final SearchResultItem item = (position < 0) || (position >= getCount()) ? null : getItem(position);
        
        // Reuse an existing view or create a new one.
        if ((null == reuseView) || (null == item)) {
            // Inflate our own row instead of using what's given.
            final LayoutInflater inflater = owner.getActivity().getLayoutInflater();
            reuseView = inflater.inflate(R.layout.briroto_destination_item, viewParent, false);
        }

        // Alternate the row background based on the row number (odd/even).
        SendUtils.setBackgroundKeepPadding(reuseView, (0 == (position % 2)) ? R.drawable.briroto_list_row_even_bg : R.drawable.briroto_list_row_odd_bg);

        // Populate the data into the template view using the data object.
        if (null != item) {
            final TextView nameView = (TextView)reuseView.findViewById(R.id.briroto_text_name);
            final TextView addressView = (TextView)reuseView.findViewById(R.id.briroto_text_address);
            SendUtils.setTextIfChanged(nameView, Helpers.safeString(item.place.getName()));
            SendUtils.setTextIfChanged(addressView, Helpers.safeString(item.place.getAddress()));
        }

        // Set up the distance view here as well.  If the distance hasn't yet been populated then leave it blank.
        String dist = null;
        // This reads item without a null check, although item is null for out-of-range positions
        // above.
        if (!Float.isNaN(item.distanceMeters)) {
            dist = Helpers.formatDistance(item.distanceMeters, SendUtils.usesMetricUnits());
            if (!Float.isNaN(item.verticalDistance)) {
                // For example, a distance string gets a space and then a formatted bearing
                // appended.
                dist = dist + ' ' + Helpers.formatBearing(item.verticalDistance, false);
            }
        }
        final TextView distView = (TextView)reuseView.findViewById(R.id.briroto_text_distance);
        if (!Helpers.isEmpty(dist)) {
            SendUtils.setTextIfChanged(distView, Helpers.safeString(dist));
            SendUtils.setViewVisibility(distView, View.VISIBLE);
        } else {
            SendUtils.setTextIfChanged(distView, "");
            SendUtils.setViewVisibility(distView, View.GONE);
        }

        // Return the completed view to render on screen
        return reuseView;
    }

    /**
     * Handles a tap on one of the result items.
     * 
     * @param parent    The parent adapter view.
     * @param v         The tapped view.
     * @param position  The position of the data tapped.
     * @param id        The id of the data tapped.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        final SearchResultItem item = (position < 0) || (position >= getCount()) ? null : getItem(position);
        if (null != item) {
            // This is set before dismissing, so clearListeners sees the selection and does not
            // call onDismissed.
            owner.selectionMade = true;
            if (null != owner.listener) {
                owner.listener.onDestinationSelected(item.place);
            }
        }
        // The dialog is dismissed even when the position has no item.
        owner.dismiss();
    }
    
    // Instance elements.
    final SearchResultsDialog owner;
}
