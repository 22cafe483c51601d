/*
 * Builds DevTools DOM nodes. The setters write the fields nodeId, nodeType, nodeName, children
 * with childNodeCount, and attributes, and createNode combines them into an element node. The
 * three builders read the location manager, the group members and the ticket history from
 * AppContext. Each object becomes a node whose attributes come from DevToolsSerializer in note
 * mode, as a flat name/value list, with child nodes for location, destination and invites. A
 * children list must be complete before setChildren is called, because that is when the count is
 * recorded.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.CoreSession;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DataNode;
import com.briroto.android.net.ShareGroup;

class DomNodes
{

    /////////////////////////////////////////////////////////////////////////////////
    // Public Methods

    public static void setNodeId(GValue node, int id)
    {
        node.put(Helpers.key("nodeId"), id);
    }


    public static void setNodeType(GValue node, int type)
    {
        node.put(Helpers.key("nodeType"), type);
    }


    public static void setNodeName(GValue node, String s)
    {
        node.put(Helpers.key("nodeName"), s);
    }


    public static void setChildren(GValue node, GValue children)
    {
        node.putValue(Helpers.key("children"), children);
        // childNodeCount is the size at this call, so anything added to children afterwards is not
        // counted.
        node.put(Helpers.key("childNodeCount"), children.size());
    }


    public static void setAttributes(GValue node, GValue attributes)
    {
        node.putValue(Helpers.key("attributes"), attributes);
    }


    public static GValue createNode(String nodeName)
    {
        GValue node = GFactory.createIntValue(2);
        setNodeName(node, nodeName);
        // The id is the new value's hashCode().
        setNodeId(node, node.hashCode());
        setNodeType(node, DevToolsConstants.ELEMENT_NODE);
        return node;
    }


    public static GValue platformPropertiesNode(AppContext appContext)
    {
        GValue node = DomNodes.createNode(Helpers.key("platform_properties"));

        // A list filled in note mode with baseUrl, apiKey and isAccountSharingEnabled as
        // name/value text. The putValue below has the same effect as setAttributes.
        GValue attributes_arr = GFactory.createIntValue(1);
        DevToolsSerializer.writeAccount(appContext, attributes_arr, true);
        node.putValue(Helpers.key("attributes"), attributes_arr);

        GValue children = GFactory.createIntValue(1);
        // With no location manager or no known location, the node still gets an empty children
        // list and a childNodeCount of 0.
        CoreSession session = appContext.getLocationManager();
        if (null != session)
        {
            GLocation last_location = session.getLocation();
            if (null != last_location)
            {
                GValue location_node = createNode(Helpers.key("lastKnownLocation"));

                GValue loc_attributes_arr = GFactory.createIntValue(1);
                DevToolsSerializer.writeLocation(last_location, loc_attributes_arr, true);
                location_node.putValue(Helpers.key("attributes"), loc_attributes_arr);

                children.addObject(location_node);
            }
        }
        DomNodes.setChildren(node, children);

        return node;
    }


    public static GValue usersListNode(AppContext appContext)
    {
        GValue users_node = createNode(Helpers.key("users_list"));

        GValue users = GFactory.createIntValue(1);
        GArray members = appContext.getGroupSet().getMembers();
        for (int ii = 0, size_ii = members.length(); ii < size_ii; ++ii)
        {
            // Each member is cast to ShareGroup and then passed to writeUser as a Member; an
            // element of any other type throws ClassCastException.
            ShareGroup member = (ShareGroup)members.at(ii);

            GValue user_node = createNode(Helpers.key("user"));

            GValue attributes_arr = GFactory.createIntValue(1);
            DevToolsSerializer.writeUser(member, attributes_arr, true);
            user_node.putValue(Helpers.key("attributes"), attributes_arr);

            users.addObject(user_node);
        }

        DomNodes.setChildren(users_node, users);
        return users_node;
    }


    public static GValue recentTicketsNode(AppContext appContext, boolean all, boolean full)
    {
        GValue tickets_node = createNode(Helpers.key("recent_tickets"));

        GValue tickets = GFactory.createIntValue(1);
        GArray arr = appContext.getHistoryManager().getTickets();
        for (int ii = 0, size_ii = arr.length(); ii < size_ii; ++ii)
        {
            Ticket ticket = (Ticket)arr.at(ii);
            // all set to true keeps every ticket, and false keeps only active ones. For example,
            // three history tickets with one active yield a single ticket node.
            if ((all) || (ticket.isActive()))
            {
                GValue ticket_node = createNode(Helpers.key("ticket"));

                GValue ticket_attributes = GFactory.createIntValue(1);
                // full goes to both writeTicket and writeInvite, so it sets the detail level of
                // both the ticket and invite attributes.
                DevToolsSerializer.writeTicket(ticket, ticket_attributes, full, true);
                setAttributes(ticket_node, ticket_attributes);

                GValue children = GFactory.createIntValue(1);

                GPlace destination = ticket.getDestination();
                if (null != destination)
                {
                    GValue destination_node = createNode(Helpers.key("destination"));

                    GValue destination_attributes = GFactory.createIntValue(1);
                    DevToolsSerializer.writePlace(destination, destination_attributes, true);
                    setAttributes(destination_node, destination_attributes);

                    children.addObject(destination_node);
                }

                GArray invites = ticket.getInvites();
                int size_jj = invites.length();
                // recipients_list is added only when the ticket has invites, so a ticket with no
                // destination and no invites ends up with zero children.
                if (size_jj > 0)
                {
                    GValue recipients_list_node = createNode(Helpers.key("recipients_list"));

                    // This list and the invite attributes are DataNode(1) instances made directly,
                    // where the other lists come from GFactory.createIntValue(1).
                    GValue recipients_arr = new DataNode(1);
                    for (int jj = 0; jj < size_jj; ++jj)
                    {
                        Invite2 invite = (Invite2)invites.at(jj);

                        GValue invite_node = createNode(Helpers.key("invite"));

                        DataNode invite_attributes = new DataNode(1);
                        DevToolsSerializer.writeInvite(invite, invite_attributes, full, true);
                        setAttributes(invite_node, invite_attributes);

                        recipients_arr.addObject(invite_node);
                    }

                    DomNodes.setChildren(recipients_list_node, recipients_arr);
                    children.addObject(recipients_list_node);
                }
                DomNodes.setChildren(ticket_node, children);

                tickets.addObject(ticket_node);
            }
        }

        DomNodes.setChildren(tickets_node, tickets);
        return tickets_node;
    }
}
