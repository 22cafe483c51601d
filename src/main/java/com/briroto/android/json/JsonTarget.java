package com.briroto.android.json;

import com.briroto.android.core.GCommon;

/**
 *  Main interface of JSON data stream. It encapsulates all methods required to
 *  construct parser tree.
 */
public interface JsonTarget extends GCommon {
    /**
     *  Adds new listener to active listener stack. It will become active immediately.
     */
    void pushListener( JsonListener listener );

    /**
     *  Adds new listener to active listener stack and synchronizes its depth,
     *  with depth specified.
     */
    void pushListenerAt( JsonListener listener, int depth );

    /**
     *  Removes listener from the stack. Previous on stack will become active
     *  immediately.
     */
    void pop();

    /**
     *  Adds new node to the node stack.
     */
    void addNode( GCommon node );

    /**
     *  Removes active node from the stack.
     */
    void popNode();

    /**
     *  Returns the current node from the top of the stack.
     */
    GCommon peekNode();

    /**
     *  Clears the listener and node stacks.
     */
    void reset();
}
