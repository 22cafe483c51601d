/*
 * Answers the Page.getResourceTree and Page.getResourceContent requests, each with a reply holding
 * the request's id, a null error and a result. The tree comes from FrameTree, and content is read
 * from the app's FileStore only for names the store currently lists. Content of .dat names is
 * reindented by formatJson, and the root frame and missing files get fixed explanatory text.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class PageDomain
{
    /**
     * Indents JSON text for display, one value per line.
     */
    private static String formatJson(String data)
    {
        // Walks the text once, tracking nesting depth and whether it is inside a string; outside
        // strings the input's whitespace is dropped and new breaks and four-space indents are
        // added. For {"a":[1,2]} the output is "{", then "a": [ at one indent, 1, and 2 at two
        // indents, ] at one indent and } at none.
        StringBuilder sb = new StringBuilder();
        String indent = Helpers.literal("    ");
        int depth = 0;
        boolean inQuote = false;
        char[] chars = data.toCharArray();
        int length = data.length();

        for(int i = 0; i < length; i++)
        {
            char c = chars[i];

            switch (c)
            {
                case '{':
                case '[':
                    sb.append(c);

                    // Brackets inside strings are copied with no break or depth change, so string
                    // contents stay on one line.
                    if(!inQuote)
                    {
                        sb.append('\n');

                        for(int k = 0; k < depth + 1; k++)
                        {
                            sb.append(indent);
                        }

                        depth++;
                    }

                    break;
                case '}':
                case ']':
                    if(!inQuote)
                    {
                        // Depth drops first so the closing bracket lines up with the line that
                        // opened it.
                        depth--;
                        sb.append('\n');

                        for(int k = 0; k < depth; k++)
                        {
                            sb.append(indent);
                        }
                    }

                    sb.append(c);

                    break;

                case '"':
                    // A quote right after a backslash is escaped and does not end the string.
                    if(i > 0 && chars[i - 1] != '\\')
                    {
                        inQuote = !inQuote;
                    }

                    sb.append(c);
                    break;
                case ',':
                    sb.append(c);

                    if(!inQuote)
                    {
                        sb.append('\n');

                        for(int k = 0; k < depth; k++)
                        {
                            sb.append(indent);
                        }
                    }
                    break;
                case ':':
                    if(!inQuote)
                    {
                        sb.append(": ");
                    }
                    else
                    {
                        sb.append(c);
                    }

                    break;
                // Outside strings whitespace is skipped so the input's own layout does not mix
                // with the inserted breaks; inside strings it is kept.
                case '\n':
                case '\t':
                case ' ':
                    if(inQuote)
                    {
                        sb.append(c);
                    }
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Tells whether the name is one of the files listed by the factory.
     */
    private static boolean isListedFile(FileStore factory, String name)
    {
        // Compares exactly against a fresh listing on each call, so a file deleted after the tree
        // was sent counts as absent; a null listing lists nothing.
        GVector files = factory.listFileNames();

        if(null == files)
        {
            return false;
        }

        for(int i = 0; i < files.length(); i++)
        {
            if(name.equals(files.elementAt(i)))
            {
                return true;
            }
        }

        return false;
    }

    static public GValue getResourceTree(GValue request, AppContext ctx)
    {
        // The reply echoes the request's id so the front end can match it to its request.
        long id = request.getLong(Helpers.literal("id"));
        GValue message = GFactory.createIntValue(2);
        message.put(Helpers.literal("id"), id);
        message.putNull(Helpers.literal("error"));

        GValue result = GFactory.createIntValue(2);
        GValue frameTree = FrameTree.buildResourceTree(ctx);
        result.putValue(Helpers.literal("frameTree"), frameTree);
        message.putValue(Helpers.literal("result"), result);

        return message;
    }

    static public GValue getResourceContent(GValue request, AppContext ctx)
    {
        long id = request.getLong(Helpers.literal("id"));
        GValue message = GFactory.createIntValue(2);
        message.put(Helpers.literal("id"), id);
        message.putNull(Helpers.literal("error"));

        GValue result = GFactory.createIntValue(2);

        GValue params = request.getObject(Helpers.literal("params"));
        String url = params.getString(Helpers.literal("url"));
        String content = null;

        // The root frame from FrameTree has an empty url, so it gets this fixed text instead of a
        // file read.
        if(Helpers.isEmpty(url))
        {
            content = Helpers.literal("This isn't actually a file. It's a weird placeholder for the root frame.");
        }
        else
        {
            FileStore factory = HalFactory.createFileStore(ctx.getContext().getContext(), null, true);
            // A name the store does not list and a read that returns null both end in the "no
            // longer exists" text.
            content = isListedFile(factory, url) ? factory.readString(url) : null;

            if(content == null)
            {
                content = Helpers.literal("This file no longer exists.");
            }
            else if(url.endsWith(".dat") || url.startsWith(".dat"))
            {
                content = formatJson(content);
            }
        }

        result.put(Helpers.literal("content"), content);
        // Content is always sent as plain text, never base64.
        result.put(Helpers.literal("base64Encoded"), false);
        message.putValue(Helpers.literal("result"), result);

        return message;
    }
}
