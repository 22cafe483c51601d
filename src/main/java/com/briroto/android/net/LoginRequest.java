/*
 * Builds a call to account/login and interprets its reply. The constructor reads the app id,
 * viewer and device id up front and installs an AuthResponse as the parser, so the parsed fields
 * are in response by the time handleResponse runs. On success the token is stored with an earlier
 * expiry, and config and log-level settings are applied. On failure an error is reported, with a
 * category chosen from the reply code.
 */
package com.briroto.android.net;

import com.briroto.android.hal.Helpers;

class LoginRequest extends BaseRequest
{
    private AppContext session;
    private TicketSession account;
    private TicketCallback eventSink;
    private String apiKey;
    private String userId;
    private String password;
    private String viewerId;
    private String deviceId;
    private AuthResponse response;

    public LoginRequest(AppContext session, String id, String pwd, TicketCallback eventSink) {
        this.session = session;
        this.account = session.getTicketSession();
        this.eventSink = eventSink;
        this.apiKey = session.getAppId();
        this.userId = id;
        this.password = pwd;
        this.viewerId = account.getViewer();
        this.deviceId = account.getDeviceId();
            
        this.response = new AuthResponse();
        // The parser field comes from BaseRequest; pointing it at response is what lets
        // handleResponse read the parsed fields.
        this.parser = response;
    }

    public boolean appendPath(StringBuilder outParams) {
        outParams.append("account/login?api_key=");
        outParams.append(Helpers.urlEncode(apiKey));
        outParams.append("&id=");
        outParams.append(Helpers.urlEncode(userId));
        outParams.append("&password=");
        outParams.append(Helpers.urlEncode(password));
        outParams.append("&device=");
        outParams.append(Helpers.urlEncode(deviceId));
        // The viewer parameter is sent only when the account has a non-empty viewer.
        if (!Helpers.isEmpty(viewerId)) {
            outParams.append("&viewer=");
            outParams.append(Helpers.urlEncode(viewerId));
        }
        return true;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public boolean needsAgentHeader() {
        return true;
    }

    public boolean handleResponse() {
        if (response.label.equals("ok") && !Helpers.isEmpty(response.accessToken)) {
            // Shortens the lifetime by 60,000 units of the getTime clock. For example, time
            // 10,000,000 plus expiresIn 3,600,000 gives a stored expiry of 13,540,000.
            long expiryTime = session.getTime() + response.expiresIn - 1000 * 60;
            eventSink.setAccessToken(response.accessToken, expiryTime);

            if (!Helpers.isEqual(this.account.getLabel(), this.response.config)) {
                this.session.getTicketStatus().enqueue(new ConfigRequest(this.session, this.response.config), true);
            }
            if (null != this.response.logFile) {
                this.account.setFileLogLevel(this.response.logFile);
            }
            if (null != this.response.debugFile) {
                this.account.setDebugLogLevel(this.response.debugFile);
            }
            return true;
        }

        // Both checks call equals on parsed fields, so label and code must be non-null when this
        // runs. Every failure reports 32, with category 3 for access_denied, 9 for disabled and 1
        // otherwise.
        if (response.code.equals("access_denied")) {
            eventSink.reportError(32, new ApiError(3, response.code, response.token));
        } else if (response.code.equals("disabled")) {
            eventSink.reportError(32, new ApiError(9, response.code, response.token));
        } else {
            eventSink.reportError(32, new ApiError(1, response.code, response.token));
        }

        return false;
    }

    public void cancel() {
        // A fresh AuthResponse drops any partly parsed reply and becomes the parser for whatever
        // is read next.
        response = new AuthResponse();
        parser = response;
    }
}
