package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the place and time-zone lookup servers that the app asks and that can't be had
 * here. JDK only; it answers from stubs/places.csv:
 *   /lookup?place=NAME        "@AlSalah:" then the matching places as Location records, ";" apart
 *   /lookup?tz=CC[,STATE];... "@AlZone:" then "gmt,dstZone;" for each country (and state)
 *   /timezoneJSON?lat=&lng=   GeoNames-style JSON of the place nearest to the coordinates
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort, so the absolute URIs it
 * asks for keep their own hosts. Start: java stubs/lookup/GeoLookupServer.java [port]
 */
public final class GeoLookupServer {

	private final List<String[]> places = new ArrayList<String[]>();
	private final HttpServer server;

	public GeoLookupServer(String dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && line.contains("|"))
				places.add(line.split("\\|", -1));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lookup", this::lookup);
		server.createContext("/timezoneJSON", this::timezone);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Starts on a free port with stubs/places.csv and points this JVM's HTTP proxy at it. */
	public static GeoLookupServer proxyThisJvm() throws IOException {
		GeoLookupServer s = new GeoLookupServer("stubs/places.csv", 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		return s;
	}

	/** Stops, and takes the proxy setting back. */
	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	private static float gmt(String[] p) {
		return TimeZone.getTimeZone(p[8]).getRawOffset() / 3600000f;
	}

	private void lookup(HttpExchange ex) throws IOException {
		String place = param(ex, "place"), tz = param(ex, "tz");
		StringBuilder sb = new StringBuilder();
		if (place != null) {
			sb.append("@AlSalah:");
			String name = place.trim().toLowerCase(Locale.ROOT);
			for (String[] p : places)
				if (!name.isEmpty() && p[0].toLowerCase(Locale.ROOT).contains(name))
					sb.append(String.join(", ", p[4], p[5], String.valueOf(gmt(p)), p[6], p[0], p[1], p[7], p[3])).append(';');
		} else if (tz != null) {
			sb.append("@AlZone:");
			for (String request : tz.split(";")) {
				String[] cs = request.split(",", 2);
				for (String[] p : places)
					if ((cs[0].equalsIgnoreCase(p[2]) || cs[0].equalsIgnoreCase(p[1])) && (cs.length < 2 || cs[1].equalsIgnoreCase(p[3]))) {
						sb.append(gmt(p)).append(',').append(p[7]);
						break;
					}
				sb.append(';');
			}
		} else {
			reply(ex, 400, "place or tz expected");
			return;
		}
		reply(ex, 200, sb.toString());
	}

	private void timezone(HttpExchange ex) throws IOException {
		String lat = param(ex, "lat"), lng = param(ex, "lng");
		if (lat == null || lng == null || places.isEmpty()) {
			reply(ex, 400, "{\"status\":{\"message\":\"lat and lng expected\"}}");
			return;
		}
		double y = Double.parseDouble(lat), x = Double.parseDouble(lng), best = Double.MAX_VALUE;
		String[] near = null;
		for (String[] p : places) {
			double dy = Double.parseDouble(p[4]) - y, dx = Double.parseDouble(p[5]) - x, d = dy * dy + dx * dx;
			if (d < best) {
				best = d;
				near = p;
			}
		}
		reply(ex, 200, String.format(Locale.ROOT, "{\"gmtOffset\":%s,\"timezoneId\":\"%s\",\"countryCode\":\"%s\"}", gmt(near), near[8], near[2]));
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		GeoLookupServer s = new GeoLookupServer(args.length > 1 ? args[1] : "stubs/places.csv", port);
		System.out.println("Lookup stand-in on 127.0.0.1:" + s.getPort() + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
	}
}
