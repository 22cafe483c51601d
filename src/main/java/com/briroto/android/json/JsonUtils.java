package com.briroto.android.json;

import com.briroto.android.core.GValue;

/**
 *  json utilities
 */
public class JsonUtils {
    /**
     *  Serialize the value to a JSON string
     */
    public static String toJsonString( GValue value ) {
        return toJsonStringSized( value, 1024 );
    }

    /**
     *  Serialize the value to a JSON string
     */
    public static String toJsonStringSized( GValue value, int sizeHint ) {
        StringBuilder sb = new StringBuilder( sizeHint );
        JsonWriter.writeValue( sb, value );
        return sb.toString();
    }

    /**
     *  Deserialize the string to a GValue
     */
    public static GValue fromJsonString( String jsonStr ) {
        JsonParser parser = new JsonParserImpl();
        // Depth 1 makes the builder pop itself when the top-level container closes.
        JsonTreeBuilder treeBuilder = new JsonTreeBuilder( parser, 1 );
        parser.pushListener( treeBuilder );
        parser.parse( jsonStr );
        parser.reset();
        // null when input is empty or malformed before any value.
        return treeBuilder.getRoot();
    }
}
