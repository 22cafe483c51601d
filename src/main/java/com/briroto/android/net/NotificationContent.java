package com.briroto.android.net;

import com.briroto.android.core.GCommon;

/**
 * Read-only notification text; the action url and label matter when hasAction is true.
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
     * Returns image url value.
     * @return image url value
     */
    public String getImageUrl();

    /**
     * Whether this has an action or not.
     * @return true if this has action
     */
    public boolean hasAction();

    /**
     * Returns action url value.
     * @return action url value
     */
    public String getActionUrl();

    /**
     * Returns action label value.
     * @return action label value
     */
    public String getActionLabel();
}
