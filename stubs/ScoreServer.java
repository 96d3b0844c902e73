// Stand-in for the game's high-score server, which can't be had here: it keeps the scores sent to
// it in memory (starting empty) and answers GlobalScoreForm's and NameForm's requests. The game
// reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
// Start: java stubs/ScoreServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

	/* name and score of each entry, highest score first */
	private final List<String> names = new ArrayList<>();
	private final List<Integer> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	static HttpServer start(int port) throws IOException {
		ScoreServer store = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/globalhighscore.asp", exchange -> {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			byte[] body = store.answer(query).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/* adds the entry the query carries, then lists the best top ones as name~~score~~name~~score */
	private synchronized String answer(Map<String, String> query) {
		if (query.containsKey("name") && query.containsKey("score")) {
			int score = Integer.parseInt(query.get("score"));
			int at = 0;
			while (at < scores.size() && scores.get(at) >= score)
				at++;
			names.add(at, query.get("name"));
			scores.add(at, score);
		}
		int top = query.containsKey("top") ? Integer.parseInt(query.get("top")) : 10;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < Math.min(top, scores.size()); i++)
			text.append(i == 0 ? "" : "~~").append(names.get(i)).append("~~").append(scores.get(i));
		return text.toString();
	}
}
