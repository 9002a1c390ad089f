// Stand-in for the app's REST server (the OAuth token endpoint and the /rest/v2.10 member,
// goal, terms and body-metric endpoints). It serves the members of a JSON data file: checks the
// username/password, issues random bearer tokens with an expiry, answers each member with their own
// data, and records goals created, updated and deleted and terms accepted, so later GETs show them.
// It answers whatever host a request was addressed to; it listens on 127.0.0.1 only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {

	private static final String API = "/rest/v2.10";
	private static final long EXPIRES_IN = 3600;
	private static final Pattern NUMBER = Pattern.compile("/(\\d{1,9})(?=/|$)");
	/** Track series and the metric code whose goal is their goal line. */
	private static final String[][] TRACK_GOALS = {{"bodyweight", "b1"}, {"fatpercentage", "b2"}, {"fatmass", "b3"},
			{"musclemass", "b5"}, {"bonemass", "b7"}, {"waterpercentage", "b9"}, {"bmi", "b10"},
			{"degreeofobesity", "b11"}, {"visceralfatrating", "b12"}, {"metabolicage", "b15"}};

	private final HttpServer server;
	private final JsonArray members;
	private final Map<String, JsonObject> accessTokens = new HashMap<>();
	private final Map<String, Long> accessExpiry = new HashMap<>();
	private final Map<String, JsonObject> refreshTokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextRecordId = 1;

	private RestServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			members = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("members");
		}
		for (JsonElement member : members)
			for (Map.Entry<String, JsonElement> records : member.getAsJsonObject().getAsJsonObject("goalRecords").entrySet())
				for (JsonElement record : records.getValue().getAsJsonArray())
					nextRecordId = Math.max(nextRecordId, record.getAsJsonObject().get("id").getAsInt() + 1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		RestServer restServer = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/members.json");
		System.out.println("Stand-in REST server on http://127.0.0.1:" + restServer.getPort());
	}

	/** Loads the data file and serves it on 127.0.0.1:port (0 picks a free port). */
	public static RestServer start(int port, String dataFile) throws IOException {
		RestServer restServer = new RestServer(port, dataFile);
		restServer.server.start();
		return restServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The live data of a member, as served: tests may change it between calls, and read what the app
	 * sent ("goals", "goalRecords" keyed by metric number, "acceptedTerms").
	 */
	public synchronized JsonObject member(String username) {
		for (JsonElement member : members)
			if (member.getAsJsonObject().get("username").getAsString().equals(username))
				return member.getAsJsonObject();
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/oauth/token") && method.equals("POST")) {
			token(exchange, body);
			return;
		}
		JsonObject member = signedInMember(exchange.getRequestHeaders().getFirst("Authorization"));
		if (member == null) {
			reply(exchange, 401, error("invalid_token"));
			return;
		}
		Matcher number = NUMBER.matcher(path);
		int id = number.find() ? Integer.parseInt(number.group(1)) : 0;
		String route = method + " " + path.replaceAll(NUMBER.pattern(), "/#");
		switch (route) {
			case "GET " + API + "/members/me":
				reply(exchange, 200, member.get("profile"));
				break;
			case "GET " + API + "/members/me/baseline":
			case "GET " + API + "/members/me/composition":
			case "GET " + API + "/members/me/result":
			case "GET " + API + "/members/me/physique":
			case "GET " + API + "/members/me/goals":
			case "GET " + API + "/members/me/snap":
				reply(exchange, 200, member.get(path.substring(path.lastIndexOf('/') + 1)));
				break;
			case "GET " + API + "/members/me/track":
				reply(exchange, 200, track(member));
				break;
			case "GET " + API + "/members/me/terms":
				reply(exchange, 200, pendingTerms(member));
				break;
			case "POST " + API + "/members/me/terms/#":
				acceptTerm(exchange, member, id);
				break;
			case "POST " + API + "/members/me/goals":
				createGoal(exchange, member, JsonParser.parseString(body).getAsJsonObject());
				break;
			case "GET " + API + "/members/me/goals/#":
				JsonElement records = member.getAsJsonObject("goalRecords").get(String.valueOf(id));
				reply(exchange, 200, records != null ? records : new JsonArray());
				break;
			case "PUT " + API + "/members/me/goals/#":
				updateGoal(exchange, member, id, JsonParser.parseString(body).getAsJsonObject());
				break;
			case "DELETE " + API + "/members/me/goals/#":
				deleteGoal(exchange, member, id);
				break;
			case "GET " + API + "/bodymetrics":
				reply(exchange, 200, member.get("metrics"));
				break;
			case "GET " + API + "/bodymetrics/#/input":
				JsonElement scale = member.getAsJsonObject("inputs").get(String.valueOf(id));
				reply(exchange, scale != null ? 200 : 404, scale != null ? scale : error("not_found"));
				break;
			default:
				reply(exchange, 404, error("not_found"));
		}
	}

	/** Password grant (username, password) or refresh grant (refresh_token); issues a new token pair. */
	private void token(HttpExchange exchange, String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JsonObject member = null;
		if ("password".equals(form.get("grant_type"))) {
			JsonObject candidate = member(String.valueOf(form.get("username")));
			if (candidate != null && candidate.get("password").getAsString().equals(form.get("password")))
				member = candidate;
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			member = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
		} else {
			reply(exchange, 400, error("unsupported_grant_type"));
			return;
		}
		if (member == null) {
			reply(exchange, 401, error("invalid_grant"));
			return;
		}
		String accessToken = randomToken();
		String refreshToken = randomToken();
		accessTokens.put(accessToken, member);
		accessExpiry.put(accessToken, System.currentTimeMillis() + EXPIRES_IN * 1000);
		refreshTokens.put(refreshToken, member);
		JsonObject token = new JsonObject();
		token.addProperty("access_token", accessToken);
		token.addProperty("refresh_token", refreshToken);
		token.addProperty("expires_in", EXPIRES_IN);
		reply(exchange, 200, token);
	}

	private JsonObject signedInMember(String authorization) {
		if (authorization == null || !authorization.startsWith("Bearer "))
			return null;
		String accessToken = authorization.substring("Bearer ".length()).trim();
		Long expiry = accessExpiry.get(accessToken);
		if (expiry == null || expiry < System.currentTimeMillis()) {
			accessTokens.remove(accessToken);
			accessExpiry.remove(accessToken);
			return null;
		}
		return accessTokens.get(accessToken);
	}

	/** The stored series, each with the goal line of its metric's goal (0 when it has none). */
	private JsonObject track(JsonObject member) {
		JsonObject track = member.getAsJsonObject("track").deepCopy();
		for (String[] series : TRACK_GOALS) {
			JsonObject goal = findGoal(member, series[1]);
			boolean hasValue = goal != null && !goal.get("goal").isJsonNull();
			if (track.has(series[0]))
				track.getAsJsonObject(series[0]).addProperty("goal", hasValue ? Double.parseDouble(goal.get("goal").getAsString()) : 0);
		}
		return track;
	}

	private JsonArray pendingTerms(JsonObject member) {
		JsonArray pending = new JsonArray();
		for (JsonElement term : member.getAsJsonArray("terms"))
			if (!member.getAsJsonArray("acceptedTerms").contains(term.getAsJsonObject().get("id")))
				pending.add(term);
		return pending;
	}

	private void acceptTerm(HttpExchange exchange, JsonObject member, int termId) throws IOException {
		for (JsonElement term : member.getAsJsonArray("terms"))
			if (term.getAsJsonObject().get("id").getAsInt() == termId) {
				JsonArray accepted = member.getAsJsonArray("acceptedTerms");
				if (!accepted.contains(term.getAsJsonObject().get("id")))
					accepted.add(termId);
				reply(exchange, 204, null);
				return;
			}
		reply(exchange, 404, error("not_found"));
	}

	/**
	 * Body {"kind","metric","value","unit"}: sets the value of the goal "b"+metric, making the goal from
	 * the metric's input scale if the member has none, and adds a goal record for that metric.
	 */
	private void createGoal(HttpExchange exchange, JsonObject member, JsonObject body) throws IOException {
		int metric = body.get("metric").getAsInt();
		JsonObject scale = member.getAsJsonObject("inputs").getAsJsonObject(String.valueOf(metric));
		if (scale == null) {
			reply(exchange, 404, error("not_found"));
			return;
		}
		JsonObject goal = findGoal(member, "b" + metric);
		if (goal == null) {
			JsonObject scaleUnit = scale.getAsJsonObject("unit");
			String symbols = (scaleUnit.get("primary_symbol").getAsString() + " " + scaleUnit.get("secondary_symbol").getAsString()).trim();
			JsonObject unit = new JsonObject();
			if (!symbols.isEmpty())
				unit.addProperty("symbols", symbols);
			unit.add("decimals", scaleUnit.get("decimals"));
			goal = new JsonObject();
			goal.addProperty("metric", "b" + metric);
			goal.add("start", scale.get("current"));
			goal.add("current", scale.get("current"));
			goal.add("unit", unit);
			member.getAsJsonArray("goals").add(goal);
		}
		setGoalValue(goal, body.get("value").getAsDouble());
		JsonObject record = new JsonObject();
		record.addProperty("id", nextRecordId++);
		for (Map.Entry<String, JsonElement> field : body.entrySet())
			record.add(field.getKey(), field.getValue());
		JsonObject goalRecords = member.getAsJsonObject("goalRecords");
		if (!goalRecords.has(String.valueOf(metric)))
			goalRecords.add(String.valueOf(metric), new JsonArray());
		goalRecords.getAsJsonArray(String.valueOf(metric)).add(record);
		reply(exchange, 201, record);
	}

	/** Body {"value","unit"}: changes the goal record with this id and the value of its metric's goal. */
	private void updateGoal(HttpExchange exchange, JsonObject member, int goalId, JsonObject body) throws IOException {
		for (Map.Entry<String, JsonElement> records : member.getAsJsonObject("goalRecords").entrySet())
			for (JsonElement element : records.getValue().getAsJsonArray()) {
				JsonObject record = element.getAsJsonObject();
				if (record.get("id").getAsInt() != goalId)
					continue;
				for (Map.Entry<String, JsonElement> field : body.entrySet())
					record.add(field.getKey(), field.getValue());
				JsonObject goal = findGoal(member, "b" + records.getKey());
				if (goal != null)
					setGoalValue(goal, body.get("value").getAsDouble());
				reply(exchange, 200, record);
				return;
			}
		reply(exchange, 404, error("not_found"));
	}

	/** Removes the goal "b"+metric and its goal records. */
	private void deleteGoal(HttpExchange exchange, JsonObject member, int metric) throws IOException {
		JsonObject goal = findGoal(member, "b" + metric);
		if (goal == null) {
			reply(exchange, 404, error("not_found"));
			return;
		}
		member.getAsJsonArray("goals").remove(goal);
		member.getAsJsonObject("goalRecords").remove(String.valueOf(metric));
		reply(exchange, 204, null);
	}

	private static JsonObject findGoal(JsonObject member, String metric) {
		for (JsonElement goal : member.getAsJsonArray("goals"))
			if (goal.getAsJsonObject().get("metric").getAsString().equals(metric))
				return goal.getAsJsonObject();
		return null;
	}

	private static void setGoalValue(JsonObject goal, double value) {
		goal.addProperty("goal", String.valueOf(value));
		goal.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
	}

	private String randomToken() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static JsonObject error(String code) {
		JsonObject error = new JsonObject();
		error.addProperty("error", code);
		return error;
	}

	private static void reply(HttpExchange exchange, int status, JsonElement json) throws IOException {
		if (json == null) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
