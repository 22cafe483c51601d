package com.briroto.android.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 *  Description of single value read by lexer. It is reported to all callbacks
 *  which are registered using 'JsonListener'. If some callback wants to save
 *  JSON value for later use, it must copy and not modify data of this class.
 */
public class JsonValue implements GCommon {
    /**
     *  type of the value
     */
    public int type;

    /**
     *  start of the token in value buffer
     */
    public int start;

    /**
     *  end of the token in value buffer
     */
    public int end;

    /**
     *  value buffer
     */
    public char[] buffer;

    /**
     *  is value successfully parsed
     */
    public boolean parsed;

    /**
     *  is value valid
     */
    public boolean valid;

    /**
     *  boolean value if value is boolean
     */
    public boolean booleanValue;

    /**
     *  long value of the token
     */
    private long longValue;

    /**
     *  double value of the token
     */
    private double doubleValue;

    /**
     *  string value if type is string
     */
    private String stringValue;

    /**
     *  Constructor sets type to -1 (invalid).
     */
    public JsonValue() {
        // Starts valid with nothing parsed; the first getLong, getDouble or parseString call fills
        // the cached fields and sets 'parsed'.
        start = 0;
        end = 0;
        type = -1;
        parsed = false;
        valid = true;
        booleanValue = false;
        longValue = 0;
        doubleValue = 0;
        stringValue = null;
    }

    /**
     *  Returns the type of the value.
     */
    public int getType() {
        return type;
    }

    /**
     *  Returns the boolean value.
     */
    public boolean getBoolean() {
        return booleanValue;
    }

    /**
     *  Returns long from token if type of token allows this.
     */
    public long getLong() {
        // One 'parsed' flag covers every cached field, so after getDouble ran on a string value,
        // getLong returns the 0 left by the constructor instead of converting.
        if ( parsed ) {
            return longValue;
        }

        switch ( type ) {
            case JsonValueType.TYPE_LONG:
                parsed = true;
                valid = parseLongValue();
                break;

            case JsonValueType.TYPE_DOUBLE:
                parsed = true;
                valid = parseDoubleValue();
                break;

            // A quoted number such as "\"42\"" is converted by stripping the quotes; getDouble has
            // no such case and reports NaN for strings.
            case JsonValueType.TYPE_STRING:
                parsed = true;
                valid = parseStringAsLong();
                break;
        }
        return longValue;
    }

    /**
     *  Returns double from token if type of token allows this.
     */
    public double getDouble() {
        if ( parsed ) {
            return doubleValue;
        }

        switch ( type ) {
            case JsonValueType.TYPE_LONG:
                parsed = true;
                valid = parseLongValue();
                break;

            case JsonValueType.TYPE_DOUBLE:
                parsed = true;
                valid = parseDoubleValue();
                break;

            // Booleans, strings and null yield NaN and still count as valid.
            default:
                parsed = true;
                valid = true;
                doubleValue = Double.NaN;
                break;
        }
        return doubleValue;
    }

    /**
     *  Extracts string representation of field.
     *  <p>
     *  With in-place parsing the closing quote in the buffer is overwritten and
     *  escape sequences are not decoded. Otherwise escape sequences are decoded
     *  into the buffer. Returns null if the value is not a string or contains
     *  an invalid escape sequence.
     */
    public String parseString( boolean inPlace ) {
        // Runs for strings only; start and end include both quotes, so the text lies in start+1 to
        // end-1.
        if ( JsonValueType.TYPE_STRING != type ) {
            return null;
        }

        if ( parsed ) {
            return stringValue;
        }

        parsed = true;
        valid = true;

        // Decoding writes back into the same buffer behind the read position; an escape never
        // expands, so 'write' never passes 'current'.
        int startWriting = start + 1;
        int write = startWriting;
        int current = write;
        int end2 = end - 1;

        if ( inPlace ) {
            // Overwrites the closing quote so the text ends in a 0 terminator; escapes stay raw,
            // which is how object keys are read.
            buffer[end2] = (char) 0;
        } else {
            stringValue = null;

            while ( current != end2 ) {
                // 1 char copy
                char ch = buffer[current++];

                // copy until it reach escape character
                if ( ch == '\\' ) {
                    // end without escaped end character
                    if ( current == end2 ) {
                        // A backslash right before the closing quote leaves no escaped character.
                        valid = false;
                        return null;
                    }

                    ch = buffer[current++];
                    switch ( ch ) {
                        case '"':
                            buffer[write++] = '"';
                            break;

                        case '/':
                            buffer[write++] = '/';
                            break;

                        case '\\':
                            buffer[write++] = '\\';
                            break;

                        case 'b':
                            buffer[write++] = '\b';
                            break;

                        case 'f':
                            buffer[write++] = '\f';
                            break;

                        case 'n':
                            buffer[write++] = '\n';
                            break;

                        case 'r':
                            buffer[write++] = '\r';
                            break;

                        case 't':
                            buffer[write++] = '\t';
                            break;

                        case 'u':
                            // 'current' is advanced by 4 before the check; that does no harm
                            // because a failure returns at once.
                            int cp = parseHex4( current, end2 );
                            current += 4;
                            if ( -1 == cp ) {
                                valid = false;
                                return null;
                            }
    
                            if ( cp >= 0xD800 && cp <= 0xDBFF ) {
                                // surrogate
                                if ( end2 - current < 6 ) {
                                    valid = false;
                                    return null;
                                }
                                if ( '\\' != buffer[current++] || 'u' != buffer[current++] ) {
                                    valid = false;
                                    return null;
                                }
    
                                int surrCp = parseHex4( current, end2 );
                                current += 4;
                                if ( -1 == surrCp ) {
                                    valid = false;
                                    return null;
                                }
    
                                // Combines the pair into one code point, e.g. D83D and DE00 give
                                // 0x10000 + (0x3D << 10) + 0x200 = 0x1F600.
                                cp = 0x10000 + ( ( ( cp & 0x3ff ) << 10 ) + ( surrCp & 0x3ff ) );
                            }
    
                            // Splits the code point back into two chars, e.g. 0x1F600 gives 0xD83D
                            // and 0xDE00.
                            if ( cp > 0xffff ) {
                                // code points beyond the BMP are stored as a UTF-16 surrogate pair
                                buffer[write++] = (char) ( 0xd800 + ( ( cp - 0x10000 ) >> 10 ) );
                                buffer[write++] = (char) ( 0xdc00 + ( ( cp - 0x10000 ) & 0x3ff ) );
                            } else {
                                buffer[write++] = (char) cp;
                            }
                            break;

                        default:
                            valid = false;
                            return null;
                    }
                } else {
                    buffer[write++] = ch;
                }
            }
            // Terminates the shorter decoded text; the write position is at most the old closing
            // quote index, so it stays in the buffer.
            buffer[write] = (char) 0;
            end2 = write;
        }

        if ( valid ) {
            stringValue = new String( buffer, startWriting, end2 - startWriting );
        }
        return stringValue;
    }

