/*
 * Checks that Jes turns objects into JSON through their fields and back again, with enums, nested
 * static and inner classes, and object and primitive arrays. It also checks that non-public fields
 * can be left out, that output can be pretty-printed, and that single fields can be read with a
 * default.
 */
package dav.jes;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JesTest {
    public enum Color { RED, GREEN }

    public static class Box implements JesObject {
        public String name;
        public Color color;
        public State state;
        public Inner inner;
        public Part[] parts;
        public String[] tags;
        public int[] counts;
        /**
         * A private field that toJson includes by default and leaves out when only public fields
         * are asked for.
         */
        private int hidden = 3;
        public JSONObject toJson() { return Jes.toJson(this); }

        public enum State { NEW, PAID }
        public static class Inner { public int v; }
        /**
         * Part is a non-static inner class, so each instance needs an enclosing Box, as in b.new
         * Part() below; the round trip must still rebuild both parts.
         */
        public class Part { public String p; }
    }

    static Box box() {
        Box b = new Box();
        b.name = "n";
        b.color = Color.GREEN;
        b.state = Box.State.PAID;
        b.inner = new Box.Inner();
        b.inner.v = 9;
        // parts[0].p stays null, so the round trip also carries a null field inside an array
        // element.
        b.parts = new Box.Part[]{b.new Part(), b.new Part()};
        b.parts[1].p = "q";
        b.tags = new String[]{"t", "u"};
        b.counts = new int[]{4, 5};
        return b;
    }

    @Test
    public void roundTripKeepsNestedArrayAndEnumFields() {
        Box b = Jes.fromJson(box().toJson().toString(), Box.class);
        assertEquals("n", b.name);
        assertEquals(Color.GREEN, b.color);
        assertEquals(Box.State.PAID, b.state);
        assertEquals(9, b.inner.v);
        assertEquals(2, b.parts.length);
        assertEquals("q", b.parts[1].p);
        assertArrayEquals(new String[]{"t", "u"}, b.tags);
        assertArrayEquals(new int[]{4, 5}, b.counts);
    }

    @Test
    public void onlyPublicFieldsLeavesPrivateOut() {
        assertTrue(Jes.toJson(box()).has("hidden"));
        JSONObject o = Jes.toJson(box(), true);
        assertFalse(o.has("hidden"));
        assertTrue(o.has("name"));
    }

    @Test
    public void toStringOfObjectAndArray() throws Exception {
        String s = Jes.toString(box()), a = Jes.toString(new JesObject[]{box(), box()});
        // Indentation is expected to be four spaces per level: the object's keys at four, and the
        // keys of objects inside the array at eight.
        assertTrue(s.contains("\n    \"") && a.contains("\n        \""));
        assertEquals(9, new JSONObject(s).getJSONObject("inner").getInt("v"));
        assertEquals("n", new JSONArray(a).getJSONObject(1).getString("name"));
    }

    @Test
    public void getReadsFieldOrDefault() {
        Box b = box();
        // get also reads private fields. A missing field gives null, or the default when one is
        // given, while a present field beats the default.
        assertEquals(3, Jes.get(b, "hidden"));
        assertNull(Jes.get(b, "none"));
        assertEquals("d", Jes.get(b, "none", "d"));
        assertEquals("n", Jes.get(b, "name", "d"));
    }
}
