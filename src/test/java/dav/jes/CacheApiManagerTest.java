/*
 * Tests CacheApiManager, which stores JSON values under the app cache folder "jes" with a lifetime
 * in milliseconds, keyed by method or name plus the call arguments. The tests write values
 * directly, then age the stored files by moving their modification times back. The last test
 * checks that a JesApi proxy answers a repeated call from the cache without sending a second
 * request.
 */
package dav.jes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import dav.jes.JesApiTest.Item;
import dav.jes.annotations.SaveInCache;
import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheApiManagerTest {
    @dav.jes.annotations.JesApi(baseUrl = "http://127.0.0.1:1/")
    public interface Cached {
        @SaveInCache(time = 60000) Item item(String id);
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the tests expect the manager to write into; age and the cleanup test look only
     * here.
     */
    final File dir = new File(app.getCacheDir(), "jes");

    /**
     * Moves every cache file's modification time back by ms, so expiry is tested without waiting.
     * The folder must already exist, because listFiles returns null otherwise.
     */
    void age(long ms) {
        for (File f : dir.listFiles()) f.setLastModified(System.currentTimeMillis() - ms);
    }

    @Test
    public void methodValueComesBackWithinLifetimeForSameArgs() throws Exception {
        CacheApiManager m = new CacheApiManager(app);
        Method item = Cached.class.getMethod("item", String.class);
        m.set(item, "{\"name\":\"a\"}", new Object[]{"1"});
        assertEquals("a", ((Item) m.get(item, new Object[]{"1"})).name);
        assertNull(m.get(item, new Object[]{"2"}));
        // 61000 ms is past the 60000 ms SaveInCache time, so the same argument now misses.
        age(61000);
        assertNull(m.get(item, new Object[]{"1"}));
    }

    @Test
    public void byNameValueAndLifetime() {
        CacheApiManager m = new CacheApiManager(app);
        m.set(60000, "cfg", "{\"name\":\"b\"}", null);
        // A lifetime of 0 stores a value that is expected to be expired at once.
        m.set(0, "zero", "{\"name\":\"z\"}", null);
        assertEquals("b", m.get("cfg", Item.class, null).name);
        // Arguments are part of the key: null arguments and {1} are different entries.
        assertNull(m.get("cfg", Item.class, new Object[]{1}));
        m.set(60000, "pair", "{\"name\":\"p\"}", new Object[]{"ab", "c"});
        // {"ab","c"} and {"a","bc"} must not collide, so the key has to keep argument boundaries
        // rather than just join the text.
        assertNull(m.get("pair", Item.class, new Object[]{"a", "bc"}));
        assertNull(m.get("zero", Item.class, null));
    }

    @Test
    public void newManagerRemovesExpiredFiles() {
        CacheApiManager m = new CacheApiManager(app);
        m.set(1000, "old", "{}", null);
        m.set(60000, "new", "{}", null);
        age(5000);
        new CacheApiManager(app);
        // File names are expected to end in "_" plus the lifetime. The 1000 ms entry, aged 5000
        // ms, must be deleted by the constructor of a new manager.
        for (File f : dir.listFiles()) assertFalse(f.getName().endsWith("_1000"));
        assertNotNull(m.get("new", Item.class, null));
    }

    @Test
    public void proxyAnswersSecondCallFromCache() throws Exception {
        Map<String, String> routes = new HashMap<>();
        routes.put("/c/item/5", "{\"r\":{\"name\":\"c\"}}");
        List<String> log = new ArrayList<>();
        var server = JesApiTest.serve(routes, log);
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // Points the proxy at the local server through a system property named after the
        // interface, in place of the annotated baseUrl.
        System.setProperty(Cached.class.getName() + ".baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/c");
        Cached api = JesApi.init(Cached.class, app);
        try {
            assertEquals("c", api.item("5").name);
            assertEquals("c", api.item("5").name);
            // A single logged request shows the second call was answered from the cache.
            assertEquals(1, log.size());
        } finally {
            server.stop(0);
        }
    }
}
