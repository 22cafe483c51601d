package com.briroto.android.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

public class JsonTokenizer implements GCommon
{

    /**
     * The range is end-exclusive: _end is one past the last readable char. The token keeps the
     * buffer alongside its start/end offsets into it.
     */
    public void setInput(char[] buffer, int start, int end) {
        _chars = buffer;
        _pos = start;
        _end = end;
        _state.buffer = buffer;
    }

    public boolean readToken()
    {
        boolean valid = true;
        skipWhitespace();
        _state.start = _pos;

        // nextChar yields 0 once _pos reaches _end, so case 0 reports end of input. A literal '\0'
        // in the buffer lands in the same case.
        char ch = nextChar();
        switch (ch) {
            case 0: {
                // end of input
                _state.type = 1;
                break;
            }
            case '{': _state.type = 2; break;
            case '}': _state.type = 3; break;
            case '[': _state.type = 4; break;
            case ']': _state.type = 5; break;
            case ',': _state.type = 12; break;
            case ':': _state.type = 13; break;
            // The first letter is already consumed here. matchLiteral checks the next 3 chars (4
            // for false) against the stored keyword tail.
            case 't': _state.type = 9; valid = matchLiteral(_trueToken, 3); break;
            case 'f': _state.type = 10; valid = matchLiteral(_falseToken, 4); break;
            case 'n': _state.type = 11; valid = matchLiteral(_nullToken, 3); break;
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            // The token starts as type 7, and readNumber switches it to 8 on any '.', 'e', 'E',
            // '+' or '-'. For example, "-12.5," consumes '-', 1, 2, '.', 5 as type 8 and stops
            // before ','. The form isn't checked, so "1-2" also scans as one type-8 token.
            case '9': _state.type = 7; readNumber(); break;
            case '"': _state.type = 6; valid = readString(); break;
            case '/': _state.type = 14; valid = readComment(); break;
            default: valid = false; break;
        }

        if (!valid) {
            // error token
            _state.type = 15;
        }

        _state.end = _pos;
        return valid;
    }

    public JsonToken getState()
    {
        return _state;
    }

    /**
     * Reads without checking _end, so call it only while characters remain.
     */
    public char peekChar()
    {
        return _chars[_pos];
    }

    public void skipWhitespace()
    {
        for (; ; ) {
            if (_pos == _end) {
                break;
            }
            switch (_chars[_pos]) {
                case ' ':
                case '\t':
                case '\r':
                case '\n': {
                    // whitespace
                    _pos++;
                    break;
                }
                default: {
                    return;
                }
            }
        }
    }

    private char nextChar()
    {
        char ch;
        if (_pos != _end) {
            ch = _chars[_pos++];
        }
        else {
            ch = 0;
        }
        return ch;
    }

    /**
     * A backslash consumes the next char unconditionally, so \" does not end the string. Returns
     * true only if a closing quote was read; reaching _end first gives false.
     */
    private boolean readString()
    {
        char ch = 0;
        for (; ; ) {
            if (_pos == _end) {
                break;
            }
            ch = nextChar();
            if (ch == '\\') {
                nextChar();
                continue;
            }
            if (ch == '"') {
                break;
            }
        }
        return (ch == '"');
    }

    private boolean readComment()
    {
        boolean valid = false;
        // The char after '/' is consumed even when it is neither '*' nor '/', and the token then
        // becomes an error.
        char ch = nextChar();
        if (ch == '*') {
            valid = readBlockComment();
        }
        else if (ch == '/') {
            valid = readLineComment();
        }
        return valid;
    }

    private boolean readBlockComment()
    {
        char ch = 0;
        for (; ; ){
            if (_pos == _end) {
                break;
            }
            ch = nextChar();
            if (ch == '*') {
                // Looks one char ahead only while inside the range, so a block ending in "*" right
                // at end stays unterminated.
                if (_pos != _end && _chars[_pos] == '/') {
                    break;
                }
            }
        }
        // On success the loop leaves _pos on the closing '/', which this call consumes. At end of
        // input nextChar returns 0, so the comment is reported invalid.
        return (nextChar() == '/');
    }

    private boolean readLineComment()
    {
        char ch = 0;
        for (; ; ){
            if (_pos == _end) {
                break;
            }
            ch = nextChar();
            if ((ch == '\r') || (ch == '\n')) {
                break;
            }
        }
        // A comment that runs to end of input without a line break is still valid. The '\r' or
        // '\n' that ends it is included in the token.
        return true;
    }

    public static boolean isOneOf(char ch, char option1, char option2, char option3, char option4)
    {
        return ((ch == option1) || (ch == option2) || (ch == option3) || (ch == option4));
    }

    public static boolean isOneOf(char ch, char option1, char option2, char option3, char option4, char option5)
    {
        return ((ch == option1) || (ch == option2) || (ch == option3) || (ch == option4) || (ch == option5));
    }

    private void readNumber()
    {
        for (; ;) {
            if (_pos == _end) {
                return;
            }
            char ch = _chars[_pos];
            if (ch < '0' || ch > '9') {
                if (!isOneOf(ch, '.', 'e', 'E', '+', '-')) {
                    break;
                }
                // number with fraction or exponent
                _state.type = 8;
            }
            _pos++;
        }
    }

    private boolean matchLiteral(String literal, int length)
    {
        char[] chars = literal.toCharArray();
        // The length check keeps the comparison inside the range. On a mismatch _pos does not
        // advance, so the error token ends just after the first letter.
        if (_end - _pos < length) {
            return false;
        }
        // Compares from the last char backward. With length 3, i tests 3, 2 and 1 as nonzero, and
        // the body sees indices 2, 1 and 0.
        for (int i = length; 0 != i--; ) {
            if (_chars[_pos + i] != chars[i]) {
                return false;
            }
        }
        _pos += length;
        return true;
    }

    private char[] _chars;
    private int _pos;
    private int _end;
    /**
     * One token object is reused by every readToken, so the next read overwrites what getState
     * returned. Copy the fields out before reading again.
     */
    private JsonToken _state = new JsonToken();
    private String _trueToken = Helpers.reveal("rue");
    private String _falseToken = Helpers.reveal("alse");
    private String _nullToken = Helpers.reveal("ull");

}
