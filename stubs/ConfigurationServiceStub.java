/*
 * Stand-in for the configuration service, an outside server that can't be had here. It answers a
 * GET with property=NAME in its query by the value stored for NAME in the properties file that it
 * is given, and with 404 for a name the file does not hold. It listens on this machine only:
 *
 *   java stubs/ConfigurationServiceStub.java PORT FILE
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public class ConfigurationServiceStub {

	public static void main(String[] args) throws Exception {
		Properties values = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			values.load(in);
		}
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String value = null;
			String query = exchange.getRequestURI().getRawQuery();
			for (String parameter : query == null ? new String[0] : query.split("&")) {
				if (parameter.startsWith("property=")) {
					value = values.getProperty(URLDecoder.decode(parameter.substring(9), "UTF-8"));
				}
			}
			byte[] body = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(value == null ? 404 : 200, value == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Configuration service stand-in on http://localhost:" + args[0] + "/, values from " + args[1]);
	}

}
