/*
 * Uploads an avatar image as a JPEG request body to the users/self/upload_avatar endpoint and
 * reports the outcome to the app context's share controller. The constructor copies the connection
 * settings and access token from the ticket status and marks the avatar ticket with state 1.
 * onBeforeConnect then builds the request, onResponse parses the JSON reply into _result, _error
 * and _imageUrl, and onComplete reads those fields to update the ticket and call finish.
 * parseResult serves both the abort path and the response path, so both leave the result fields
 * set.
 */
package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.BitmapDrawable2;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

class AvatarUploadTask extends HttpJob
{
    public AvatarUploadTask(AppContext appContext, AccountTicket avatarTicket, BitmapDrawable2 image, String oid)
    {
        // Failed attempts are retried; onComplete gives up only once failCount exceeds 12.
        retryOnFail = true;
        _appContext    = appContext;
        _userProfile  = _appContext.getShareChecker();
        _avatarTicket = avatarTicket;
        _image        = image;
        _oid          = oid;
        // The scheme flag, host and token are copied now, so later changes to the ticket status do
        // not affect this request.
        TicketStatus ticketStatus = _appContext.getTicketStatus();
        _useSecure    = ticketStatus.isSecure();
        _host         = ticketStatus.getBaseUrl();
        _ticket       = ticketStatus.getAccessToken();
        // Update state.
        _avatarTicket.setState(1);
    }

    @Override
    public void onBeforeConnect()
    {
        // Link.
        StringBuilder urlBuilder = new StringBuilder(256);
        urlBuilder.append(_useSecure ? AppConstants.getHttpsScheme() : AppConstants.getHttpScheme());
        urlBuilder.append(_host);
        urlBuilder.append("users/self/upload_avatar");
        // With no image data nothing is sent: parseResult(null) sets both _result and _error to
        // "failure", and onComplete then sees aborted and calls finish(false, true).
        if ((null == _image.getData()) && ((false == _image.isLoaded()) || (null == _image.getData())))
        {
            // Ignore operation.
            aborted = true;
            parseResult(null);
            return;
        }
        // Post data.
        connection.setUrl(urlBuilder.toString());
        connection.addHeader(Helpers.staticString("Content-Type"), Helpers.staticString("image/jpeg"));
        connection.setChunkSize(2);
        setAuthToken(_ticket);
        connection.setRequestData(_image.getData(), _image.getLength());
    }

    @Override
    public void onResponse()
    {
        // Check for connection error.
        if (isSucceeded() == false)
        {
            // A connection error leaves the result fields untouched; onComplete handles that case
            // through failCount without reading them.
            return;
        }
        // Parse result.
        GValue root = JsonUtils.fromJsonString(connection.getResponseString());
        parseResult(root);
        // parseResult always assigns _result, at least "failure", so this comparison never sees
        // null.
        if (_result.equals("ok") == true)
        {
            // Get avatar.
            GValue response = root.getObject(Helpers.staticString("response"));
            if (null == response)
            {
                _result = Helpers.staticString("failure");
                return;
            }
            // The response type picks the field that holds the image URL: "user" reads "avatar"
            // and "avatar" reads "url". A missing response object, an empty type or any other type
            // turns the result into "failure" and skips storing the image.
            String type = response.getString(Helpers.staticString("type"));
            if (Helpers.isEmpty(type))
            {
                _result = Helpers.staticString("failure");
                return;
            }
            // Get url.
            if (type.equals("user") == true)
            {
                _imageUrl = response.getString(Helpers.staticString("avatar"));
            }
            else if (type.equals("avatar") == true)
            {
                _imageUrl = response.getString(Helpers.staticString("url"));
            }
            else
            {
                _result = Helpers.staticString("failure");
                return;
            }
            // NOTE : Update before setting to ticket object.
            _userProfile.storeImage(_imageUrl, _image);
            // Clearing comes after storeImage so the store call still sees the image data.
            _image.clearData();
        }
    }

    @Override
    public void onComplete()
    {
        // Call default behavior.
        super.onComplete();
        // Check if we are still supposed to post the result.
        if (_appContext.isStarted() == false)
        {
            // Once the app context is no longer started, nothing is reported to the share
            // controller.
            return;
        }
        // Check if operation was aborted
        if (aborted == true)
        {
            _appContext.getShareController().finish(false, true);
            return;
        }
        // Check for error.
        if (isSucceeded() == false)
        {
            // Check if we should give up.
            if (failCount > 12)
            {
                // After more than 12 failures the controller is told of failure and the job is
                // aborted. Before that, returning here reports nothing for this attempt.
                _appContext.getShareController().finish(false, false);
                abort();
            }
            return;
        }
        // Check result.
        boolean success = _result.equals("ok");
        if (success == true)
        {
            _avatarTicket.setUrl(_imageUrl);
            _avatarTicket.setImage(_image);
            _avatarTicket.setTag(_oid);
        }
        else
        {
            // An "oauth_token" error, for example from the reply
            // {"result":"error","meta":{"error":"oauth_token"}}, hands the token, image and oid to
            // handleResponse and skips finish.
            if (_error.equals("oauth_token") == true)
            {
                _appContext.getShareController().handleResponse(_ticket, _image, _oid);
                return;
            }
        }
        // Success passes true for both arguments; any other result passes false for both.
        _appContext.getShareController().finish(success, success);
    }

    @Override
    public void onCleanup()
    {
        // Call default behavior.
        super.onCleanup();
        // Check if we are still supposed to post the result.
        if (false == _appContext.isStarted())
        {
            return;
        }
        // Reports failure whenever the context is still started.
        _appContext.getShareController().finish(false, false);
    }

    /**
     * Both fields start as "failure" and are replaced only by non-empty values. meta.error is read
     * only when result is present and not "ok"; for example, {"result":"ok"} leaves _error as
     * "failure".
     */
    private void parseResult(GValue value)
    {
        _result = Helpers.staticString("failure");
        _error  = Helpers.staticString("failure");
        if (null == value)
        {
            return;
        }
        String result = value.getString(Helpers.staticString("result"));
        if (Helpers.isEmpty(result) == true)
        {
            return;
        }
        _result = result;
        // Check result.
        if (_result.equals("ok") == true)
        {
            return;
        }
        GValue meta = value.getObject(Helpers.staticString("meta"));
        if (null == meta)
        {
            return;
        }
        String error = meta.getString(Helpers.staticString("error"));
        if (Helpers.isEmpty(error) == true)
        {
            return;
        }
        _error = error;
    }

    private AppContext _appContext;
    private ShareChecker _userProfile;
    private AccountTicket _avatarTicket;
    private BitmapDrawable2 _image;
    private String _oid;
    private boolean _useSecure;
    private String _host;
    private String _ticket;
    private String _result;
    private String _imageUrl;
    private String _error;
}
