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

    public interface Api {
        Thing one();
        Thing[] many();
    }

    static void filled(Thing t) throws InterruptedException {
        for (int k = 0; k < 400 && (t.s == null || t.sub == null || t.sub.d == 0 || t.i == 0); k++) Thread.sleep(5);
        assertTrue(t.s.length() >= 4);
        assertTrue(t.i >= 4);
        assertTrue(t.sub.d >= 4);
    }

    @Test
    public void answersFilledInstancesOfReturnTypes() throws Exception {
        Api api = ApiDebug.init(Api.class);
        filled(api.one());
        Thing[] many;
        do many = api.many(); while (many.length == 0);
        filled(many[many.length - 1]);
        java.util.Set<Integer> sizes = new java.util.HashSet<>();
        for (int k = 0; k < 150; k++) sizes.add(api.many().length);
        assertEquals(java.util.Set.of(0, 1, 2, 3, 4, 5, 6), sizes);
    }
}
