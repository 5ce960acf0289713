/*
 * Stand-in for the app's air-data server, http://airdata.example, which can't be reached here.
 * It answers GET /air/beijing.html with the newest (last) reading of a readings file, one reading
 * a line ("2012-03-05 14:00 120 35.8": date, time, AQI, PM2.5), as the JSON object that
 * AirDataParser reads. The file is read again on every request. An empty or missing file, or
 * another path, gets 404. It listens on 127.0.0.1 port 80; stubs/hosts maps airdata.example there.
 *
 * Alone: java stubs/airdata/AirDataServer.java <readings file>
 */
package airdata;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class AirDataServer {

	public static HttpServer start(Path readings) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String newest = null;
			if (exchange.getRequestURI().getPath().equals("/air/beijing.html") && Files.exists(readings)) {
				List<String> lines = Files.readAllLines(readings, StandardCharsets.UTF_8);
				lines.removeIf(String::isBlank);
				if (!lines.isEmpty()) {
					newest = lines.get(lines.size() - 1).trim();
				}
			}
			if (newest == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				String[] fields = newest.split("\\s+");
				byte[] body = String.format("{\"date\":\"%s\",\"time\":\"%s\",\"PM_high\":\"%s\",\"PM_low\":\"%s\"}",
						fields[0], fields[1], fields[2], fields[3]).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]));
		System.out.println("air-data stand-in on http://127.0.0.1:80/air/beijing.html, readings from " + args[0]);
	}
}
