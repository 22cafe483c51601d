/*
 * Parses a JSON string by recursive descent and turns it into a stream of listener callbacks.
 * parse hands the character array to a JsonTokenizer and calls parseValue, which dispatches to
 * parseObject and parseArray; every scalar is described by one shared JsonValue whose buffer is
 * that same array. Each callback goes through a wrapper that turns a false return into
 * ParseAbortException, which parse maps to true. A syntax error is reported, the rest of the input
 * is read, and false unwinds through every enclosing level. Listeners sit on a stack with saved
 * depths, so one can be swapped in mid-parse and count depth from its own start.
 */
package com.briroto.android.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 *  Implementation of strict JSON parser. It is implemented as set of recursive
 *  function calls over objects and arrays. Incoming tokens are reported to the
 *  owner through listener interface.
 */
public class JsonParserImpl implements JsonParser {
    public JsonParserImpl() {
        lexer = new JsonTokenizer();
        // The token object is fetched once; the parse methods read its type after each readToken
        // call, so they depend on the lexer updating this same object.
        currentToken = lexer.getState();
        value = new JsonValue();
        listenerStack = new GVector<JsonListener>( 4 );
        nodeStack = new GVector<GCommon>( 4 );
        offsetStack = new GVector<Long>( 4 );
        indentStack = new GVector<Long>( 4 );
        depth = 0;
        listener = null;
    }

    /**
     *  Parses supplied JSON string data. Parsing is synchronous and returns only
     *  after complete string is parsed or parsing is stopped with error.
     */
    public boolean parse( String str ) {
        // Null or empty input is rejected before any listener callback is made.
        if ( null == str ) {
            return false;
        }

        int len = str.length();
        if ( 0 == len ) {
            return false;
        }

        boolean result = true;

        try {
            // The lexer and the shared value work on one array, so token positions index straight
            // into the value's buffer, and in-place string parsing writes into it.
            char[] tb = str.toCharArray();
            lexer.setInput( tb, 0, len );
            value.buffer = tb;
            result = parseValue();
        }
        catch ( ParseAbortException ex ) {
            // A listener returning false ends the parse early, and this counts as success.
            result = true;
        }
        catch ( Exception ex ) {
            // Any other exception thrown while parsing makes the result false.
            result = false;
        }
        return result;
    }

    /**
     *  Adds new listener to active listener stack. It will become active immediately.
     */
    public void pushListener( JsonListener listener ) {
        // Offset and indent both record the current depth, so depth keeps counting on and the
        // matching pop leaves it unchanged.
        listenerStack.addElement( listener );
        offsetStack.addElement( (long) depth );
        indentStack.addElement( (long) depth );
        this.listener = listener;
    }

    /**
     *  Adds new listener to active listener stack and synchronizes its depth,
     *  with depth specified.
     */
    public void pushListenerAt( JsonListener listener, int depth ) {
        // Offset saves the parser's own depth and indent the depth the listener starts from; e.g.
        // at depth 5, pushListenerAt(l, 1) sets depth to 1, so the listener sees the next
        // container as depth 2.
        listenerStack.addElement( listener );
        offsetStack.addElement( (long) this.depth );
        indentStack.addElement( (long) depth );
        this.depth = depth;
        this.listener = listener;
    }

    /**
     *  Removes listener from the stack. Previous on stack will become active
     *  immediately.
     */
    public void pop() {
        // Expects at least one pushed listener; the three stacks grow and shrink together, so one
        // index serves all of them.
        int elements = listenerStack.size();
        listenerStack.removeElementAt( elements - 1 );
        Long offset = offsetStack.elementAt( elements - 1 );
        Long indent = indentStack.elementAt( elements - 1 );
        offsetStack.removeElementAt( elements - 1  );
        indentStack.removeElementAt( elements - 1  );
        --elements;
        // emitError tolerates a null listener, but the other callback wrappers call it directly.
        listener = ( elements > 0 ? listenerStack.lastElement() : null );
        // Maps depth back into the saved frame: continuing the example, offset 5, indent 1 and
        // depth 2 at pop give 5 + (2 - 1) = 6.
        depth = (int) ( offset + ( depth - indent ) );
    }

    /**
     *  Adds new node to the node stack.
     */
    public void addNode( GCommon node ) {
        // The parser never reads this stack itself; it keeps nodes for code that holds it as a
        // JsonTarget.
        nodeStack.addElement( node );
    }

    /**
     *  Removes active node from the stack.
     */
    public void popNode() {
        nodeStack.removeElementAt( nodeStack.size() - 1 );
    }

    /**
     *  Returns the current node from the top of the stack.
     */
    public GCommon peekNode() {
        return nodeStack.lastElement();
    }

    /**
     *  Clears the listener and node stacks.
     */
    public void reset() {
        listenerStack.removeAllElements();
        nodeStack.removeAllElements();
        listener = null;
    }

