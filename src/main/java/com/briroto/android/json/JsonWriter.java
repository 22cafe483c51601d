/*
 * Serializes a GValue tree to JSON text in a StringBuilder by recursion. writeValue dispatches on
 * the value's numeric type code and calls writeArray or writeObject for containers, which call
 * writeValue again for each element or member. A null reference, a null-typed value and a NaN
 * double are all written as the literal null.
 */
package com.briroto.android.json;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 *  Class used to simplify JSON formatting tasks.
 */
class JsonWriter {
    /**
     * Only static methods are offered, so no instance is needed.
     */
    private JsonWriter() {
    }

    /**
     *  This will write the given value to the stringbuilder as JSON data.
     */
    public static void writeValue( StringBuilder sb, GValue value ) {
        if ( null == value ) {
            sb.append( "null" );
            return;
        }

        switch ( value.getType() ) {
            case 1: // array
                writeArray( sb, value );
                break;

            case 2: // object
                writeObject( sb, value );
                break;

            case 4: // double
                {
                    double num = value.getDouble();
                    // JSON has no NaN literal, so NaN is written as null.
                    if ( Double.isNaN( num ) ) {
                        sb.append( "null" );
                    }
                    else {
                        sb.append( num );
                    }
                }
                break;

            case 8: // long
                sb.append( value.getLong() );
                break;

            case 16: // boolean
                sb.append( value.getBoolean() ? "true" : "false" );
                break;

            case 32: // string
                {
                    String str = value.getString();
                    // An empty string, or one whose escaped form is empty, is written as two
                    // quotes.
                    if ( Helpers.isEmpty( str ) ) {
                        sb.append( "\"\"" );
                        break;
                    }
                    String escStr = Helpers.escapeString( str );
                    if ( Helpers.isEmpty( escStr ) ) {
                        sb.append( "\"\"" );
                        break;
                    }
                    sb.append( '"' );
                    sb.append( escStr );
                    sb.append( '"' );
                }
                break;

            case 64: // null
                sb.append( "null" );
                break;
        }
    }

    /**
     *  This will write the given value to the stringbuilder as a JSON array.
     */
    private static void writeArray( StringBuilder sb, GValue value ) {
        sb.append( '[' );
        int sz = value.size();
        for ( int i = 0; i < sz; i++ ) {
            writeValue( sb, value.getObjectAt( i ) );
            // A comma follows every element but the last; e.g. with three elements, after indices
            // 0 and 1, and an empty array gives [].
            if ( i < sz - 1 ) {
                sb.append( ',' );
            }
        }
        sb.append( ']' );
    }

    /**
     *  This will write the given value to the stringbuilder as a JSON object.
     */
    private static void writeObject( StringBuilder sb, GValue value ) {
        sb.append( '{' );
        // Members are written in the order getKeys enumerates them; keys get the same escaping as
        // string values, but are quoted even when empty.
        Enumeration e = value.getKeys();
        boolean more = e.hasMoreElements();
        while ( more ) {
            String key = (String) e.nextElement();
            sb.append( '\"' );
            sb.append( Helpers.escapeString( key ) );
            sb.append( "\":" );
            writeValue( sb, value.getObject( key ) );
            // Checking for another key after each member puts commas only between members, so an
            // object with no keys gives {}.
            more = e.hasMoreElements();
            if ( more ) {
                sb.append( ',' );
            }
        }
        sb.append( '}' );
    }
}
