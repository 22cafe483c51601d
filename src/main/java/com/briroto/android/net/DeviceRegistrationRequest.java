/*
 * Registers the device for push when an auth id is given and unregisters it when the id is null or
 * empty. On an "ok" status, registration stores the id as the session's push id, and both cases
 * dispatch an event whose info type tells them apart. Any other status returns false with no
 * event.
 */
package com.briroto.android.net;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Helpers;

class DeviceRegistrationRequest extends BaseRequest
{
    public DeviceRegistrationRequest(AppContext session, String authId)
    {
        _session = session;
        _authId = authId;
        _register = !Helpers.isEmpty(_authId);

        parser = _response = new ResponseStatusHandler();
    }

    public boolean appendPath(StringBuilder urlBuffer)
    {
        urlBuffer.append      ("users/self/");
        // For example, registering with id abc builds
        // users/self/register_device?provider=<channel>&auth_id=abc; unregistering omits auth_id.
        urlBuffer.append      (_register ? "register_device" : "unregister_device");
        urlBuffer.append      ("?provider=");
        urlBuffer.append      (DeviceInfo.getChannel());
        if  (_register)
        {
            urlBuffer.append  ("&auth_id=");
            urlBuffer.append  (_authId);
        }
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    public boolean handleResponse()
    {
        if  (_response.label.equals("ok"))
        {
            if  (_register)
            {
                TicketSession tickets = _session.getTicketSession();
                tickets.setPushId(_authId);
            }

            int infoType = _register ? 512
                                     : 1024;

            _session.dispatchEvent(_session, 65538, infoType, _authId);

            return true;
        }

        return false;
    }

    public void cancel()
    {
        // Installs a fresh status handler so a later handleResponse does not see the previous
        // reply's label.
        parser = _response = new ResponseStatusHandler();
    }

    private AppContext _session;
    private String _authId;
    private boolean _register;
    private ResponseStatusHandler _response;
}
