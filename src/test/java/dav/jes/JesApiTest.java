/*
 * Drives JesApi against a local HttpServer that returns fixed bodies per raw path and logs each
 * request. A system property overrides the interface's baseUrl. A root path picks where in the
 * JSON response the result is read from, and it can be given per call, on the interface through
 * JesRoot, or on a method. Tests cover GET URL building, roots with array indexes, POST bodies,
 * null on failure, and running work away from the calling thread.
 */
package dav.jes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import dav.jes.annotations.Get;
import dav.jes.annotations.JesRoot;
import dav.jes.annotations.Post;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class JesApiTest {
    public static class Item implements JesObject {
        public String name;
        public int n;
        public JSONObject toJson() { return Jes.toJson(this); }
    }

    @dav.jes.annotations.JesApi(baseUrl = "http://127.0.0.1:1/")
    public interface Svc {
        @Get(url = "*/items") Item items(String q, int n);
        Item user(String id);
        Item[] all();
        @JesRoot(root = "a/b[1]/c") int deep();
        @JesRoot(root = "list[1]") String second();
        @JesRoot(root = "response[1]") JSONObject indexed();
        @Post Item save(JSONObject o);
        @Post Item saveObj(Item o);
    }

    @dav.jes.annotations.JesApi(baseUrl = "http://127.0.0.1:1")
    @JesRoot(root = "data")
    public interface Rooted {
        Item one();
        @JesRoot(root = "other") Item two();
    }

    /** Answers the body mapped to the raw path (404 if none) and logs "METHOD path body". */
    static HttpServer serve(Map<String, String> routes, List<String> log) throws Exception {
        // Port 0 lets the system pick a free port, which start reads back.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String path = x.getRequestURI().getRawPath();
            log.add(x.getRequestMethod() + " " + path + " " + new String(x.getRequestBody().readAllBytes(), UTF_8));
            // Unmapped paths get 404 with an empty body; a length of -1 tells sendResponseHeaders
            // there is no response body.
            byte[] b = routes.getOrDefault(path, "").getBytes(UTF_8);
            x.sendResponseHeaders(routes.containsKey(path) ? 200 : 404, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        return s;
    }

    /**
     * Sets the baseUrl override before each init, so one test can point the same interface at
     * different URLs, and passes root as the default root.
     */
    static <T> T api(Class<T> c, String url, String root) {
        System.setProperty(c.getName() + ".baseUrl", url);
        return JesApi.init(c, null, root);
    }

    final Map<String, String> routes = new HashMap<>();
    final List<String> log = new ArrayList<>();
    HttpServer server;
    String url;

    void start() throws Exception {
        server = serve(routes, log);
        // The "/api" prefix checks that the base URL's own path is kept in request paths.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stop() { if (server != null) server.stop(0); }

    @Test
    public void getsByStarUrlOrMethodNameWithEncodedArgs() throws Exception {
        routes.put("/api/items/a+b%2Fc/5", "{\"r\":{\"name\":\"i\",\"n\":5}}");
        // A method without an annotation uses its own name as the path segment.
        routes.put("/api/user/7", "{\"r\":{\"name\":\"u\"}}");
        start();
        Svc svc = api(Svc.class, url + "/", "/");
        assertEquals(5, svc.items("a b/c", 5).n);
        assertEquals("u", svc.user("7").name);
        // The static get reaches the same route as the proxy's user method.
        assertEquals("u", JesApi.get(url, null, Item.class, "/", "user", 7).name);
    }

    @Test
    public void rootPathsAndReturnTypes() throws Exception {
        // Root "a/b[1]/c" walks keys and array indexes: a, then b, then element 1, then c, which
        // gives 42.
        routes.put("/api/deep", "{\"a\":{\"b\":[{},{\"c\":42}]}}");
        routes.put("/api/second", "{\"list\":[\"p\",\"q\"]}");
        routes.put("/api/indexed", "{\"response\":[{},{\"name\":\"f\"}]}");
        routes.put("/api/all", "{\"items\":[{\"name\":\"x\"},{\"name\":\"y\"}]}");
        routes.put("/api/one", "{\"other\":{\"name\":\"o\"},\"data\":{\"name\":\"d\"}}");
        routes.put("/api/two", routes.get("/api/one"));
        start();
        Svc svc = api(Svc.class, url, null);
        assertEquals(42, svc.deep());
        assertEquals("q", svc.second());
        assertEquals("f", svc.indexed().getString("name"));
        // With root "/", the value of the single top-level member is used whatever its key: "r" in
        // the other tests, "items" here.
        assertEquals("y", api(Svc.class, url, "/").all()[1].name);
        // Rooted's interface-level "data" wins over the passed "/response[0]", and the
        // method-level "other" wins over both, giving "d" and "o".
        Rooted r = api(Rooted.class, url, "/response[0]");
        assertEquals("d", r.one().name);
        assertEquals("o", r.two().name);
    }

    @Test
    public void postsJsonObjectOrJesObject() throws Exception {
        routes.put("/api/save", "{\"r\":{\"name\":\"s\"}}");
        routes.put("/api/saveObj", "{\"r\":{\"name\":\"t\"}}");
        start();
        Svc svc = api(Svc.class, url + "/", "/");
        assertEquals("s", svc.save(new JSONObject().put("k", 1)).name);
        Item item = new Item();
        item.name = "z";
        assertEquals("t", svc.saveObj(item).name);
        // The static post with a result type parses the response into an Item in the same way the
        // proxy does.
        assertEquals("t", JesApi.post(url + "/", new JSONObject(), Item.class, "saveObj", "/").name);
        // The three-argument post returns the raw response stream, which is compared here without
        // parsing.
        assertEquals(routes.get("/api/save"), IOUtils.toString(JesApi.post(url + "/", item, "save"), UTF_8));
        // A JSONObject argument is sent as the request body exactly as written.
        assertEquals("POST /api/save {\"k\":1}", log.get(0));
        // Splits the "METHOD path body" log line into three parts. The saveObj body is the Item's
        // JSON, with name "z".
        assertEquals("z", new JSONObject(log.get(1).split(" ", 3)[2]).getString("name"));
    }

    @Test
    public void failuresGiveNull() throws Exception {
        start();
        // A 404 from a running server and a refused connection after stop both give null rather
        // than an exception.
        assertNull(api(Svc.class, url + "/", "/").user("1"));
        assertNull(JesApi.post(url + "/", new JSONObject(), Item.class, "save", "/"));
        server.stop(0);
        // Cleared so the @After stop does not stop the server a second time.
        server = null;
        assertNull(api(Svc.class, url + "/", "/").user("1"));
    }

    @Test
    public void runOutsideUIThreadUsesAnotherThread() throws Exception {
        Thread[] ran = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        // The array and the latch let the lambda report which thread ran it; await limits the wait
        // to 5 seconds.
        JesApi.runOutsideUIThread(() -> { ran[0] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran[0]);
    }
}
