/*
 * Mutable holder for a notification's title, body, action label and two action labels, filled by
 * the five-argument constructor or by the setters.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class NotificationContent2
    implements NotificationContent
{
    //  construction.
    public NotificationContent2(){}
    public NotificationContent2(String title, String body, String iconLabel, String action1, String action2) {
        //  copy properties.
        _title = title;
        _body = body;
        _iconLabel = iconLabel;
        _action1 = action1;
        _action2 = action2;
    }
    public void setTitle(String title) {
        _title = title;
    }
    public void setBody(String body) {
        _body = body;
    }
    /**
     * Stored in _iconLabel and returned by getActionLabel.
     */
    public void setActionLabel(String iconLabel) {
        _iconLabel = iconLabel;
    }
    public void setPositiveAction(String title) {
        _action1 = title;
    }
    public void setNegativeAction(String title) {
        _action2 = title;
    }
    public String getTitle() {
        return _title;
    }
    public String getBody() {
        return _body;
    }
    public String getActionLabel() {
        return _iconLabel;
    }
    /**
     * True only if both actions are non-empty, so a positive action "OK" with a null or empty
     * negative action gives false.
     */
    public boolean hasActions() {
        //  both actions must be set.
        return (!Helpers.isEmpty(_action1) && !Helpers.isEmpty(_action2));
    }
    public String getPositiveAction() {
        return _action1;
    }
    public String getNegativeAction() {
        return _action2;
    }

    //  private members.
    private String _title;
    private String _body;
    private String _iconLabel;
    private String _action1;
    private String _action2;
}
