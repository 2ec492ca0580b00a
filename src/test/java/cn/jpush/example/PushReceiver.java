/*
 * Starts one local HTTP server, lazily on the first get(), on a free loopback port. It then
 * rewrites the pushhost setting in mellaro_word/config.properties to point at that server.
 * Configs.getPro reads the file again on every call, so every push made after that reaches this
 * server. Bodies are kept in the order they arrive, and find searches them newest first.
 */
package cn.jpush.example;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local push receiver for the tests: records each pushed body and answers as the push server
 * does. The scratch settings' pushhost points at it.
 */
public class PushReceiver {

	private static PushReceiver instance;
	/**
	 * Server threads add bodies while test threads read them, so the list must be safe to use from
	 * both.
	 */
	public final List<String> bodies = new CopyOnWriteArrayList<>();

	public static synchronized PushReceiver get() throws Exception {
		if (instance == null) {
			instance = new PushReceiver();
		}
		return instance;
	}

	private PushReceiver() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v3/push", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
			// msg_id is the number of bodies received so far; for example, the third push is
			// answered with msg_id 3, which the send code logs.
			byte[] answer = ("{\"sendno\":0,\"msg_id\":" + bodies.size() + "}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		Path settings = Paths.get("mellaro_word", "config.properties");
		String text = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
		// The multiline pattern replaces each whole line that starts with pushhost=. A file
		// without such a line is written back unchanged.
		text = text.replaceAll("(?m)^pushhost=.*$", "pushhost=http://127.0.0.1:" + server.getAddress().getPort());
		Files.write(settings, text.getBytes(StandardCharsets.UTF_8));
	}

	/** The body of the last push that holds text, or null. */
	public String find(String text) {
		for (int i = bodies.size() - 1; i >= 0; i--) {
			if (bodies.get(i).contains(text)) {
				return bodies.get(i);
			}
		}
		return null;
	}
}
