/*
 * Covers the small helpers: StringUtils hashing, encoding, filtering and slicing; TimeUtils date
 * formats and a PeriodicTimer; ArrayUtils joining and searching; and LogicUtils operators on
 * booleans and int bit masks. Robolectric supplies the main Looper, which the timer test idles by
 * hand so that work posted to it runs.
 */
package dav.utils;

import static dav.utils.LogicUtils.Operators.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    @Test
    public void strings() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.encryptMD5("abc"));
        assertNull(StringUtils.encryptMD5(null));
        // The expected encoding includes a trailing newline.
        assertEquals("AQID\n", StringUtils.bytesToString(new byte[]{1, 2, 3}));
        // Letters and digits are kept, along with any characters passed as allowed; null allows no
        // extra characters.
        assertEquals("a-bc", StringUtils.filterText("a-b c!", new char[]{'-'}));
        assertEquals("abc", StringUtils.filterText("a-b c!", null));
        assertEquals("abc", StringUtils.trimWithin("x[abc]y", "[", "]"));
        // Without the closing marker the input comes back unchanged.
        assertEquals("x[abc", StringUtils.trimWithin("x[abc", "[", "]"));
        assertEquals("bold", StringUtils.trimWithin("<b>bold</b>", "<b>", "</b>"));
        assertEquals(4, StringUtils.indexOf("a/b/c", '/', 2));
        // The '/' characters are at 1 and 3, so the second gives 4, the position just after it.
        // Asking for the fifth, beyond the two present, also gives 4, and -1 gives 0.
        assertEquals(4, StringUtils.indexOf("a/b/c", '/', 5));
        assertEquals(0, StringUtils.indexOf("a/b/c", '/', -1));
    }

    @Test
    public void dates() {
        long t = 1500000000000L;
        // Formatting and then parsing must give back the same millisecond value; unparsable text
        // gives 0.
        assertEquals(t, TimeUtils.parseDate(TimeUtils.formatDate(t)));
        assertEquals(0, TimeUtils.parseDate("bad"));
        assertEquals("02/01/2020", TimeUtils.reformatDate("2020-01-02", "yyyy-MM-dd", "dd/MM/yyyy"));
        // Unparsable input gives null rather than a string.
        assertNull(TimeUtils.reformatDate("bad", "yyyy-MM-dd", "dd/MM/yyyy"));
    }

    /**
     * Counts runs with a 10 ms period and records whether any run happened away from the main
     * looper.
     */
    static class Counter extends TimeUtils.PeriodicTimer {
        int runs;
        boolean onMain = true;
        Counter(boolean autoRestart) { super(10, autoRestart); }
        /**
         * &= keeps onMain false once any run has happened off the main thread.
         */
        @Override public void run() { runs++; onMain &= Looper.myLooper() == Looper.getMainLooper(); }
        void await(int n) throws InterruptedException {
            // Polls up to 200 times at 10 ms each, idling the main looper each time so posted runs
            // can execute.
            for (int i = 0; i < 200 && runs < n; i++) { Thread.sleep(10); idleMainLooper(); }
        }
    }

    @Test
    public void periodicTimer() throws Exception {
        Counter once = new Counter(false);
        once.start();
        once.await(1);
        // The extra wait checks that a timer without auto-restart runs exactly once.
        Thread.sleep(50);
        idleMainLooper();
        assertEquals(1, once.runs);
        assertFalse(once.isRunning());
        Counter again = new Counter(true);
        again.start();
        again.await(2);
        // With auto-restart turned off, the timer is expected to stop after its current period.
        again.setAutoRestart(false);
        for (int i = 0; i < 200 && again.isRunning(); i++) Thread.sleep(10);
        assertFalse(again.isRunning());
        assertTrue(again.runs >= 2);
        assertTrue(once.onMain && again.onMain);
    }

    @Test
    public void arrays() {
        assertEquals("a, b, c", ArrayUtils.toString(String.class, "a", "b", "c"));
        assertEquals("", ArrayUtils.toString(String.class));
        assertEquals("x, y", ArrayUtils.toString(String.class, List.of("x", "y")));
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("a", 1);
        m.put("b", 2);
        // Map entries are joined as "key value" in LinkedHashMap insertion order.
        assertEquals("a 1, b 2", ArrayUtils.toString(m));
        Stack<Integer> s = new Stack<>();
        s.push(1);
        s.push(2);
        assertEquals("1, 2", ArrayUtils.toString(s));
        // queryList returns the first element the checker accepts for the query, or null if there
        // is none.
        ArrayUtils.PropChecker<String, String> eq = (t, q) -> t.equals(q);
        assertEquals("b", ArrayUtils.queryList(List.of("a", "b"), "b", eq));
        assertNull(ArrayUtils.queryList(List.of("a"), "b", eq));
        // indexOf takes the value to find first, then the items to search.
        assertEquals(1, ArrayUtils.indexOf("b", "a", "b"));
        assertEquals(-1, ArrayUtils.indexOf("c", "a", "b"));
        assertTrue(ArrayUtils.isEmpty(new Object[0]));
    }

    @Test
    public void logic() throws Exception {
        assertTrue(OR.eval(false, true));
        // Empty input gives each operator's identity value: false for OR and true for AND.
        assertFalse(OR.eval(new boolean[0]));
        assertEquals(0b11, OR.eval(0b01, 0b10));
        assertFalse(AND.eval(true, false));
        assertTrue(AND.eval(new boolean[0]));
        assertEquals(0b10, AND.eval(0b11, 0b10));
        // Both eval overloads, boolean[] and int[], must be public.
        for (Class<?> form : new Class<?>[]{boolean[].class, int[].class})
            assertTrue(java.lang.reflect.Modifier.isPublic(LogicUtils.Operators.class.getMethod("eval", form).getModifiers()));
        assertFalse(XOR.eval(true, true));
        assertEquals(0b01, XOR.eval(0b11, 0b10));
        assertTrue(NOR.eval(false, false));
        // ~(0101 | 0011) = ~0111, which is -8 in two's complement.
        assertEquals(-8, NOR.eval(0b0101, 0b0011));
        assertFalse(NAND.eval(true, true));
        assertEquals(~0b10, NAND.eval(0b11, 0b10));
        assertTrue(XNOR.eval(true, true));
        assertEquals(~0b01, XNOR.eval(0b11, 0b10));
        assertFalse(NOT.eval(true));
        // NOT flips every bit of 0, giving -1.
        assertEquals(-1, NOT.eval(0));
        assertTrue(LogicUtils.checkFlag(0b110, 0b010));
        assertFalse(LogicUtils.checkFlag(0b100, 0b010));
        // checkFlag is true when all of the flag's bits are set in the value: 100 & 010 is 0, so
        // false, and an empty flag always matches.
        assertTrue(LogicUtils.checkFlag(0b100, 0));
    }
}