    /**
     *  Returns a copy of the parsed string.
     */
    public String getString( boolean inPlace ) {
        String str = parseString( inPlace );
        if ( null == str ) {
            return null;
        }
        // Copies the result so the caller does not share the String cached in this reusable value.
        return new String( str.toCharArray() );
    }

    /**
     * Reads exactly four hex digits of either case from the buffer and returns -1 if fewer remain
     * or a digit is not hex.
     */
    private int parseHex4( int start, int end ) {
        int len = end - start;
        if ( len < 4 ) {
            return -1;
        }

        int result = 0;
        for ( int ix = 0; ix < 4; ix++ ) {
            char ch = buffer[start++];
            result <<= 4;
            if ( ch >= '0' && ch <= '9' ) {
                result += ( char )( ch - '0' );
                continue;
            }
            if ( ch >= 'a' && ch <= 'f' ) {
                result += ( char )( ch - 'a' + 10 );
                continue;
            }
            if ( ch >= 'A' && ch <= 'F' ) {
                result += ( char )( ch - 'A' + 10 );
                continue;
            }
            return -1;
        }

        return result;
    }

    /**
     * Writes cp as 1 to 4 UTF-8 bytes, one per char, and returns the count, or 0 above 0x10FFFF;
     * e.g. 0xE9 gives 0xC3 0xA9.
     */
    private static int encodeUtf8( int cp, int position, char data[] ) {
        if ( cp <= 0x7f ) {

            data[position] = (char) cp;
            return 1;

        }

        if ( cp <= 0x07ff ) {

            data[position + 1] = (char) ( 0x80 | ( cp & 0x3f ) );
            data[position + 0] = (char) ( 0xc0 | ( ( cp >> 6 ) & 0x1f ) );
            return 2;

        }

        if ( cp <= 0xffff ) {

            data[position + 2] = (char) ( 0x80 | ( cp & 0x3f ) );
            data[position + 1] = (char) ( 0x80 | ( ( cp >> 6 ) & 0x3f ) );
            data[position + 0] = (char) ( 0xe0 | ( ( cp >> 12 ) & 0x0f ) );
            return 3;

        }

        if ( cp <= 0x10ffff ) {

            data[position + 3] = (char) ( 0x80 | ( cp & 0x3f ) );
            data[position + 2] = (char) ( 0x80 | ( ( cp >> 6 ) & 0x3f ) );
            data[position + 1] = (char) ( 0x80 | ( ( cp >> 12 ) & 0x3f ) );
            data[position + 0] = (char) ( 0xf0 | ( ( cp >> 18 ) & 0x07 ) );
            return 4;

        }

        return 0;
    }

    /**
     *  Parses long from token.
     */
    private boolean parseLongValue() {
        // Adds a 0 terminator at 'end' for the conversion and then puts the original char back,
        // since the next token starts there.
        char tmp = buffer[end];
        buffer[end] = (char) 0;

        String str = new String( buffer, start, end - start );
        longValue = Helpers.strToLong( str );
        doubleValue = longValue;

        buffer[end] = tmp;

        return true;
    }

    /**
     *  Parses double from token.
     */
    private boolean parseDoubleValue() {
        char tmp = buffer[end];
        buffer[end] = (char) 0;

        String str = new String( buffer, start, end - start );
        doubleValue = Helpers.strToDouble( str );
        // The cast truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
        longValue = (long) doubleValue;

        buffer[end] = tmp;

        return true;
    }

    /**
     *  Parses long from a quoted token.
     */
    private boolean parseStringAsLong() {
        // Overwrites the closing quote and, unlike the numeric parsers, does not restore it.
        buffer[end - 1] = (char) 0;

        String str = new String( buffer, start + 1, end - 1 - ( start + 1 ) );
        longValue = Helpers.strToLong( str );
        doubleValue = longValue;

        return true;
    }
}
