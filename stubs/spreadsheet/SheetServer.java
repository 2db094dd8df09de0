// Stand-in for the spreadsheet server (the real one can't be reached here): an HTTP server on loopback
// that answers GET /tq?key=... with the rows of a tab-separated data file (id, title, story) in the
// query answer's own format. A number cell has "v" and its formatted "f", a text cell "v" alone, and
// an empty field is a null cell.
package spreadsheet;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetServer {
    private final HttpServer server;

    public SheetServer(Path data) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tq", exchange -> {
            byte[] body;
            try {
                body = answer(Files.readAllLines(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The sheet's address, for ConstantsCode.BASE_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tq?key=stories";
    }

    public void stop() {
        server.stop(0);
    }

    static String answer(List<String> lines) throws JSONException {
        String[] labels = {"id", "title", "story"};
        JSONArray cols = new JSONArray();
        for (int i = 0; i < labels.length; i++) {
            cols.put(new JSONObject().put("id", String.valueOf((char) ('A' + i))).put("label", labels[i])
                    .put("type", i == 0 ? "number" : "string"));
        }
        JSONArray rows = new JSONArray();
        for (String line : lines) {
            if (line.isEmpty()) continue;
            String[] fields = line.split("\t", -1);
            JSONArray cells = new JSONArray();
            for (int i = 0; i < labels.length; i++) {
                String text = i < fields.length ? fields[i] : "";
                if (text.isEmpty()) {
                    cells.put(JSONObject.NULL);
                } else if (i == 0 && text.matches("-?\\d+(\\.\\d+)?")) {
                    cells.put(new JSONObject().put("v", Double.parseDouble(text)).put("f", text));
                } else {
                    cells.put(new JSONObject().put("v", text));
                }
            }
            rows.put(new JSONObject().put("c", cells));
        }
        JSONObject table = new JSONObject().put("cols", cols).put("rows", rows);
        return "google.visualization.Query.setResponse("
                + new JSONObject().put("version", "0.6").put("status", "ok").put("table", table) + ");";
    }
}
