package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonUtils;

class PostMessageRequest extends BaseRequest
{
    /**
     * The GValue is serialized as the JSON body when first requested.
     */
    public PostMessageRequest(AppContext context, String id, GValue pic)
    {
        // save context
        m_context = context;

        // save user id
        m_userId = id;

        // save params
        m_params = pic;

        // no explicit body yet
        m_body = null;

        // create response handler and attach to parser
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    public boolean appendPath(StringBuilder path)
    {
        // users/<user id>/post_message
        path.append("users/");
        path.append(m_userId);
        path.append("/post_message");

        return false;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getUrl()
    {
        // if the body is already generated, use that
        if (!Helpers.isEmpty(m_body))
        {
            return m_body;
        }

        // serialize the params as json
        m_body = JsonUtils.toJsonStringSized(m_params, 1024);
        return m_body;
    }

    public boolean handleResponse()
    {
        // check for success
        String result = m_response.label;
        // label stays empty without a "result" value, and is null if "result" is not a string.
        if ("ok".equals(result))
        {
            // schedule a poll
            m_context.getTicketStatus().addFlags(4096);
            return true;
        }

        return false;
    }

    public void cancel()
    {
        // clear the response to free memory and disable parsing
        m_response = new ResponseStatusHandler();
        parser = m_response;
    }

    private AppContext m_context;
    private String m_userId;
    private GValue m_params;
    private String m_body;

    private ResponseStatusHandler m_response;
}
