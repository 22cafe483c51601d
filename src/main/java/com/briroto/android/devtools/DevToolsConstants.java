/*
 * Holds numeric DOM node type codes; DomNodes and DomMessages use ELEMENT_NODE and DOCUMENT_NODE
 * as nodeType values.
 */
package com.briroto.android.devtools;

/**
 * Constants related to Chrome Dev Tools
 */
public class DevToolsConstants
{
    public static final int ELEMENT_NODE = 1;
    public static final int ATTRIBUTE_NODE = 2;
    public static final int TEXT_NODE = 3;
    public static final int COMMENT_NODE = 8;
    public static final int DOCUMENT_NODE = 9;
}
