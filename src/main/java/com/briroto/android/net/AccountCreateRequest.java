package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

/**
 * Request that creates an account. The response is parsed into a LoginResponse, and success hands
 * the session id and password to the callback.
 */
class AccountCreateRequest extends BaseRequest {
    public AccountCreateRequest(AppContext session, TicketCallback callback) {
        init(session, callback);
    }

    public AccountCreateRequest(AppContext session, TicketCallback callback, GValue params) {
        init(session, callback);

        _params = params;
    }

    public AccountCreateRequest(AppContext session, TicketCallback callback, String keyId, String data, String secret) {
        init(session, callback);

        _keyId = keyId;
        _data = data;
        _secret = secret;
    }

    /**
     * Builds the query string with its values URL-encoded. Returns true in every case.
     */
    public boolean appendPath(StringBuilder sb) {
        sb.append("account/create?api_key=");
        sb.append(Helpers.urlEncode(_apiKey));

        if (_keyId != null) {
            sb.append("&key_id=");
            sb.append(Helpers.urlEncode(_keyId));
        }

        if (_data != null)
        {
            sb.append("&data=");
            sb.append(Helpers.urlEncode(_data));
        }

        if (_secret != null)
        {
            sb.append("&secret=");
            sb.append(Helpers.urlEncode(_secret));
        }

        // Of the params object only the "type" string reaches the query string; the whole object
        // is sent as the body through getUrl.
        if (_params != null) {
            String v = _params.getString(Helpers.str("type"));
            if (v != null) {
                sb.append("&type=");
                sb.append(Helpers.urlEncode(v));
            }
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

    @Override
    public String getUrl() {
        // The body is serialized from _params once and then reused. It stays null when no params
        // were given.
        if (Helpers.isEmpty(_body) && null != _params) {
            _body = JsonUtils.toJsonString(_params);
        }

        return _body;
    }

    public boolean handleResponse() {
        // Success requires result "ok" and a non-empty session id and password. An "ok" result
        // missing either of them falls through to the error branches.
        if (_response.label.equals("ok") && !Helpers.isEmpty(_response.sessionId) && !Helpers.isEmpty(_response.sessionPassword)) {
            _callback.onSuccess(_response.sessionId, _response.sessionPassword);
            return true;
        } else if (_response.code.equals("access_denied")) {
            _callback.onFailure(true, 4, new ApiError(3, _response.code, _response.token));
        } else if (_response.code.equals("invalid_argument") || _response.code.equals("serialization_error")) {
            _callback.onFailure(true, 4, new ApiError(2, _response.code, _response.token));
        } else if (_response.code.equals("link_failed") || _response.code.equals("required_argument")) {
            _callback.onFailure(true, 4, new ApiError(4, _response.code, _response.token));
        } else if (_response.code.equals("disabled")) {
            _callback.onFailure(true, 4, new ApiError(9, _response.code, _response.token));
        } else {
            // Any error string that is not listed above maps to ApiError code 1. Every failure
            // branch reports true and 4 to onFailure.
            _callback.onFailure(true, 4, new ApiError(1, _response.code, _response.token));
        }
        return false;
    }

    /**
     * Swaps in a fresh response object so any later parsing fills an empty result instead of the
     * earlier one.
     */
    public void cancel() {
        _response = new LoginResponse();
        parser = _response;
    }

    /**
     * parser and _response must refer to the same object, so that parsing fills what
     * handleResponse reads.
     */
    private void init(AppContext session, TicketCallback callback) {
        _callback = callback;
        _apiKey = session.getAppId();
        _response = new LoginResponse();
        parser = _response;
    }

    private TicketCallback _callback;
    private String _apiKey;
    private String _keyId;
    private String _data;
    private String _secret;
    private String _body;
    private GValue _params;
    private LoginResponse _response;
}
