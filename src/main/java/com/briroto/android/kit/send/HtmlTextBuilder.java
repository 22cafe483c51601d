package com.briroto.android.kit.send;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * This class help build a string of text that uses HTML tags suitable
 * to display in a TextView widget.
 */
public class HtmlTextBuilder 
{
    public HtmlTextBuilder()
    {
        buffer = new StringBuilder();
    }

    /**
     * Appends a start color tag with the given color.
     * 
     * @param color  RGBA color.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder appendColor(int color)
    {
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        // Alpha is dropped. For example, 0xFFDA1D5D becomes <font color="#DA1D5D">.
        buffer.append(String.format("<font color=\"" + "#%02X%02X%02X" + "\">", r, g, b));
        return this;        
    }

    /**
     * Clears the current buffer.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder clear()
    {
        buffer.setLength(0);
        return this;        
    }

    /**
     * Appends a end color tag.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder endColor()
    {
        buffer.append("</font>");
        return this;        
    }

    /**
     * Turns on a bold state on the builder.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder beginBold()
    {
        buffer.append("<b>");
        return this;        
    }

    /**
     * Turns off the bold state on the builder.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder endBold()
    {
        buffer.append("</b>");
        return this;        
    }

    /**
     * Appends a character to the builder.
     * 
     * @param c  The character to append.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder append(char c)
    {
        return appendEscaped(String.valueOf(c));
    }

    /**
     * Appends a plain string to the builder.
     * 
     * @param str   The string to append.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder appendEscaped(String str)
    {
        // Text is HTML-encoded before newlines become <br>, so the inserted tags are not escaped
        // themselves.
        str = TextUtils.htmlEncode(str).replace("\n", "<br>");
        buffer.append(str);
        return this;        
    }
    
    /**
     * Appends an int  to the builder.
     * 
     * @param val  The value to append.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder appendInt(int val)
    {
        buffer.append(val);
        return this;        
    }
    
    /**
     * Does a check to see if the original string has some of the match string embedded
     * within it.
     *
     * @param bigString     The string to search.
     * @param matchInfo     An array of booleans set to true for each match when 
     *                      there is a match and this array is not null.
     * @param matchString   The search match string. 
     * @param wordPrefix    An array of characters to use as word prefixes when searching.
     * 
     * @return True if there was a match.
     */
    public static boolean matchHighlights(String bigString, boolean[] matchInfo, String matchString, char[] wordPrefix)
    {
        // Convert strings to lower case.
        bigString   = bigString.toLowerCase();
        // Both strings are lowercased first, so matching ignores case. Indexes stay aligned only
        // while lowercasing keeps lengths unchanged.
        matchString = matchString.toLowerCase();

        // Check the start of the string.
        boolean ret = false;
        final int matchLength = matchString.length();
        if (bigString.startsWith(matchString)) {
            if (null == matchInfo) {
                // With no matchInfo array, the first hit returns at once without scanning further.
                return true;
            }
            // matchInfo must be at least as long as the match string. For example, "sea" in
            // "seattle" flags indexes 0 to 2.
            for (int i=0; i<matchLength; ++i) {
                matchInfo[i] = true;
            }
            ret = true;
        }
        
        // If word prefixes aren't provided, return with the current results.
        if (null == wordPrefix) {
            return ret;
        }
        
        // Search for the match string within the big string that also has one of
        // the given word prefix characters in front of it.
        for (char prefixChar : wordPrefix) {
            // The prefix character is part of the search but is not highlighted, which is why the
            // loop below starts at 1.
            String findStr = prefixChar + matchString;
            int findLength = findStr.length();
            int start = 0;
            while (true) {
                final int index = bigString.indexOf(findStr, start);
                if (index < 0) {
                    break;
                }
                
                // If a highlight info array is provided, then apply the highlight
                // information to it, otherwise just return indicating there's a match.
                if (null == matchInfo) {
                    return true;
                }
                for (int i=1; i<findLength; ++i) {
                    // For example, prefix ' ' and "pa" in "the park" give index 3, and indexes 4
                    // and 5 are flagged.
                    matchInfo[index+i] = true;
                }
                // The search resumes past the whole found text, so matches never overlap.
                start = index + findLength;
                ret = true;
            }
        }
        
        // Return the results.
        return ret;
    }

    /**
     * Appends the text, coloring the characters flagged in the match info.
     * 
     * @param text       The text to append.
     * @param matchInfo  Flags marking which characters to highlight.
     * 
     * @return The instance of HtmlTextBuilder used to append.
     */
    public HtmlTextBuilder appendHighlighted(String text, boolean[] matchInfo)
    {
        final int len = matchInfo.length;
        // Characters beyond the shorter of the text or matchInfo are dropped from the output.
        final int sLen = Math.min(text.length(), len);
        final StringBuilder buff = new StringBuilder(sLen);
        boolean isHighlighting = false;
        for (int i=0; i<sLen; ++i) {
            if ((matchInfo[i]) && (!isHighlighting)) {
                // Pending plain text is flushed before the color tag opens, so the tags fall
                // exactly on run boundaries.
                if (buff.length() > 0) {
                    appendEscaped(buff.toString());
                    buff.setLength(0);
                }
                appendColor(Color.rgb(0xDA, 0x1D, 0x5D));
                isHighlighting = true;
            } else if ((!matchInfo[i]) && (isHighlighting)) {
                if (buff.length() > 0) {
                    appendEscaped(buff.toString());
                    buff.setLength(0);
                }
                endColor();
                isHighlighting = false;
            }
            
            buff.append(text.charAt(i));
        }
        
        // Append anything that's remaining as the last item.
        if (buff.length() > 0) {
            appendEscaped(buff.toString());
            buff.setLength(0);
        }
        
        // Close off any open tag.
        if (isHighlighting) {
            // A highlight that runs to the end of the text is closed here, so every opened font
            // tag is ended.
            endColor();
        }
        
        return this;
    }

    /**
     * Gets the current number of characters in the buffer.
     * 
     * @return The number of characters in the buffer.
     */
    public int length()
    {
        return buffer.length();
    }
    
    /**
     * Converts the current buffer and formatting into a Spanned string.
     * 
     * @return The spanned string.
     */
    public Spanned toSpanned()
    {
        // This parses the buffer as HTML, so only text added through appendEscaped is shown
        // literally.
        return Html.fromHtml(buffer.toString());
    }
    
    /**
     * Gets a HTML string from the builder.
     * 
     * @return The HTML string.
     */
    @Override
    public String toString()
    {
        return buffer.toString();
    }

    // Private helpers.
    private StringBuilder buffer;
}
