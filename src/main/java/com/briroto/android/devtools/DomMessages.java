/*
 * Builds DOM-domain messages: a DOM.documentUpdated event whose params is null, and the reply to a
 * document request. The reply's root is a made-up #document node whose children DomNodes builds
 * from the app context.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class DomMessages
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    public static GValue documentUpdatedEvent()
    {
        GValue result = GFactory.createIntValue(2);
        result.put(Helpers.key("method"), Helpers.key("DOM.documentUpdated"));
        result.putNull(Helpers.key("params"));
        return result;
    }


    public static GValue documentResponse(GValue request, AppContext context)
    {
        // The reply echoes the request's id so the two can be matched, and error is set to null to
        // mark success.
        long id = request.getLong(Helpers.key("id"));

        GValue root = GFactory.createIntValue(2);
        root.put(Helpers.key("id"), id);
        root.putNull(Helpers.key("error"));

        GValue result = GFactory.createIntValue(2);

        GValue node = GFactory.createIntValue(2);
        DomNodes.setNodeName(node, Helpers.key("#document"));
        // The root takes fixed nodeId 0 and DOCUMENT_NODE, while the children made by
        // DomNodes.createNode take hashCode ids and ELEMENT_NODE.
        DomNodes.setNodeId(node, 0);
        DomNodes.setNodeType(node, DevToolsConstants.DOCUMENT_NODE);

        GValue children = GFactory.createIntValue(1);
        GValue platform_props_node = DomNodes.platformPropertiesNode(context);
        GValue users_list_node = DomNodes.usersListNode(context);
        // Passing true and true includes every ticket in history, active or not, with full detail.
        GValue tickets_list_node = DomNodes.recentTicketsNode(context, true, true);
        children.addObject(platform_props_node);
        children.addObject(users_list_node);
        children.addObject(tickets_list_node);
        // Children are added first, so setChildren records a childNodeCount of 3.
        DomNodes.setChildren(node, children);

        result.putValue(Helpers.key("root"), node);

        root.putValue(Helpers.key("result"), result);
        return root;
    }
}
