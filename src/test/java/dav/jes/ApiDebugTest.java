/*
 * Exercises ApiDebug.init, which builds an Api implementation that answers every call with
 * generated values. The tests expect strings of at least four characters, numbers from 4 up to
 * below 420, nested objects filled in, arrays of 0 to 6 elements, and a field of the declaring
 * type's own type left null.
 */
package dav.jes;

import static org.junit.Assert.*;

import org.junit.Test;

public class ApiDebugTest {
    public static class Thing {
        public String s;
        public int i;
        public Sub sub;
    }

    public static class Sub { public double d; }

    public static class Node { public String s; public Node next; }

    public interface Api {
        Thing one();
        Thing[] many();
        int[] numbers();
        Node node();
    }

    /**
     * Checks the lower bound on each field, nested Sub included, so a field left unset fails with
     * a NullPointerException.
     */
    static void filled(Thing t) {
        assertTrue(t.s.length() >= 4);
        assertTrue(t.i >= 4);
        assertTrue(t.sub.d >= 4);
    }

    @Test
    public void answersFilledInstancesOfReturnTypes() throws Exception {
        Api api = ApiDebug.init(Api.class);
        filled(api.one());
        Thing[] many;
        // Generated arrays may be empty, so it retries until there is an element to check.
        do many = api.many(); while (many.length == 0);
        filled(many[many.length - 1]);
        java.util.Set<Integer> sizes = new java.util.HashSet<>();
        // 150 calls are treated as enough to see each length from 0 through 6 at least once; a
        // missing or extra length fails the set comparison.
        for (int k = 0; k < 150; k++) sizes.add(api.many().length);
        assertEquals(java.util.Set.of(0, 1, 2, 3, 4, 5, 6), sizes);
    }

    @Test
    public void primitiveArraysAndSelfReferencingTypes() {
        Api api = ApiDebug.init(Api.class);
        int[] numbers;
        do numbers = api.numbers(); while (numbers.length == 0);
        for (int n : numbers) assertTrue(n >= 4 && n < 420);
        Node node = api.node();
        assertTrue(node.s.length() >= 4);
        // Node.next has Node's own type, and generation is expected to stop there and leave it
        // null.
        assertNull(node.next);
    }
}
