package org.renbenex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The health-data part of the stand-in server, and the small calls the app makes at start. It
 * keeps each user's records in memory (the user as {@link StubServer#userId} tells), gives each a
 * server id and the time it was last updated, so what one install pushes another install of the
 * same user pulls. A record is {"id","field_id","value","date":"yyyy-MM-dd" (UTC day),"time"
 * (ms after midnight),"deleted","created_at","updated_at"} (times in epoch seconds).
 * <ul>
 * <li>GET /health_data?start_date=&amp;end_date=&amp;updated_after=&amp;fields=&amp;offset=&amp;limit=: {"data":[record...]},
 * the user's records (deleted ones too) from start_date to end_date (days, both included; either
 * may be left out), updated after updated_after (seconds, 0 for all), of the fields (comma
 * separated; all when left out), by day; the page of limit (default 100) records from offset</li>
 * <li>POST /health_data {"data":[record...]}: stores each record (a known id updates that record,
 * otherwise it is a new one) and answers {"data":[stored record...]} in the same order</li>
 * <li>POST /health_data/delete {"ids":[...]}: marks those records deleted and answers
 * {"data":[record...]} (unknown ids are left out)</li>
 * <li>GET /config: the server config, {"feature_flags":{...}}</li>
 * <li>POST /analytics/app_usage, POST /notifications/register: {"status_code":0}</li>
 * </ul>
 * The health-data calls give 401 without a known user, 405 for another method.
 */
public class HealthDataApi {

	private final StubServer server;
	/** user id -> record id -> record, in the order they were made */
	private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
	private long lastId = 0;

	private HealthDataApi(StubServer server) {
		this.server = server;
	}

	public static void install(StubServer server) {
		HealthDataApi api = new HealthDataApi(server);
		server.handle("/health_data", api::healthData);
		server.handle("/health_data/delete", api::delete);
		server.handle("/config", ex -> StubServer.sendJson(ex, 200, Map.of("feature_flags", Map.of("notification", false))));
		server.handle("/analytics/app_usage", ex -> StubServer.sendJson(ex, 200, Map.of("status_code", 0)));
		server.handle("/notifications/register", ex -> StubServer.sendJson(ex, 200, Map.of("status_code", 0)));
	}

	private Map<String, Map<String, Object>> userRecords(HttpExchange exchange) throws IOException {
		String user = server.userId(exchange);
		if (user == null) {
			StubServer.sendJson(exchange, 401, Map.of("status_code", 401, "message", "unknown user"));
			return null;
		}
		return records.computeIfAbsent(user, id -> new LinkedHashMap<>());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void healthData(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		if (!method.equals("GET") && !method.equals("POST")) {
			StubServer.sendJson(exchange, 405, Map.of("status_code", 405));
			return;
		}
		synchronized (this) {
			Map<String, Map<String, Object>> mine = userRecords(exchange);
			if (mine == null)
				return;
			StubServer.sendJson(exchange, 200, Map.of("data", method.equals("GET") ? query(mine, StubServer.query(exchange))
					: save(mine, StubServer.jsonBody(exchange).get("data"))));
		}
	}

	private static List<Map<String, Object>> query(Map<String, Map<String, Object>> mine, Map<String, String> params) {
		String start = params.get("start_date");
		String end = params.get("end_date");
		long updatedAfter = Long.parseLong(params.getOrDefault("updated_after", "0"));
		List<String> fields = params.containsKey("fields") ? Arrays.asList(params.get("fields").split(",")) : null;
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> record : mine.values()) {
			String date = (String) record.get("date");
			if ((start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)
					&& ((Number) record.get("updated_at")).longValue() > updatedAfter
					&& (fields == null || fields.contains(record.get("field_id"))))
				found.add(record);
		}
		found.sort(Comparator.comparing(record -> (String) record.get("date")));
		int offset = Math.min(found.size(), Integer.parseInt(params.getOrDefault("offset", "0")));
		int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
		return new ArrayList<>(found.subList(offset, Math.min(found.size(), offset + limit)));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> save(Map<String, Map<String, Object>> mine, Object data) {
		if (!(data instanceof List))
			throw new IllegalArgumentException("no data list");
		List<Map<String, Object>> saved = new ArrayList<>();
		for (Object item : (List<Object>) data) {
			Map<String, Object> sent = (Map<String, Object>) item;
			if (!(sent.get("field_id") instanceof String) || !(sent.get("date") instanceof String))
				throw new IllegalArgumentException("a record needs field_id and date");
			Map<String, Object> record = mine.get(sent.get("id"));
			if (record == null) {
				record = new LinkedHashMap<>();
				record.put("id", "hd" + (++lastId));
				record.put("created_at", sent.getOrDefault("created_at", now()));
				mine.put((String) record.get("id"), record);
			}
			for (String key : List.of("field_id", "value", "date", "time"))
				record.put(key, sent.get(key));
			record.put("deleted", Boolean.TRUE.equals(sent.get("deleted")));
			record.put("updated_at", now());
			saved.add(record);
		}
		return saved;
	}

	@SuppressWarnings("unchecked")
	private void delete(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			StubServer.sendJson(exchange, 405, Map.of("status_code", 405));
			return;
		}
		synchronized (this) {
			Map<String, Map<String, Object>> mine = userRecords(exchange);
			if (mine == null)
				return;
			Object ids = StubServer.jsonBody(exchange).get("ids");
			if (!(ids instanceof List))
				throw new IllegalArgumentException("no ids list");
			List<Map<String, Object>> deleted = new ArrayList<>();
			for (Object id : (List<Object>) ids) {
				Map<String, Object> record = mine.get(id);
				if (record != null) {
					record.put("deleted", true);
					record.put("updated_at", now());
					deleted.add(record);
				}
			}
			StubServer.sendJson(exchange, 200, Map.of("data", deleted));
		}
	}
}
