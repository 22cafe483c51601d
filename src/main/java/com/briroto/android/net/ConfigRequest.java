/*
 * Asks the server for configuration under the "config/" path and copies the parsed answer into the
 * ticket session. The constructor makes one ConfigResponse that is both the parser and the result
 * holder. When the reply's result is "ok", handleResponse applies nonzero limits, a logging URL
 * that differs from the stored one, and any invite URL list. It then sets the label and saves only
 * if something changed.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class ConfigRequest extends BaseRequest {

    private AppContext session;
    private TicketSession config;
    private ConfigResponse response;
    private String label;

    //  Constructor
    //  -----------

    public ConfigRequest(AppContext session, String newLabel) {
        this.session = session;
        this.config = session.getTicketSession();
        this.label = newLabel;
        // set parser etc
        this.response = new ConfigResponse();
        // The parser and the response must be the same object, so parsed fields land where
        // handleResponse reads them.
        this.parser = this.response;
    }

    //  NetworkRequest implementation.
    //  ------------------------------

    @Override
    public boolean appendPath(StringBuilder builder) {
        builder.append("config/");
        return false;
    }

    @Override
    public boolean handleResponse() {
        if (response.label.equals("ok")) {
            boolean changed = false;
            // Zero is the parser's starting value, so a missing field leaves the stored limit
            // alone.
            if (0 != response.maxTicketDuration) {
                config.setMaxTicketLength((int)response.maxTicketDuration);
                changed = true;
            }
            if (0 != response.postRatePeriod) {
                config.setPostRatePeriodValue((int)response.postRatePeriod);
                changed = true;
            }
            if (0 != response.maxNameLength) {
                config.setMaxNameLengthValue((int)response.maxNameLength);
                changed = true;
            }
            // A reply without logging_url still carries Helpers.defaultUrl(), so a custom stored
            // URL is replaced by that default.
            if (!Helpers.equalsSafe(response.loggingUrl, config.getLogUrl())) {
                config.setLogUrl(response.loggingUrl);
                changed = true;
            }
            if (response.inviteUrls != null) {
                config.addInviteUrls(response.inviteUrls);
                changed = true;
            }

            if (changed) {
                config.setLabel(label);
                config.save();
            }

            return true;
        }

        return false;
    }

    @Override
    public void cancel() {
        // reset parser + recreate
        this.response = new ConfigResponse();
        // Both are replaced so a half-parsed reply cannot leak into the next attempt.
        this.parser = this.response;
    }
}