    // JSON composition rules
    private boolean parseValue() throws Exception {
        // Reads the next non-whitespace token, so any whitespace may precede a value; the token
        // after the value is left for the caller to read.
        skipWhitespace();
        boolean result = true;
    
        switch ( currentToken.type ) {
            case JsonToken.TOKEN_OBJECT_START:
                result = parseObject();
                break;

            case JsonToken.TOKEN_ARRAY_START:
                result = parseArray();
                break;

            // Strings and numbers only record the token span and clear parsed, so conversion waits
            // until a listener asks for the value.
            case JsonToken.TOKEN_STRING:
                setValueType( JsonValueType.TYPE_STRING );
                result = true;
                emitValue( value );
                break;

            case JsonToken.TOKEN_INTEGER:
                setValueType( JsonValueType.TYPE_LONG );
                result = true;
                emitValue( value );
                break;

            case JsonToken.TOKEN_REAL:
                setValueType( JsonValueType.TYPE_DOUBLE );
                result = true;
                emitValue( value );
                break;
    
            case JsonToken.TOKEN_TRUE:
                {
                    // Booleans carry their result in booleanValue directly, with no span to
                    // convert.
                    value.type = JsonValueType.TYPE_BOOLEAN;
                    value.booleanValue = true;
                    result = true;
                    emitValue( value );
                }
                break;

            case JsonToken.TOKEN_FALSE:
                {
                    value.type = JsonValueType.TYPE_BOOLEAN;
                    value.booleanValue = false;
                    result = true;
                    emitValue( value );
                }
                break;

            case JsonToken.TOKEN_NULL:
                value.type = JsonValueType.TYPE_NULL;
                result = true;
                emitValue( value );
                break;

            default:
                // Any other token, such as end of input, a stray ',' or a closing bracket, is a
                // syntax error; false makes the caller abandon its container.
                return reportError( "Syntax error: value, object or array expected.", currentToken );
       }
       return result;
    }

    private void skipWhitespace() throws Exception {
        // The do-while always consumes at least one token, so it is only called once the current
        // token has been used.
        do {
            lexer.readToken();
        }
        while ( currentToken.type == JsonToken.TOKEN_WHITESPACE );
    }    

    private boolean parseObject() throws Exception {
        // Depth is raised before the loop, so keys and member values are reported at the object's
        // depth.
        enterObject();
        
        while ( true ) {
            // Each pass starts after '{' or after a ','; a failed read means input ended, which is
            // reported below as a missing '}'.
            boolean nestedResult = lexer.readToken();

            while ( currentToken.type == JsonToken.TOKEN_WHITESPACE && nestedResult ) {
                nestedResult = lexer.readToken();
            }
            if ( !nestedResult ) {
                exitObject();
                break;
            }
    
            // A '}' here closes an empty object or follows a comma.
            if ( currentToken.type == JsonToken.TOKEN_OBJECT_END ) {
                exitObject();
                return true;
            }
    
            if ( currentToken.type == JsonToken.TOKEN_STRING ) {
                // The key is parsed in place: the closing quote in the buffer is overwritten and
                // escape sequences stay undecoded, so the listener gets the raw text between the
                // quotes.
                setValueType( JsonValueType.TYPE_STRING );
                emitKey( value.parseString( true ) );
    
                // The token directly after the key must be ':'; no whitespace token is skipped
                // first.
                if ( lexer.readToken() && currentToken.type == JsonToken.TOKEN_COLON ) {
                    // We got whole name/value pair, go ahead with value.
                    boolean bParsedValue = parseValue();
                    // A nested failure has already reported its error and read to the end; this
                    // level still ends the member and the object so the listener sees balanced
                    // calls.
                    if ( !bParsedValue ) {
                        endValue();
                        exitObject();
                        return skipToToken( JsonToken.TOKEN_OBJECT_END );
                    }

                    // After the value only '}', ',' or whitespace may follow; whitespace is
                    // skipped, and a ',' falls through to end the member and read the next key.
                    boolean nextResult = lexer.readToken();

                    if ( !nextResult ||
                            ( currentToken.type != JsonToken.TOKEN_OBJECT_END &&
                            currentToken.type != JsonToken.TOKEN_COMMA &&
                            currentToken.type != JsonToken.TOKEN_WHITESPACE ) ) {
                        endValue();
                        exitObject();
                        return reportErrorAndSkip( "Missing ',' or '}' in object declaration", lexer.getState(), JsonToken.TOKEN_OBJECT_END );
                    }
    
                    while ( currentToken.type == JsonToken.TOKEN_WHITESPACE && nextResult ) {
                        nextResult = lexer.readToken();
                    }

                    if ( currentToken.type == JsonToken.TOKEN_OBJECT_END ) {
                        endValue();
                        exitObject();
                        return true;
                    }

                    // On each path that returns normally, every key from emitKey gets exactly one
                    // endValue, which lets a listener pair keys with values.
                    endValue();
                }
                else {
                    endValue();
                    exitObject();
                    return reportErrorAndSkip( "Missing ':' after object member name", lexer.getState(), JsonToken.TOKEN_OBJECT_END );
                }
            }
            else {
                // Any token that is neither a key string nor '}' ends the object as an error.
                exitObject();
                break;
            }
        }
    
        // Still going? Loop is broken due to syntax error/invalid token. 
        return reportErrorAndSkip( "Missing '}' or object member name", lexer.getState(), JsonToken.TOKEN_OBJECT_END );
    }

