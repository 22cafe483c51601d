package com.briroto.android.json;

import static org.junit.Assert.*;

import com.briroto.android.core.GValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest
{
    @Test
    public void textToTreeAndBack()
    {
        String text = "{\"a\":[1,2.5,true,null,{\"b\":\"q\\\"\\u00e9\\n\"}],\"c\":{\"d\":false,\"e\":-7}}";
        GValue root = JsonUtils.fromJsonString(text);
        assertTrue(root.isObject());
        GValue a = root.getObject("a");
        assertEquals(5, a.size());
        assertEquals(1, a.getLong(0));
        assertEquals(2.5, a.getDouble(1), 0);
        assertTrue(a.getObjectAt(2).getBoolean());
        assertTrue(a.getObjectAt(3).isNull());
        assertEquals("q\"\u00e9\n", a.getObjectAt(4).getString("b"));
        assertFalse(root.getObject("c").getObject("d").getBoolean());
        assertEquals(-7, root.getObject("c").getLong("e"));

        GValue again = JsonUtils.fromJsonString(JsonUtils.toJsonString(root));
        assertTrue(root.isEqual(again));
    }

    @Test
    public void streamingParserStopsAtMalformedInput()
    {
        final StringBuilder seen = new StringBuilder();
        JsonParserImpl parser = new JsonParserImpl();
        parser.pushListener(new JsonListenerAdapter() {
            @Override public boolean onValue(int depth, JsonValue value) {
                seen.append(value.getLong()).append(',');
                return true;
            }
            @Override public boolean onError(String message) {
                seen.append("error");
                return true;
            }
        });
        assertFalse(parser.parse("[1,2 3,4]"));
        assertEquals("1,2,error", seen.toString());
    }
}
