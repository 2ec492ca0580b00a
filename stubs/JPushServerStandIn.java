/*
 * Stand-in for JPush's push server, which can't be had here: a plain local HTTP server that takes
 * POST /v3/push with Basic authorization, prints each push's audience and message, and answers with
 * a new msg_id. Pushes without authorization are refused. Nothing is delivered to any device.
 *
 * Run: java stubs/JPushServerStandIn.java 8089   (the port of pushhost in mellaro_word/config.properties)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class JPushServerStandIn {

    private static final AtomicLong nextMsgId = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/push", JPushServerStandIn::push);
        server.start();
        System.out.println("push stand-in listening on http://127.0.0.1:" + port + "/v3/push");
    }

    private static void push(HttpExchange ex) throws java.io.IOException {
        String body = read(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "{\"error\":{\"code\":1005,\"message\":\"only POST\"}}");
        } else if (auth == null || !auth.startsWith("Basic ")) {
            System.out.println("refused: no authorization");
            answer(ex, 401, "{\"error\":{\"code\":1004,\"message\":\"Authen failed\"}}");
        } else {
            long msgId = nextMsgId.incrementAndGet();
            System.out.println("push " + msgId + " audience=" + value(body, "audience") + " message=" + value(body, "message"));
            answer(ex, 200, "{\"sendno\":0,\"msg_id\":" + msgId + "}");
        }
    }

    /** The JSON text of a top-level member, found by matching its brackets and skipping strings. */
    static String value(String json, String name) {
        int start = json.indexOf("\"" + name + "\":");
        if (start < 0) return "";
        start = json.indexOf(':', start) + 1;
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']' || c == ',') {
                if (depth == 0) return json.substring(start, i);
                if (c != ',') depth--;
            }
        }
        return json.substring(start);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int status, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