    private boolean parseArray() throws Exception {
        enterArray();
        // Whitespace is skipped and the next character peeked without reading a token, so an empty
        // array is caught before parseValue would reject ']' as a syntax error.
        lexer.skipWhitespace();
    
        // Step right out if we got an empty array.
        if ( lexer.peekChar() == ']' ) {
            lexer.readToken(); // eat ']'
            exitArray();
            return true;
        }
    
        do {
            // parseValue skips leading whitespace itself, so elements may be preceded by
            // whitespace.
            boolean bParsedValue = parseValue();
            if ( !bParsedValue ) {
                exitArray();
                return skipToToken( JsonToken.TOKEN_ARRAY_END );
            }

            // After each element the next non-whitespace token must be ',' or ']'; a ',' loops to
            // the next element, so "[1,]" reaches parseValue with ']' and fails there as a syntax
            // error.
            boolean readResult = lexer.readToken();
            while ( currentToken.type == JsonToken.TOKEN_WHITESPACE && readResult ) {
                readResult = lexer.readToken();
            }

            boolean syntaxErr = ( ( currentToken.type != JsonToken.TOKEN_COMMA ) && ( currentToken.type != JsonToken.TOKEN_ARRAY_END ) );
            if ( !readResult || syntaxErr ) {
                exitArray();
                return reportErrorAndSkip( "Missing ',' or ']' in array declaration", lexer.getState(), JsonToken.TOKEN_ARRAY_END );
            }
        }
        while ( currentToken.type != JsonToken.TOKEN_ARRAY_END );
    
        exitArray();
        return true;
    }

    private void setValueType( int t ) {
        // Clearing parsed makes the getters convert this new span instead of returning the
        // previous value's cached result.
        value.parsed = false;
        value.start = currentToken.start;
        value.end = currentToken.end;
        value.type = t;
    }

    private boolean reportError( String msg, JsonToken tok ) throws Exception {
        // Always returns false so callers can pass it on as their own result.
        emitError( Helpers.staticString( msg ) );
        return false;
    }

    private boolean reportErrorAndSkip( String msg, JsonToken tok, int skipToToken ) throws Exception {
        reportError( msg, tok );
        // The skip reads to the end of input, so after a reported error the only further callbacks
        // are the closing ones of enclosing levels.
        return skipToToken( skipToToken );
    }

    /**
     *  Reads tokens until the end of the input is reached.
     */
    private boolean skipToToken( int tokType ) {
        do {
            lexer.readToken();
        }
        while ( currentToken.type != JsonToken.TOKEN_EOF );
        // Always false, so the failure propagates outward through every enclosing container.
        return false;
    }

    // Object wrappers

    public void throwAbort() throws Exception {
        // Caught only in parse, which unwinds all recursion at once and turns the abort into a
        // true result.
        throw new ParseAbortException();
    }

    public boolean enterObject() throws Exception {
        // Depth rises before onObjectStart and falls after onObjectEnd, so both report the same
        // value; starting from depth 0, the outermost container is at depth 1.
        ++depth;
        if ( !listener.onObjectStart( depth ) ) {
            throwAbort();
        }
        return true;
    }

    public boolean exitObject() throws Exception {
        if ( !listener.onObjectEnd( depth ) ) {
            throwAbort();
        }
        --depth;
        return true;
    }

    public boolean emitKey( String key ) throws Exception {
        if ( !listener.onKey( depth, key ) ) {
            throwAbort();
        }
        return true;
    }

    public boolean endValue() throws Exception {
        if ( !listener.onValueEnd( depth ) ) {
            throwAbort();
        }
        return true;
    }

    public boolean enterArray() throws Exception {
        // Same ordering as objects: start and end of one array report the same depth.
        ++depth;
        if ( !listener.onArrayStart( depth ) ) {
            throwAbort();
        }
        return true;
    }

    public boolean exitArray() throws Exception {
        if ( !listener.onArrayEnd( depth ) ) {
            throwAbort();
        }
        --depth;
        return true;
    }

    public boolean emitValue( JsonValue value ) throws Exception {
        if ( !listener.onValue( depth, value ) ) {
            throwAbort();
        }
        return true;
    }

    public boolean emitError( String error ) throws Exception {
        // Only this wrapper tolerates a missing listener, so errors can be reported with none set.
        if ( null == listener ) {
            return true;
        }
        if ( !listener.onError( error ) ) {
            throwAbort();
        }
        return true;
    }

    private JsonTokenizer lexer;
    private JsonToken currentToken;
    /**
     * One instance is reused for every value, and parse points its buffer at each new input.
     */
    private JsonValue value;
    private JsonListener listener;
    private GVector<JsonListener> listenerStack;
    private GVector<GCommon> nodeStack;
    /**
     * Per listener, indent is the depth it was given and offset the parser depth when it was
     * pushed; pop uses both to restore depth.
     */
    private GVector<Long> indentStack;
    private GVector<Long> offsetStack;
    /**
     * Nesting depth as reported to the current listener; pushListenerAt and pop rebase it.
     */
    private int depth;
}
