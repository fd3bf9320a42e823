package com.server.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the game's web server (server list, user info, login, resources, update package).
 * It answers GET and POST on 127.0.0.1 with the files of a data folder by path, leaving the query
 * aside; 404 when there is no such file.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=com.server.game.GameServerStub
 * (arguments: data folder, default stubs/data/gameserver; port, default 18650).
 */
public class GameServerStub {
	public static final int PORT = 18650;

	public static HttpServer start(final File dataDir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(dataDir, path);
				boolean found = file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath());
				System.out.println("game server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
						+ (found ? "" : " (404)"));
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/data/gameserver");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		start(dataDir, port);
		System.out.println("game server on http://127.0.0.1:" + port + "/ serving " + dataDir);
	}
}
