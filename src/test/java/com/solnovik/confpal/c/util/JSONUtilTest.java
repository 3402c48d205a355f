/*
 * Checks JSONUtil's conversions. It reads a list from a missing value and from a bare array, turns
 * a map holding a list of strings into JSON, and fills a bean from a JSON object before writing
 * the bean back out.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** JSON text to and from lists, maps and beans. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    /**
     * Bean for the round trip: an Integer and a long field with setters, plus a getter-only done
     * property that always reads true.
     */
    public static class Item {
        private Integer count;
        private long total;

        public Integer getCount() { return count; }
        public void setCount(Integer count) { this.count = count; }
        public long getTotal() { return total; }
        public void setTotal(long total) { this.total = total; }
        public boolean getDone() { return true; }
    }

    @Test
    public void noObjectGivesNoList() {
        assertNull(JSONUtil.getJSONList(null, "names"));
        // Text that is a top-level array rather than an object also gives null.
        assertNull(JSONUtil.getJSONList("[\"Ann\"]", "names"));
    }

    @Test
    public void aMapsListOfStringsBecomesAnArray() {
        JSONObject json = JSONUtil.getJSONObjectFromMapString(Map.of("tags", List.of("java", "android")));
        assertEquals("[\"java\",\"android\"]", json.optJSONArray("tags").toString());
    }

    @Test
    public void numbersGoIntoAndOutOfABean() throws Exception {
        Item item = new Item();
        // 5000000000 is larger than Integer.MAX_VALUE (2147483647), so total only comes back right
        // if the long setter receives the full long value.
        JSONUtil.setMethodsValue(item, new JSONObject("{count:3,total:5000000000}"));
        assertEquals(Integer.valueOf(3), item.getCount());
        assertEquals(5000000000L, item.getTotal());

        // The bean is written through getStringFromList with null for the other two arguments. The
        // getter-only getDone still appears in the output as "done".
        JSONObject out = new JSONArray(JSONUtil.getStringFromList(List.of(item), null, null)).getJSONObject(0);
        assertEquals(3, out.getInt("count"));
        assertEquals(5000000000L, out.getLong("total"));
        assertTrue(out.getBoolean("done"));
    }
}
