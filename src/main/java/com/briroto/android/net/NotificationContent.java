package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Read-only notification text; the two action labels matter when hasActions is true.
 */
public interface NotificationContent extends GCommon 
{
    /**
     * Returns title value.
     * @return title value
     */
    public String getTitle();

    /**
     * Returns body value.
     * @return body value
     */
    public String getBody();

    /**
     * Returns positive action label.
     * @return positive action label
     */
    public String getPositiveAction();

    /**
     * Whether this has both actions or not.
     * @return true if this has actions
     */
    public boolean hasActions();

    /**
     * Returns negative action label.
     * @return negative action label
     */
    public String getNegativeAction();

    /**
     * Returns action label value.
     * @return action label value
     */
    public String getActionLabel();
}
