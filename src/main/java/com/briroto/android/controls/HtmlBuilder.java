package com.briroto.android.controls;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Builds up Html strings, escaping any appended text.
 */
class HtmlBuilder {

    HtmlBuilder() {
        buffer = new StringBuilder();
    }

    /**
     * The color is written as #AARRGGBB, with alpha first, in upper-case hex.
     */
    HtmlBuilder openColorTag(int color) {
        buffer.append(String.format("<font color=\"#%02X%02X%02X%02X\">", Color.alpha(color), Color
                .red(color), Color.green(color), Color.blue(color)));
        return this;
    }

    HtmlBuilder clear() {
        buffer.setLength(0);
        return this;
    }

    HtmlBuilder closeFontTag() {
        buffer.append("</font>");
        return this;
    }

    HtmlBuilder openBoldTag() {
        buffer.append("<b>");
        return this;
    }

    HtmlBuilder closeBoldTag() {
        buffer.append("</b>");
        return this;
    }

    HtmlBuilder appendChar(char ch) {
        return appendText(String.valueOf(ch));
    }

    /**
     * Text is HTML-escaped before newlines become <br>, so the inserted tags are not escaped.
     */
    HtmlBuilder appendText(String text) {
        buffer.append(TextUtils.htmlEncode(text).replace("\n", "<br>"));
        return this;
    }

    HtmlBuilder appendInt(int value) {
        buffer.append(value);
        return this;
    }

    /**
     * Case-insensitive match. It succeeds when the target starts with the search, or when the
     * search appears right after one of the prefix characters. With indices null it returns on the
     * first hit. Otherwise it marks the matched character positions, so indices must be at least
     * as long as the target.
     */
    static boolean matchQuery(String target, boolean[] indices, String search, char[] prefixes) {
        // Remember search information.
        boolean matched = false;
        String targetLower = target.toLowerCase();
        String searchLower = search.toLowerCase();
        int searchLength = searchLower.length();

        // Check whether the whole target starts with the query.
        if (targetLower.startsWith(searchLower)) {
            if (null == indices) {
                return true;
            }

            for (int i = 0; i < searchLength; i++) {
                indices[i] = true;
            }

            matched = true;
        }

        // If we have any prefixes, check those as well.
        if (null != prefixes) {
            // Check for matches at prefix points.
            for (char prefix : prefixes) {
                String prefixedSearchStr = prefix + searchLower;
                int prefixedSearchLength = prefixedSearchStr.length();
                int searchFrom = 0, searchIndex;
                while ((searchIndex = targetLower.indexOf(prefixedSearchStr, searchFrom)) >= 0) {
                    if (null == indices) {
                        return true;
                    }

                    // The offset starts at 1 so the prefix character itself is not highlighted.
                    for (int offset = 1; offset < prefixedSearchLength; offset++) {
                        indices[searchIndex + offset] = true;
                    }
                    // The search resumes after the whole match, so overlapping occurrences are not
                    // marked.
                    searchFrom = searchIndex + prefixedSearchLength;

                    matched = true;
                }
            }
        }

        // Indicate if we had a match or not.
        return matched;
    }

    /**
     * Writes target with highlighted runs wrapped in a color tag. Only as many characters as the
     * shorter of target and highlights are written, and each run is escaped as one block.
     */
    HtmlBuilder appendHighlighted(String target, boolean[] highlights) {
        StringBuilder scratchBuilder = new StringBuilder(Math.min(target.length(), highlights.length));
        boolean scratchHighlighted = false;
        for (int i = 0, count = Math.min(target.length(), highlights.length); i < count; i++) {
            // See if we have a highlighting status change.
            if (highlights[i] && !scratchHighlighted) {
                // Switch to highlighted. Write/reset buffer contents.
                if (scratchBuilder.length() > 0) {
                    appendText(scratchBuilder.toString());
                    scratchBuilder.setLength(0);
                }

                // Open our color tag.
                openColorTag(Color.rgb(0xDA, 0x1D, 0x5D));

                // Remember we changed state.
                scratchHighlighted = true;
            } else if (!highlights[i] && scratchHighlighted) {
                // Switch to unhighlighted. Write/reset buffer contents.
                if (scratchBuilder.length() > 0) {
                    appendText(scratchBuilder.toString());
                    scratchBuilder.setLength(0);
                }

                // Close our color tag.
                closeFontTag();

                // Remember we changed state.
                scratchHighlighted = false;
            }

            // Append the character.
            scratchBuilder.append(target.charAt(i));
        }

        // Write the remaining buffer contents.
        if (scratchBuilder.length() > 0) {
            appendText(scratchBuilder.toString());
            scratchBuilder.setLength(0);
        }

        // If our color tag is still open, close it.
        if (scratchHighlighted) {
            closeFontTag();
        }

        // Return ourselves so we can chain.
        return this;
    }

    int length() {
        return buffer.length();
    }

    Spanned toSpanned() {
        return Html.fromHtml(buffer.toString());
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    // State
    private StringBuilder buffer;

}
