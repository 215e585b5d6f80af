// Stand-in for the referendum web API, a server that can't be had from here: a small working
// replacement on the JDK's HTTP server that answers the app's four calls from its own data file,
// stubs/referendumapi/data.json.
package referendumapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferendumApiServer {

    private static final String[] LEVELS = {"region", "province", "district"};
    private static final Color[] COLORS = {new Color(0x1565C0), new Color(0xEF6C00), new Color(0x2E7D32)};

    private final JSONObject data;
    private final HttpServer server;

    /**
     * Starts listening on 127.0.0.1 at the given port; 0 takes any free one.
     */
    public ReferendumApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ReferendumApiServer.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        String type = "application/json";
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String ico = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ico/";
            switch (path[0]) {
                case "getRegions":
                    body = list("regions", "id_country", Integer.parseInt(path[1]), ico + LEVELS[0], "id_regions", "regions");
                    break;
                case "getProvince":
                    body = list("provinces", "id_regions", Integer.parseInt(path[1]), ico + LEVELS[1], "id_province", "name_province");
                    break;
                case "getDistricts":
                    body = list("districts", "id_province", Integer.parseInt(path[1]), ico + LEVELS[2], "id_districts", "name_district");
                    break;
                case "getResultsDistrict":
                    body = result(Integer.parseInt(path[1]), Integer.parseInt(path[2]));
                    break;
                case "ico":
                    int level = Arrays.asList(LEVELS).indexOf(path[1]);
                    if (level >= 0) {
                        body = icon(COLORS[level]);
                        type = "image/png";
                    }
                    break;
            }
        } catch (RuntimeException | JSONException ignored) {
            // A missing or non-numeric id falls through to 404.
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The rows of a table whose parent key holds the given id, with only the keys the app reads;
     * null (404) when there are none.
     */
    private byte[] list(String table, String parentKey, int parentId, String ico, String... keys) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        JSONArray response = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt(parentKey) == parentId) {
                JSONObject out = new JSONObject().put("ico", ico);
                for (String key : keys) out.put(key, row.get(key));
                response.put(out);
            }
        }
        return response.length() == 0 ? null : wrap(response);
    }

    /**
     * A district's counts with its percentages; null (404) for an unknown district or one outside
     * the given province.
     */
    private byte[] result(int idDistrict, int idProvince) throws JSONException {
        JSONArray rows = data.getJSONArray("districts");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getInt("id_districts") != idDistrict) continue;
            if (row.getInt("id_province") != idProvince) return null;
            JSONObject out = new JSONObject();
            for (String key : new String[]{"elettori", "sezioni_totali", "sezioni_parziali", "votanti", "schede_bianche",
                    "schede_contestate", "schede_nulle", "voti_si", "voti_no", "dataOraAggiornamento"}) {
                out.put(key, row.get(key));
            }
            int votes = row.getInt("voti_si") + row.getInt("voti_no");
            out.put("percentuale_votanti", percent(row.getInt("votanti"), row.getInt("elettori")));
            out.put("percentuale_si", percent(row.getInt("voti_si"), votes));
            out.put("percentuale_no", percent(row.getInt("voti_no"), votes));
            return wrap(new JSONArray().put(out));
        }
        return null;
    }

    private static double percent(int part, int whole) {
        return whole == 0 ? 0 : part * 100.0 / whole;
    }

    private static byte[] wrap(JSONArray response) throws JSONException {
        return new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
