/*
 * Builds a DataNode tree from parser callbacks. Containers are pushed on nodeStack when they
 * start; when one ends it becomes child and is appended at once to an enclosing array, or stored
 * under the pending key of an enclosing object in onValueEnd. Scalars are stored directly and set
 * their key's flag so that onValueEnd does not store child over them. When a container at the
 * depth given to the constructor ends, the builder pops itself from the target's listener stack.
 */
package com.briroto.android.json;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.net.DataNode;

/**
 *  JSON callbacks which construct model tree.
 */
public class JsonTreeBuilder extends JsonListenerAdapter {
    public JsonTreeBuilder( JsonTarget target, int untilDepth ) {
        this.target = target;
        // Callback depth at which a closing container removes this builder; fromJsonString passes
        // 1, the outermost container.
        this.depth = untilDepth;
        nodeStack = new GVector<GValue>();
        root = null;
        current = null;
        child = null;
        keyStack = new GVector<String>();
        flagStack = new GVector<GValue>();
    }

    public GValue getRoot() {
        return root;
    }

    @Override
    public boolean onArrayStart( int depth ) {
        current = new DataNode( 1 ); // array
        nodeStack.addElement( current );
        // The first container started becomes the root.
        if ( root == null ) {
            root = current;
        }
        return true;
    }

    @Override
    public boolean onArrayEnd( int depth ) {
        // The finished array is kept in child; an array parent takes it here, while an object
        // parent takes it later in onValueEnd under its key.
        child = current;
        nodeStack.removeElementAt( nodeStack.size() - 1 );
        if ( nodeStack.size() > 0 ) {
            current = nodeStack.lastElement();
        }
        else {
            current = null;
        }
        if ( current != null ) {
            if ( current.getType() == 1 ) {
                current.addObject( child );
            }
        }
        // At the stop depth the target pops this builder and the previous listener receives the
        // rest of the parse.
        if ( this.depth == depth ) {
            target.pop();
        }
        return true;
    }

    @Override
    public boolean onObjectStart( int depth ) {
        current = new DataNode( 2 ); // object
        nodeStack.addElement( current );
        if ( root == null ) {
            root = current;
        }
        return true;
    }

    @Override
    public boolean onObjectEnd( int depth ) {
        child = current;
        nodeStack.removeElementAt( nodeStack.size() - 1 );
        if ( nodeStack.size() > 0 ) {
            current = nodeStack.lastElement();
        }
        else {
            current = null;
        }
        if ( current != null ) {
            if ( current.getType() == 1 ) {
                current.addObject( child );
            }
        }
        if ( this.depth == depth ) {
            target.pop();
        }
        return true;
    }

    @Override
    public boolean onKey( int depth, String key ) {
        // The key text is copied into a String of its own; a false flag means no scalar has been
        // stored under this key yet.
        keyStack.addElement( new String( key.toCharArray() ) );
        flagStack.addElement( new DataNode( false ) );
        return true;
    }

    @Override
    public boolean onValueEnd( int depth ) {
        // With no container started, the current node becomes the root and the builder removes
        // itself.
        if ( root == null ) {
            root = current;
            target.pop();
            return true;
        }

        // The variable holds the full size; an empty flag stack means this value end belongs to no
        // key of this builder, so it hands control back.
        int stackSizeMinus1 = flagStack.size();
        if ( 0 == stackSizeMinus1 ) {
            target.pop();
            return true;
        }

        GValue flag = flagStack.lastElement();
        // A false flag means the member's value was a container, already finished into child; e.g.
        // for {"a":[1]}, onArrayEnd leaves the array in child and it is stored under "a" here.
        if ( !flag.getBoolean() ) {
            String key = keyStack.lastElement();
            current.putValue( key, child );
        }
        keyStack.removeElementAt( keyStack.size() - 1 );
        flagStack.removeElementAt( stackSizeMinus1 - 1 );
        return true;
    }

    @Override
    public boolean onValue( int depth, JsonValue value ) {
        GValue node = createNode( value );
        if ( root == null ) {
            // A value with no container open is kept as current; root is left unset here.
            current = node;
        }
        else if ( current.getType() == 1 ) {
            current.addObject( node );
        }
        else if ( current.getType() == 2 ) {
            String key = keyStack.lastElement();
            current.putValue( key, node );
            GValue flag = flagStack.lastElement();
            // Marks the key as filled so onValueEnd does not store child under it.
            flag.set( true );
        }
        return true;
    }

    private GValue createNode( JsonValue value ) {
        switch ( value.getType() ) {
            case JsonValueType.TYPE_BOOLEAN:
                return new DataNode( value.getBoolean() );

            case JsonValueType.TYPE_LONG:
                {
                    long val = value.getLong();
                    return new DataNode( val );
                }

            case JsonValueType.TYPE_DOUBLE:
                {
                    double val = value.getDouble();
                    return new DataNode( val );
                }

            case JsonValueType.TYPE_STRING:
                // getString(false) decodes escapes and returns a copy, so the node holds no
                // reference into the parse buffer.
                return new DataNode( value.getString( false ) );

            default:
                // Null, and any other type, becomes a DataNode built with no arguments.
                return new DataNode();
        }
    }

    private JsonTarget target;
    private int depth;
    private GVector<GValue> nodeStack;
    private GValue root;
    private GValue current;
    private GValue child;
    private GVector<String> keyStack;
    private GVector<GValue> flagStack;
}
