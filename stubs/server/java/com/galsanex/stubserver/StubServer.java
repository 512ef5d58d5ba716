/*
 * Stand-in for the app's server, which can't be had: the "supply_chain" JSON API that the app reaches at
 * ApiHelper.URL_FINAL (base + "/supply_chain/apis/" + path) and the web front end page at
 * ApiHelper.URL_APP_ENTER (base + "/supply_chain/weixin_web/app_enter.html"). It keeps users, sessions,
 * districts, terminals, visit routes, check-ins, change requests and notifications in memory, seeded from
 * seed.json beside this class and the app's own assets/region.json (region names), and answers from that
 * state each API path the app calls.
 * SMS codes are not sent: they are printed to the log and kept readable through lastCode(mobile).
 * Run alone: java com.galsanex.stubserver.StubServer [port]   (default 8090; prints its address).
 */
package com.galsanex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Answers the app's HTTP API on the loopback address from in-memory data. serve turns each request
 * into a Ctx, handle picks the handler for the path from the open or closed map, and envelope
 * wraps either the handler's data or a thrown result code, echoing the request's chain_id. Every
 * handler reads and changes the one State that reset builds from seed.json and region.json. handle
 * and the public test methods are synchronized on this server, so one request at a time touches
 * that state. Closed paths first need the token and client_id handed out by login or register.
 */
public final class StubServer {
	/**
	 * Result codes for the envelope's result field: OK goes with every answer a handler returns,
	 * and the others only when a check throws Err with them.
	 */
	static final String OK = "us.supply.success.0", UPGRADE = "us.supply.error.100",
			NO_USER = "us.supply.user.error.11001", REGISTERED = "us.supply.user.error.11003",
			BAD_PWD = "us.supply.user.error.11004", NO_SESSION = "us.supply.user.error.11005",
			NOT_REGISTERED = "us.supply.user.error.11008", OTHER_CLIENT = "us.supply.user.error.11016",
			DISTRIBUTOR = "us.supply.login.error.4003", BAD_CODE = "us.supply.member.error.180003",
			BAD_REQ = "us.supply.member.error.180004", TOO_FAR = "us.supply.visit.error.220001",
			HANDLED = "us.supply.visit.error.220004", EXPIRED = "us.supply.visit.error.220005";
	/** Check-in tolerance in metres (the terminal detail screen's own rule). */
	static final double MAX_METRES = 300;
	/**
	 * Every time written out, and every "today", Monday and month start, is taken in this zone, so
	 * the counts don't shift with the host's zone.
	 */
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Gson GSON = new Gson();
	/**
	 * Used only for the four-digit SMS codes.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	// ---- state (seed classes are read by Gson from seed.json) ----
	static class User { String uid, mobile, password, username, user_role, user_type, enterprise_id = "", jpush_id = ""; }
	/**
	 * upper_district_id links a district to its parent, and "" or an id not in the map ends the
	 * chain that under and reviewer walk.
	 */
	static class District { String district_id, district_name, district_type, manager_uid, upper_district_id = "",
			province_id, city_id, area_id, create_time = "2016-01-01 00:00:00"; int postman_total, district_version = 1; }
	static class Pos { String latitude, longitude, description = ""; }
	/**
	 * week is the route weekday as text, "1" to "7", with "0" meaning no route; district_id ""
	 * means not yet added; terminal_remove_status is "", "removing" or "removed"; check_version
	 * counts position changes.
	 */
	static class Terminal { String terminal_id, terminal_name, terminal_name_sortkey, full_spell = "", district_id = "",
			week = "0", terminal_is_verified = "no", terminal_type_id = "", terminal_subtype_id = "",
			terminal_remove_status = "", shopkeeper_name = "", shopkeeper_mobile = "", shopkeeper_phone = "",
			province_id = "", city_id = "", area_id = "", addr_detail = ""; int terminal_version = 1, check_version = 1; Pos position; }
	static class Type { String terminal_type_id, terminal_type_name; List<Type> subtypes = new ArrayList<>(); }
	/**
	 * targets maps a district id to that district's sales target; homePage sums them over a
	 * district and everything below it.
	 */
	static class Goods { String goods_id, goods_name, unit_size, sale_spec; Map<String, Integer> targets = new HashMap<>(); }
	static class Sale { String district_id, goods_id; int quantity, fee, gift; }
	static class Region { String id, name; List<Region> city = new ArrayList<>(), area = new ArrayList<>(); }
	static class Enterprise { String enterprise_id, enterprise_name, enterprise_type; }
	static class SystemInfo { int system_state; String begin_time = "", end_time = ""; }
	static class Seed { Enterprise enterprise; SystemInfo system; List<User> users; List<District> districts;
			List<Type> terminal_types; List<Terminal> terminals; List<Goods> goods; List<Sale> sales; }
	/**
	 * Kept by token in State.sessions; a closed path needs both this token and this client_id.
	 */
	static class Session { String token, client_id, uid; }
	/**
	 * district_id is the terminal's district at check-in time, and visitTrack matches on it.
	 */
	static class CheckIn { String terminal_id, district_id, uid; LocalDateTime time; }
	/** A change request: kind "remove" (template 18/19) or "relocate" (template 20/21). */
	static class Check { String check_id, kind, terminal_id, district_id, applicant, reviewer, apply_time, status = "pending", notify_id;
			int check_version; Pos position; }
	/**
	 * is_valid "0" marks a request notice still awaiting a decision, and handled sets it to "1";
	 * deleted notices are hidden but still move max_notify_id.
	 */
	static class Notify { long id; String from, to, template, send_time, expire_time, is_read = "0", is_valid; boolean deleted;
			JsonObject content, extend; }

	/**
	 * Everything a request can change; handlers reach it through st on every call, so a reset
	 * takes effect from the next request.
	 */
	static final class State {
		Seed seed;
		/**
		 * Linked maps keep seed order, which own, scope and every terminal list follow.
		 */
		final Map<String, User> users = new LinkedHashMap<>();
		final Map<String, District> districts = new LinkedHashMap<>();
		final Map<String, Terminal> terminals = new LinkedHashMap<>();
		/**
		 * names holds type names under "type"+id and region names under "region"+id in one map;
		 * codes is keyed "mobile|op", so each purpose keeps its own code; lastCodes keeps the
		 * newest code per mobile, whatever the purpose.
		 */
		final Map<String, String> names = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
		final Map<String, Session> sessions = new HashMap<>();
		final Map<String, Check> checks = new LinkedHashMap<>();
		/**
		 * Appended in time order and never trimmed; visit counts and tracks scan it whole.
		 */
		final List<CheckIn> checkins = new ArrayList<>();
		final List<Notify> notifies = new ArrayList<>();
		/**
		 * Hooks set through change; each runs on its path's response_data after the handler
		 * succeeds.
		 */
		final Map<String, Consumer<JsonObject>> changes = new HashMap<>();
		/**
		 * One counter for user, terminal, check and notice ids, so no two of them share an id; the
		 * first id given is 1000.
		 */
		long nextId = 1000;
		String id() { return String.valueOf(nextId++); }
	}

	/**
	 * Built without stack trace or suppression, since it only carries a result code back to serve.
	 */
	static final class Err extends RuntimeException {
		final String code;
		Err(String code) { super(code, null, false, false); this.code = code; }
	}

	static Err err(String code) { return new Err(code); }

	/** Request being answered: query, body, request_data and (on session paths) the caller. */
	static final class Ctx {
		/**
		 * Raw query pairs: values are not percent-decoded, and a pair without '=' or with nothing
		 * before it is dropped.
		 */
		Map<String, String> q = new HashMap<>();
		/**
		 * rd is request_data when the body carries it as an object, and empty otherwise, so
		 * reading a field that wasn't sent gives "".
		 */
		JsonObject body = new JsonObject(), rd = new JsonObject();
		User user;
		Session session;
		/**
		 * Reads only request_data: a missing or null field gives "", and an object or array gives
		 * its JSON text.
		 */
		String s(String k) { return str(rd, k); }
		/**
		 * A nested object of request_data, or an empty one, so str on it yields "" instead of
		 * failing.
		 */
		JsonObject o(String k) { return rd.has(k) && rd.get(k).isJsonObject() ? rd.getAsJsonObject(k) : new JsonObject(); }
	}

	private final HttpServer http;
	/**
	 * Open paths run without a session; closed paths first need a token and a matching client_id,
	 * checked in handle.
	 */
	private final Map<String, Function<Ctx, JsonObject>> open = new HashMap<>(), closed = new HashMap<>();
	private State st;

	private StubServer(int port) throws IOException {
		// reset runs first, so state exists before any handler can be reached; http.start comes
		// last, after every path is registered.
		reset();
		open.put("login/client_login", this::login);
		open.put("login/is_registed", this::isRegistered);
		open.put("login/get_verify_code", this::getVerifyCode);
		open.put("login/register/employee", this::register);
		open.put("login/retrieve_password", this::retrievePassword);
		open.put("member/logout", this::logout);
		open.put("member/add_jpush_account", this::addJpush);
		open.put("gateway/system_status", this::systemStatus);
		// Answered without a session, like every path in open.
		open.put("commonservice/query_server_time", c -> obj("server_time", now().format(TIME)));
		closed.put("member/change_password", this::changePassword);
		closed.put("member/change_username", this::changeUsername);
		closed.put("member/change_bind_mobile", this::changeBindMobile);
		closed.put("manufacturer/manage/home_page_manufacturer", this::homePage);
		closed.put("manufacturer/visit/home_statistics", this::homeStatistics);
		closed.put("notify/sync_notify_list", this::syncNotify);
		// Returns the notice without marking it read, unlike get_notify_details.
		closed.put("notify/get_new_notify_details", c -> obj("detail", njson(notice(c))));
		closed.put("notify/get_notify_details", this::readNotify);
		// Deleting only hides the notice from sync and lookups; it stays in the list, and its id
		// still counts toward max_notify_id.
		closed.put("notify/delete_notify", c -> { notice(c).deleted = true; return obj(); });
		closed.put("query/query_district_terminal", this::districtTerminals);
		closed.put("query/query_terminal", this::searchTerminals);
		closed.put("manufacturer/query/query_terminal_details", this::terminalDetails);
		closed.put("manufacturer/terminal/query_by_mobile", this::queryByMobile);
		closed.put("manufacturer/get_terminal_verify_code", this::terminalVerifyCode);
		closed.put("manufacturer/verify_terminal", this::verifyTerminal);
		closed.put("manufacturer/terminal/replace_terminal", this::replaceTerminal);
		closed.put("query/query_terminal_type", this::terminalTypes);
		closed.put("query/query_belong_district", this::belongDistricts);
		closed.put("query/query_district_details", c -> obj("ubiety_district", djson(district(c, c.s("district_id")))));
		closed.put("manufacturer/app_add_terminal", this::addTerminal);
		closed.put("manufacturer/update_unverified_terminal_ordinary", this::updateUnverified);
		closed.put("manufacturer/app_update_verified_terminal", this::updateVerified);
		closed.put("manufacturer/terminal/add_verified_terminal", this::takeOver);
		closed.put("manufacturer/remove_terminal_ask", this::removeAsk);
		closed.put("manufacturer/district/postman/query_number",
				c -> obj("postman_number", String.valueOf(district(c, c.s("district_id")).postman_total)));
		closed.put("manufacturer/visit/visit_terminal", this::visit);
		closed.put("manufacturer/visit/terminal_position_ask", this::positionAsk);
		closed.put("manufacturer/visit/visit_terminal_list", this::visitList);
		closed.put("manufacturer/visit/not_visit_terminal_list", this::notVisitList);
		// add_terminal and remove_terminal share route, which either sets or clears the terminals'
		// week.
		closed.put("manufacturer/visit/add_terminal", c -> route(c, true));
		closed.put("manufacturer/visit/terminal_list", this::routeList);
		closed.put("manufacturer/visit/remove_terminal", c -> route(c, false));
		closed.put("manufacturer/visit/visit_track", this::visitTrack);
		closed.put("manufacturer/visit/terminal_details", this::visitDetails);
		closed.put("manufacturer/check/terminal_check_details", this::removeDetails);
		closed.put("manufacturer/remove_terminal_apply", this::removeApply);
		closed.put("manufacturer/visit/terminal_position_ask_details", this::positionDetails);
		closed.put("manufacturer/visit/terminal_position_check", this::positionCheck);
		// Bound to the loopback address only; a backlog of 0 takes the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	// ---- public API for runs and tests ----

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		// Port 0 is resolved when the socket binds, so baseUrl gives the real port; a bind failure
		// such as a port in use comes back unchecked.
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The value for the xpj.api system property, e.g. "http://127.0.0.1:8090". */
	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	/** Drops every change, session and code: back to the seed. */
	public synchronized void reset() {
		// The seed is read again on every reset, so edits made by earlier requests never reach the
		// new state.
		State s = new State();
		s.seed = read("seed.json", Seed.class);
		// Seed passwords are plain text and are stored as lowercase hex SHA-1, the form login
		// compares against; users registered later are stored as sent.
		for (User u : s.seed.users) { u.password = sha1(u.password); s.users.put(u.uid, u); }
		for (District d : s.seed.districts) s.districts.put(d.district_id, d);
		for (Terminal t : s.seed.terminals) s.terminals.put(t.terminal_id, t);
		// Types and subtypes share the "type" keys, so tjson can name either one from its id.
		for (Type t : s.seed.terminal_types) {
			s.names.put("type" + t.terminal_type_id, t.terminal_type_name);
			for (Type sub : t.subtypes) s.names.put("type" + sub.terminal_type_id, sub.terminal_type_name);
		}
		// The leading slash reads region.json from the classpath root, while seed.json is looked
		// up beside this class; provinces, cities and areas all go under "region"+id.
		for (Region p : read("/region.json", Region[].class)) {
			s.names.put("region" + p.id, p.name);
			for (Region c : p.city) {
				s.names.put("region" + c.id, c.name);
				for (Region a : c.area) s.names.put("region" + a.id, a.name);
			}
		}
		// Swapped in only after everything has loaded, so a failed read leaves the old state in
		// place.
		st = s;
	}

	private static <T> T read(String resource, Class<T> type) {
		// Read as UTF-8 whatever the platform charset is.
		try (InputStreamReader in = new InputStreamReader(StubServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return GSON.fromJson(in, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A delay of 0 closes at once, without waiting for exchanges still in progress.
	 */
	public void stop() { http.stop(0); }

	/** 1 starts a system upgrade (every path but gateway/system_status answers us.supply.error.100), 0 ends it. */
	public synchronized void setSystemState(int state) { st.seed.system.system_state = state; }

	/** Changes every later response_data of a path, as a server that leaves a field out or sends another form; reset drops it. */
	public synchronized void change(String path, Consumer<JsonObject> change) { st.changes.put(path, change); }

	/** The last SMS code "sent" to this mobile (any purpose), or null. */
	public synchronized String lastCode(String mobile) { return st.lastCodes.get(mobile); }

	/** The push id the server holds for this mobile's user, or null. */
	public synchronized String jpushId(String mobile) { User u = byMobile(mobile); return u == null ? null : u.jpush_id; }

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stand-in server at " + s.baseUrl() + "  (run the app with -Dxpj.api=" + s.baseUrl() + ")");
	}

	// ---- transport ----

	private void serve(HttpExchange ex) throws IOException {
		// The raw path, so any percent escapes in it stay as they are when it is matched.
		String path = ex.getRequestURI().getRawPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		// Any path under weixin_web gets the same page, whatever file it names.
		if (path.startsWith("/supply_chain/weixin_web/")) {
			out = PAGE.getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			// Strips the 19-character API prefix and any trailing slashes:
			// "/supply_chain/apis/login/client_login/" gives "login/client_login"; any other path
			// gives "" and so a 404.
			String name = path.startsWith("/supply_chain/apis/") ? path.substring(19).replaceAll("/+$", "") : "";
			Ctx c = new Ctx();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) c.q.put(kv.substring(0, i), kv.substring(i + 1));
			}
			// Read whole and trimmed; an empty body leaves body and rd empty.
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JsonObject answer;
			// Unknown paths still get a full envelope with status 404, so the app sees a result
			// code either way.
			if (!open.containsKey(name) && !closed.containsKey(name)) {
				status = 404;
				answer = envelope(BAD_REQ, c, null);
			} else {
				try {
					// Parsed inside the try, so malformed JSON ends as BAD_REQ; a body that is
					// valid JSON but not an object is ignored.
					JsonElement b = text.isEmpty() ? null : JsonParser.parseString(text);
					if (b != null && b.isJsonObject()) c.body = b.getAsJsonObject();
					if (c.body.has("request_data") && c.body.get("request_data").isJsonObject()) c.rd = c.body.getAsJsonObject("request_data");
					answer = envelope(OK, c, handle(name, c));
				} catch (Err e) {
					// An Err carries the chosen result code, sent with HTTP 200 and an empty
					// response_data.
					answer = envelope(e.code, c, null);
				} catch (RuntimeException e) {
					// Any other failure, malformed JSON included, is logged with its trace and
					// answered BAD_REQ.
					e.printStackTrace();
					answer = envelope(BAD_REQ, c, null);
				}
			}
			System.out.println("[stub] " + name + " -> " + answer.get("result").getAsString());
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is known up front, so the response goes out with a fixed Content-Length.
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JsonObject handle(String name, Ctx c) {
		// While the system state is 1, every path, open ones included, fails here before any
		// session check, except system_status.
		if (st.seed.system.system_state == 1 && !name.equals("gateway/system_status")) throw err(UPGRADE);
		Function<Ctx, JsonObject> h = open.get(name);
		// A path that isn't in open must be in closed, because serve has already refused all
		// others.
		if (h == null) {
			c.session = st.sessions.get(pick(c, "token"));
			if (c.session == null) throw err(NO_SESSION);
			// A token used with a different client_id is refused with OTHER_CLIENT, not
			// NO_SESSION.
			if (!c.session.client_id.equals(pick(c, "client_id"))) throw err(OTHER_CLIENT);
			// c.user is set only here, so open handlers must not read it.
			c.user = st.users.get(c.session.uid);
			h = closed.get(name);
		}
		JsonObject data = h.apply(c);
		// Hooks see the finished response_data and change it in place; when a handler throws, no
		// hook runs.
		st.changes.getOrDefault(name, d -> { }).accept(data);
		return data;
	}

	private static JsonObject envelope(String code, Ctx c, JsonObject data) {
		// chain_id is echoed from the query when the query has it, else from the body; with
		// neither, str gives "" and the envelope sends an empty chain_id.
		String chain = c.q.containsKey("chain_id") ? c.q.get("chain_id") : str(c.body, "chain_id");
		return obj("result", code, "chain_id", chain, "response_data", data == null ? new JsonObject() : data);
	}

	/** A session value from the query string, else from the body. */
	private static String pick(Ctx c, String k) {
		String v = c.q.get(k);
		// An empty or literal "null" query value falls back to the body, so a query holding
		// "token=null" still finds the token in the body.
		return v == null || v.isEmpty() || v.equals("null") ? str(c.body, k) : v;
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String k) {
		// A missing key, a JSON null or a null object all give "", which the handlers treat as not
		// sent.
		if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Object from key/value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		// Pairs run key then value: JsonElements are added as they are, Numbers stay numbers and
		// anything else becomes its toString text, so obj("a", null, "b", 1, "c", true) gives
		// {"b":1,"c":"true"}.
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v != null) o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	static JsonArray arr(Collection<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	static String sha1(String s) {
		try {
			StringBuilder b = new StringBuilder();
			// Each byte becomes two lowercase hex digits, 40 characters in all; callers compare
			// ignoring case, so an uppercase digest also matches.
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static LocalDateTime now() { return LocalDateTime.now(ZONE); }

	/**
	 * The Monday of the current week in ZONE; on a Sunday it goes back six days, because weeks
	 * here run Monday to Sunday.
	 */
	static LocalDate monday() { return now().toLocalDate().with(DayOfWeek.MONDAY); }

	static int week(String w) {
		try {
			// Trims, then keeps only 1 to 7, the DayOfWeek scale with 1 for Monday: " 3" gives 3,
			// while "8", "" and "x" give 0, meaning no weekday.
			int i = Integer.parseInt(w.trim());
			return i >= 1 && i <= 7 ? i : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * LETTERS and BOUNDS line up index by index, 23 each (LETTERS has no I, U or V), and each
	 * bound starts the range that sorts under the letter at its index.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ", BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

	/** A–Z from the first letter or the pinyin initial of the first Chinese character, else '#'. */
	static String sortKey(String name) {
		// An empty name sorts under "#".
		if (name.isEmpty()) return "#";
		char ch = Character.toUpperCase(name.charAt(0));
		// ASCII letters map to themselves in upper case, so "corner" gives "C"; digits and other
		// symbols fall through to "#" below.
		if (ch >= 'A' && ch <= 'Z') return String.valueOf(ch);
		// Only characters from U+4E00 to U+9FA5 go to the collator.
		if (ch < 0x4e00 || ch > 0x9fa5) return "#";
		Collator col = Collator.getInstance(Locale.CHINA);
		// Scans the bounds from last to first and takes the first that the character sorts at or
		// after, so each letter covers everything from its bound up to the next one; a character
		// before the first bound gives "#".
		for (int i = BOUNDS.length() - 1; i >= 0; i--)
			if (col.compare(String.valueOf(ch), BOUNDS.substring(i, i + 1)) >= 0) return LETTERS.substring(i, i + 1);
		return "#";
	}

	// ---- state helpers ----

	private User byMobile(String mobile) {
		// A linear scan in insertion order; register and changeBindMobile refuse a mobile already
		// held, so only seed data could hold duplicates, and then the first one wins.
		for (User u : st.users.values()) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	private String userName(String uid) {
		User u = st.users.get(uid);
		return u == null ? "" : u.username;
	}

	/** Districts the user manages himself, in seed order. */
	private List<District> own(User u) {
		List<District> l = new ArrayList<>();
		// Compares manager_uid only, so a user who manages nothing gets an empty list and so an
		// empty scope.
		for (District d : st.districts.values()) if (d.manager_uid.equals(u.uid)) l.add(d);
		return l;
	}

	/** True if d is a or lies below a. */
	private boolean under(District d, District a) {
		// Walks up through upper_district_id, comparing by identity, and stops when a parent id
		// such as "" is not in the map.
		for (District x = d; x != null; x = st.districts.get(x.upper_district_id)) if (x == a) return true;
		return false;
	}

	/** Districts the user may see and work in: his own and everything below them. */
	private List<District> scope(User u) {
		List<District> own = own(u), l = new ArrayList<>();
		// Keeps map order, and the break lists a district once even when it lies below two of the
		// user's own.
		for (District d : st.districts.values()) for (District a : own) if (under(d, a)) { l.add(d); break; }
		return l;
	}

	private District district(Ctx c, String id) {
		District d = st.districts.get(id);
		// Unknown ids and districts outside the caller's scope both answer BAD_REQ, so the caller
		// can't tell them apart.
		if (d == null || !scope(c.user).contains(d)) throw err(BAD_REQ);
		return d;
	}

	/** A terminal that exists and is either not yet added to a district or lies in the caller's scope. */
	private Terminal terminal(Ctx c, String id) {
		Terminal t = st.terminals.get(id);
		// Unassigned terminals pass for any caller, which take-over, replace and verification rely
		// on; an assigned one must lie in the caller's scope.
		if (t == null || (!t.district_id.isEmpty() && !scope(c.user).contains(st.districts.get(t.district_id)))) throw err(BAD_REQ);
		return t;
	}

	private List<Terminal> terminalsOf(District d) {
		List<Terminal> l = new ArrayList<>();
		// Removed terminals drop out of every list built from this one, while "removing" ones stay
		// until their request is agreed.
		for (Terminal t : st.terminals.values()) if (t.district_id.equals(d.district_id) && !"removed".equals(t.terminal_remove_status)) l.add(t);
		return l;
	}

	/** The manager who reviews requests on d: the manager of its upper district, else null. */
	private String reviewer(District d) {
		// A top-level district, or one whose parent is unknown, has no reviewer, so requests on it
		// apply at once.
		District up = d == null ? null : st.districts.get(d.upper_district_id);
		return up == null ? null : up.manager_uid;
	}

	private Check pending(Terminal t, String kind) {
		// Returns the first match in creation order; removeAsk and positionAsk refuse a second
		// request while one is open, so at most one is pending per terminal and kind.
		for (Check k : st.checks.values()) if (k.terminal_id.equals(t.terminal_id) && k.kind.equals(kind) && k.status.equals("pending")) return k;
		return null;
	}

	private int visits(Terminal t, LocalDate from, LocalDate to) {
		int n = 0;
		for (CheckIn v : st.checkins) {
			LocalDate d = v.time.toLocalDate();
			// Both ends are inclusive, so visits(t, d, d) counts that one day, and two check-ins
			// on the same day count as 2.
			if (v.terminal_id.equals(t.terminal_id) && !d.isBefore(from) && !d.isAfter(to)) n++;
		}
		return n;
	}

	private String sendCode(String mobile, String op) {
		// Zero-padded to four digits, so 7 gives "0007".
		String code = String.format("%04d", RANDOM.nextInt(10000));
		// A new code for the same mobile and purpose replaces the old one, which then stops
		// working.
		st.codes.put(mobile + "|" + op, code);
		st.lastCodes.put(mobile, code);
		System.out.println("[stub-sms] verify code " + code + " to " + mobile + " (" + op + ")");
		return code;
	}

	/** True (and the code used up) if code is the one last sent to mobile for op. */
	private boolean takeCode(String mobile, String op, String code) {
		// An empty code never matches, and a wrong code leaves the stored one usable for another
		// try.
		if (code.isEmpty() || !code.equals(st.codes.get(mobile + "|" + op))) return false;
		st.codes.remove(mobile + "|" + op);
		return true;
	}

	private Notify notify(String from, String to, int template, JsonObject content, JsonObject extend, boolean decision) {
		Notify n = new Notify();
		// Draws its id from the shared counter, so notice ids rise in creation order, which the
		// syncNotify cursor relies on.
		n.id = st.nextId++;
		n.from = from;
		n.to = to;
		n.template = String.valueOf(template);
		n.send_time = now().format(TIME);
		// Request notices (decision true) expire seven days on and start with is_valid "0"; result
		// notices have no expiry and start valid.
		n.expire_time = decision ? now().plusDays(7).format(TIME) : "";
		n.is_valid = decision ? "0" : "1";
		n.content = content;
		n.extend = extend;
		st.notifies.add(n);
		return n;
	}

	private void handled(Check k, String result) {
		k.status = result;
		// Marks the request's own notice done and read, found by the id saved when the request was
		// made; the notice stays in the list.
		for (Notify n : st.notifies) if (String.valueOf(n.id).equals(k.notify_id)) { n.is_valid = "1"; n.is_read = "1"; }
	}

	// ---- JSON shapes ----

	private JsonObject pos(Pos p, String none) {
		// With none null, obj leaves both coordinates out; visitTrack passes "0.000000", so its
		// entries always carry coordinates.
		return p == null ? obj("latitude", none, "longitude", none, "description", "")
				: obj("latitude", p.latitude, "longitude", p.longitude, "description", p.description);
	}

	/** A position from the request, or null without both coordinates. */
	private static Pos pos(JsonObject o) {
		Pos p = new Pos();
		p.latitude = str(o, "latitude");
		p.longitude = str(o, "longitude");
		p.description = str(o, "description");
		// Both coordinates must parse as numbers; a missing one reads as "", fails the parse and
		// makes the whole position null, which callers take as not given.
		try {
			Double.parseDouble(p.latitude);
			Double.parseDouble(p.longitude);
			return p;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** One terminal in every shape the app reads (bean Terminal, TerminalOld, TerminalInfo of bean and serviceBean). */
	private JsonObject tjson(Terminal t) {
		// Region and type names come from the names map, and an unknown id gives an empty name
		// rather than an error.
		JsonObject address = obj("province_id", t.province_id, "province_name", st.names.getOrDefault("region" + t.province_id, ""),
				"city_id", t.city_id, "city_name", st.names.getOrDefault("region" + t.city_id, ""),
				"area_id", t.area_id, "area_name", st.names.getOrDefault("region" + t.area_id, ""), "addr_detail", t.addr_detail);
		String type = st.names.getOrDefault("type" + t.terminal_type_id, ""), sub = st.names.getOrDefault("type" + t.terminal_subtype_id, "");
		// A terminal without a position still sends an object, holding only an empty description.
		JsonObject p = t.position == null ? obj("description", "") : pos(t.position, null);
		// position gets its own copy of terminal_position, so a change hook can edit one key
		// without the other showing the change.
		JsonObject o = obj("terminal_id", t.terminal_id, "terminal_name", t.terminal_name, "full_spell", t.full_spell,
				"terminal_name_sortkey", t.terminal_name_sortkey, "terminal_version", String.valueOf(t.terminal_version),
				"terminal_is_verified", t.terminal_is_verified, "terminal_type_id", t.terminal_type_id, "terminal_type_name", type,
				"terminal_subtype_id", t.terminal_subtype_id, "terminal_subtype_name", sub,
				"terminal_type", obj("terminal_type_id", t.terminal_type_id, "terminal_type_name", type,
						"terminal_subtype_id", t.terminal_subtype_id, "terminal_subtype_name", sub),
				"terminal_remove_status", t.terminal_remove_status, "shopkeeper_name", t.shopkeeper_name,
				"shopkeeper_phone", t.shopkeeper_phone, "shopkeeper_mobile", t.shopkeeper_mobile, "week", t.week,
				"check_version", String.valueOf(t.check_version), "district_id", t.district_id,
				"terminal_position", p, "position", p.deepCopy(), "address", address);
		// The address fields are also copied to the top level, so both the nested and the flat
		// reading find them.
		for (String k : address.keySet()) o.add(k, address.get(k));
		return o;
	}

	private JsonObject djson(District d) {
		// Null in, null out: obj then leaves the key out, as with the upper_district of a
		// top-level district.
		if (d == null) return null;
		// business_scope_list always holds exactly one entry, the district's own province, city
		// and area.
		return obj("district_id", d.district_id, "district_name", d.district_name, "district_type", d.district_type,
				"manager_uid", d.manager_uid, "manager_name", userName(d.manager_uid), "postman_total", d.postman_total,
				"upper_district_id", d.upper_district_id, "manufacturer_id", st.seed.enterprise.enterprise_id,
				"manufacturer_name", st.seed.enterprise.enterprise_name, "create_time", d.create_time,
				"district_version", String.valueOf(d.district_version),
				"business_scope_list", arr(List.of(obj("province_id", d.province_id, "city_id", d.city_id, "area_id", d.area_id))));
	}

	private static JsonObject njson(Notify n) {
		return obj("notify_id", String.valueOf(n.id), "from_user", n.from, "to_user", n.to, "send_time", n.send_time,
				"template_id", n.template, "content", n.content, "extend", n.extend, "is_read", n.is_read,
				"is_valid", n.is_valid, "expire_time", n.expire_time, "wasted_time", "");
	}

	private JsonObject districtInfo(District d) {
		return obj("username", userName(d.manager_uid), "district_id", d.district_id, "district_name", d.district_name);
	}

	// ---- account ----

	private JsonObject loginData(User u) {
		Session s = new Session();
		// Each login opens a new session and leaves older ones valid; the token is 32 hex
		// characters and the client_id 16 hex characters.
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.client_id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		s.uid = u.uid;
		st.sessions.put(s.token, s);
		List<JsonElement> ids = new ArrayList<>(), list = new ArrayList<>();
		// Lists only the districts the user manages himself, not those below them as scope would.
		for (District d : own(u)) {
			ids.add(GSON.toJsonTree(d.district_id));
			JsonObject o = djson(d), auth = obj("district_alter", "yes", "sales_promotion", "yes");
			// upper_district is left out for a top-level district, since djson gives null there.
			o.add("upper_district", djson(st.districts.get(d.upper_district_id)));
			o.add("current_authority", auth);
			// authority gets a copy, so the two keys hold separate elements.
			o.add("authority", auth.deepCopy());
			list.add(o);
		}
		List<District> own = own(u);
		// upper is the reviewer of the first own district, so a user with no districts, or one at
		// the top, gets "".
		String upper = own.isEmpty() ? null : reviewer(own.get(0));
		// A user counts as linked when enterprise_id is non-empty, and the seed's one enterprise
		// is then the one reported.
		boolean linked = !u.enterprise_id.isEmpty();
		Enterprise e = st.seed.enterprise;
		return obj("uid", u.uid, "user_type", u.user_type, "client_id", s.client_id, "token", s.token, "user_role", u.user_role,
				"username", u.username, "terminal", "android", "company", linked ? e.enterprise_name : "",
				"upper", upper == null ? "" : upper, "upper_manager_name", upper == null ? "" : userName(upper),
				"districts", arr(ids), "district_list", arr(list), "is_enterprise_linked", linked ? "yes" : "no",
				"enterprise_info", linked ? obj("enterprise_id", e.enterprise_id, "enterprise_type", e.enterprise_type, "enterprise_name", e.enterprise_name)
						: obj("enterprise_id", "", "enterprise_type", "", "enterprise_name", ""));
	}

	private JsonObject login(Ctx c) {
		// account is the mobile number.
		User u = byMobile(c.s("account"));
		if (u == null) throw err(NO_USER);
		// The password sent must equal the stored form, ignoring case.
		if (!u.password.equalsIgnoreCase(c.s("password"))) throw err(BAD_PWD);
		// Distributors are refused only after the password has matched, so a wrong password still
		// gives BAD_PWD.
		if ("distributor".equals(u.user_type)) throw err(DISTRIBUTOR);
		// An empty jpush_id keeps the one already held.
		if (!c.s("jpush_id").isEmpty()) u.jpush_id = c.s("jpush_id");
		return loginData(u);
	}

	/** Answers 11008 when the number is free (what the app expects), 11003 when it is taken. */
	private JsonObject isRegistered(Ctx c) {
		if (c.s("account").isEmpty()) throw err(BAD_REQ);
		// Never returns data: both outcomes are result codes, so a number nobody holds gives
		// NOT_REGISTERED.
		throw err(byMobile(c.s("account")) == null ? NOT_REGISTERED : REGISTERED);
	}

	private JsonObject getVerifyCode(Ctx c) {
		// op_type defaults to "regist"; only "change_pwd" and "regist" get the user checks below,
		// and any other purpose is sent a code without them.
		String mobile = c.s("account"), op = c.s("op_type").isEmpty() ? "regist" : c.s("op_type");
		// Eleven digits starting with 1, such as "13800000000"; anything else is BAD_REQ.
		if (!mobile.matches("1\\d{10}")) throw err(BAD_REQ);
		if (op.equals("change_pwd") && byMobile(mobile) == null) throw err(NO_USER);
		if (op.equals("regist") && byMobile(mobile) != null) throw err(REGISTERED);
		sendCode(mobile, op);
		return obj();
	}

	private JsonObject register(Ctx c) {
		String mobile = c.s("account");
		// Checked in order (form, taken number, then code), so the code is used up only when
		// everything else is valid.
		if (c.s("username").trim().isEmpty() || !mobile.matches("1\\d{10}") || c.s("password").isEmpty()) throw err(BAD_REQ);
		if (byMobile(mobile) != null) throw err(REGISTERED);
		if (!takeCode(mobile, "regist", c.s("verify_code"))) throw err(BAD_CODE);
		User u = new User();
		u.uid = st.id();
		u.mobile = mobile;
		// Stored exactly as sent, while seed passwords were hashed by reset.
		u.password = c.s("password");
		u.username = c.s("username").trim();
		// New users are employees who manage no district, so their scope is empty.
		u.user_role = u.user_type = "employee";
		u.jpush_id = c.s("jpush_id");
		st.users.put(u.uid, u);
		// loginData opens the session, and only some of its fields are passed on.
		JsonObject d = loginData(u);
		return obj("client_id", d.get("client_id"), "token", d.get("token"), "user_type", u.user_type, "user_role", u.user_role,
				"username", u.username, "uid", u.uid);
	}

	private JsonObject retrievePassword(Ctx c) {
		User u = byMobile(c.s("account"));
		if (u == null) throw err(NO_USER);
		if (c.s("new_password").isEmpty()) throw err(BAD_REQ);
		// The code must be the one sent to this mobile with op_type "change_pwd".
		if (!takeCode(u.mobile, "change_pwd", c.s("verify_code"))) throw err(BAD_CODE);
		u.password = c.s("new_password");
		return obj();
	}

	private JsonObject logout(Ctx c) {
		Session s = st.sessions.get(pick(c, "token"));
		// Ends the session only when token and client_id match; any other call still answers
		// success.
		if (s != null && s.client_id.equals(pick(c, "client_id"))) st.sessions.remove(s.token);
		return obj();
	}

	private JsonObject addJpush(Ctx c) {
		Session s = st.sessions.get(pick(c, "token"));
		// Needs a token but not the client_id; without a session or an id it answers NO_USER.
		if (s == null || c.s("jpush_id").isEmpty()) throw err(NO_USER);
		st.users.get(s.uid).jpush_id = c.s("jpush_id");
		return obj();
	}

	private JsonObject systemStatus(Ctx c) {
		SystemInfo s = st.seed.system;
		return obj("system_state", s.system_state, "upgrade_time_info", obj("begin_time", s.begin_time, "end_time", s.end_time));
	}

	private JsonObject changePassword(Ctx c) {
		// && binds tighter than ||: BAD_REQ when a uid is sent that isn't the caller's, or when
		// the new password is empty.
		if (!c.s("uid").isEmpty() && !c.s("uid").equals(c.user.uid) || c.s("new_password").isEmpty()) throw err(BAD_REQ);
		if (!c.user.password.equalsIgnoreCase(c.s("old_password"))) throw err(BAD_PWD);
		c.user.password = c.s("new_password");
		return obj();
	}

	private JsonObject changeUsername(Ctx c) {
		if (c.s("username").trim().isEmpty()) throw err(BAD_REQ);
		c.user.username = c.s("username");
		return obj();
	}

	private JsonObject changeBindMobile(Ctx c) {
		String mobile = c.s("new_account");
		if (!c.user.password.equalsIgnoreCase(c.s("password"))) throw err(BAD_PWD);
		if (!mobile.matches("1\\d{10}")) throw err(BAD_REQ);
		if (byMobile(mobile) != null) throw err(REGISTERED);
		// The new number must hold a code sent with op_type "regist", the purpose that refuses
		// numbers already in use.
		if (!takeCode(mobile, "regist", c.s("verify_code"))) throw err(BAD_CODE);
		c.user.mobile = mobile;
		return obj();
	}

	// ---- home ----

	private JsonObject homePage(Ctx c) {
		List<JsonElement> rows = new ArrayList<>();
		// One row per district in scope, each summing its own figures and those of every district
		// below it.
		for (District d : scope(c.user)) {
			List<JsonElement> goods = new ArrayList<>();
			for (Goods g : st.seed.goods) {
				int target = 0, qty = 0, fee = 0, gift = 0;
				// Targets are summed over the district and its subtree, so a parent's target
				// includes its children's targets.
				for (District x : st.districts.values()) if (under(x, d)) target += g.targets.getOrDefault(x.district_id, 0);
				for (Sale s : st.seed.sales)
					if (s.goods_id.equals(g.goods_id) && under(st.districts.get(s.district_id), d)) { qty += s.quantity; fee += s.fee; gift += s.gift; }
				// Goods with neither a target nor any sales are left out of the row.
				if (target == 0 && qty == 0) continue;
				// The rate is a truncated whole percent: 45 sold against a target of 60 gives
				// "75%"; with no target, both target and rate are sent empty.
				goods.add(obj("goods_id", g.goods_id, "goods_name", g.goods_name, "unit_size", g.unit_size,
						"sales", obj("sale_spec", g.sale_spec, "sale_volume", String.valueOf(qty), "sale_total", String.valueOf(qty),
								"target", target > 0 ? String.valueOf(target) : "", "goods_fee_total", String.valueOf(fee),
								"goods_gift_total", String.valueOf(gift), "achieving_rate", target > 0 ? qty * 100 / target + "%" : "")));
			}
			// sale_date is always today, since the Sale records carry no date.
			rows.add(obj("district_id", d.district_id, "manager_uid", d.manager_uid, "manager_name", userName(d.manager_uid),
					"district_name", d.district_name, "district_type", d.district_type,
					"sale_date", now().toLocalDate().toString(), "goods_list", arr(goods)));
		}
		Enterprise e = st.seed.enterprise;
		return obj("enterprise_id", e.enterprise_id, "enterprise_type", e.enterprise_type, "enterprise_name", e.enterprise_name, "list", arr(rows));
	}

	private static JsonObject rate(int done, int total) {
		// A truncated whole percent: 2 of 3 gives "66%", and a total of 0 gives "0%" instead of
		// dividing by zero.
		return obj("visit_count", done, "total_count", total, "extra_count", 0, "rate", (total == 0 ? 0 : done * 100 / total) + "%");
	}

	/** Today: route terminals visited today; week: routed terminals visited this week; month: terminals visited this month. */
	private JsonObject homeStatistics(Ctx c) {
		LocalDate today = now().toLocalDate(), mon = monday(), first = today.withDayOfMonth(1);
		int dayDone = 0, dayAll = 0, weekDone = 0, weekAll = 0, monthDone = 0, monthAll = 0;
		// Each terminal counts once for the month, only routed ones count for the week, and only
		// those routed to today count for the day, so the totals never rise from month to week to
		// day.
		for (District d : scope(c.user)) for (Terminal t : terminalsOf(d)) {
			monthAll++;
			if (visits(t, first, today) > 0) monthDone++;
			// Terminals on no route stop here, after the month has counted them.
			if (week(t.week) == 0) continue;
			weekAll++;
			if (visits(t, mon, today) > 0) weekDone++;
			// getValue is 1 for Monday, the same scale as week.
			if (week(t.week) != today.getDayOfWeek().getValue()) continue;
			dayAll++;
			if (visits(t, today, today) > 0) dayDone++;
		}
		return obj("day", rate(dayDone, dayAll), "week", rate(weekDone, weekAll), "month", rate(monthDone, monthAll));
	}

	// ---- notifications ----

	private JsonObject syncNotify(Ctx c) {
		long after = 0, max = 0;
		try {
			// notify_id is the cursor the app last held, and anything that isn't a number starts
			// from 0.
			after = Long.parseLong(c.s("notify_id"));
		} catch (NumberFormatException e) {
			// first sync: everything
		}
		List<JsonElement> list = new ArrayList<>();
		for (Notify n : st.notifies) {
			if (!n.to.equals(c.user.uid)) continue;
			// max also covers deleted notices, so the cursor moves past them.
			max = Math.max(max, n.id);
			if (n.id > after && !n.deleted) list.add(njson(n));
		}
		// Syncing from 1003 with notices 1002 and 1005 lists 1005 and returns 1005; when the
		// caller has no notices at all, the sent cursor is echoed back.
		return obj("current_time", now().format(TIME), "max_notify_id", max > 0 ? String.valueOf(max) : c.s("notify_id"), "notify_list", arr(list));
	}

	private Notify notice(Ctx c) {
		// A notice is found only by its recipient and only while it is not deleted; anything else
		// is BAD_REQ.
		for (Notify n : st.notifies) if (String.valueOf(n.id).equals(c.s("notify_id")) && n.to.equals(c.user.uid) && !n.deleted) return n;
		throw err(BAD_REQ);
	}

	private JsonObject readNotify(Ctx c) {
		Notify n = notice(c);
		n.is_read = "1";
		return njson(n);
	}

	// ---- districts and terminals ----

	private JsonObject districtTerminals(Ctx c) {
		List<District> own = own(c.user);
		// An empty district_id falls back to the caller's first own district, and a caller with
		// none then fails with BAD_REQ.
		District d = district(c, c.s("district_id").isEmpty() && !own.isEmpty() ? own.get(0).district_id : c.s("district_id"));
		List<JsonElement> list = new ArrayList<>();
		for (Terminal t : terminalsOf(d)) list.add(tjson(t));
		return obj("ubiety_district", djson(d), "upper_district", djson(st.districts.get(d.upper_district_id)), "list", arr(list));
	}

	private JsonObject searchTerminals(Ctx c) {
		District d = district(c, c.s("district_id"));
		// Only the name is lowered before matching; full_spell is stored lowered by fill, and the
		// other fields are matched as stored.
		String q = c.s("search_condition").trim().toLowerCase(Locale.ROOT);
		List<JsonElement> list = new ArrayList<>();
		// An empty search lists nothing rather than everything.
		for (Terminal t : terminalsOf(d))
			if (!q.isEmpty() && (t.terminal_name.toLowerCase(Locale.ROOT).contains(q) || t.full_spell.contains(q)
					|| t.shopkeeper_name.contains(q) || t.shopkeeper_mobile.contains(q) || t.addr_detail.contains(q))) list.add(tjson(t));
		return obj("manager_status", "yes", "manager_name", userName(d.manager_uid), "district_id", d.district_id, "manager_uid", d.manager_uid,
				"district_name", d.district_name, "postman_total", String.valueOf(d.postman_total), "list", arr(list));
	}

	private JsonObject terminalDetails(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// d is null for an unassigned terminal, which then reports an empty district name and
		// postman_total "0".
		District d = st.districts.get(t.district_id);
		LocalDate today = now().toLocalDate();
		// check_status is "yes" while a relocation awaits review, and is_visit looks at today
		// only.
		return obj("terminal", tjson(t), "manufacturer_id", st.seed.enterprise.enterprise_id,
				"is_visit", visits(t, today, today) > 0 ? "yes" : "no", "district_id", t.district_id,
				"district_name", d == null ? "" : d.district_name, "check_status", pending(t, "relocate") != null ? "yes" : "no",
				"manager_role", c.user.user_role, "postman_total", d == null ? "0" : String.valueOf(d.postman_total));
	}

	private JsonObject queryByMobile(Ctx c) {
		List<JsonElement> list = new ArrayList<>();
		// Searches every terminal, not just the caller's scope, so a shop held by another district
		// is found too; district_info is left out for an unassigned one.
		for (Terminal t : st.terminals.values())
			if (!c.s("mobile").isEmpty() && t.shopkeeper_mobile.equals(c.s("mobile")) && !"removed".equals(t.terminal_remove_status))
				list.add(obj("is_added", t.district_id.isEmpty() ? "no" : "yes", "terminal_info", tjson(t),
						"district_info", djson(st.districts.get(t.district_id))));
		return obj("list", arr(list));
	}

	private JsonObject terminalVerifyCode(Ctx c) {
		// Only checks that the terminal exists and is visible; the code goes to the
		// shopkeeper_mobile in the request, not to the stored one.
		terminal(c, str(c.o("terminal_info"), "terminal_id"));
		if (!c.s("shopkeeper_mobile").matches("1\\d{10}")) throw err(BAD_REQ);
		sendCode(c.s("shopkeeper_mobile"), "verify_terminal");
		return obj();
	}

	private JsonObject verifyTerminal(Ctx c) {
		Terminal t = terminal(c, str(c.o("terminal_info"), "terminal_id"));
		// The code must have been sent to this same shopkeeper_mobile, which then replaces the
		// stored one.
		if (!takeCode(c.s("shopkeeper_mobile"), "verify_terminal", c.s("verify_code"))) throw err(BAD_CODE);
		t.terminal_is_verified = "yes";
		t.shopkeeper_mobile = c.s("shopkeeper_mobile");
		t.terminal_version++;
		return obj("terminal_id", t.terminal_id);
	}

	/** The un-added terminal found by mobile takes the old one's place in the district and route. */
	private JsonObject replaceTerminal(Ctx c) {
		Terminal old = terminal(c, c.s("old_terminal_id")), t = terminal(c, c.s("new_terminal_id"));
		// The old terminal must belong to a district and the new one to none, and both must pass
		// the visibility check in terminal.
		if (old.district_id.isEmpty() || !t.district_id.isEmpty()) throw err(BAD_REQ);
		t.district_id = old.district_id;
		t.week = old.week;
		// Type and position carry over only where the new terminal has none of its own.
		if (t.terminal_type_id.isEmpty()) { t.terminal_type_id = old.terminal_type_id; t.terminal_subtype_id = old.terminal_subtype_id; }
		if (t.position == null) t.position = old.position;
		t.terminal_version++;
		// The old terminal leaves every list and route, and both terminals' versions rise.
		old.terminal_remove_status = "removed";
		old.week = "0";
		old.terminal_version++;
		return obj("terminal_id", t.terminal_id, "district_id", t.district_id);
	}

	private JsonObject terminalTypes(Ctx c) {
		List<JsonElement> list = new ArrayList<>();
		for (Type t : st.seed.terminal_types) {
			// With mode "terminal_subtype" only the named type's subtypes are listed; any other
			// mode lists the top-level types.
			if (c.s("mode").equals("terminal_subtype")) {
				if (t.terminal_type_id.equals(c.s("terminal_type_id")))
					for (Type s : t.subtypes) list.add(obj("terminal_type_id", s.terminal_type_id, "terminal_type_name", s.terminal_type_name));
			} else list.add(obj("terminal_type_id", t.terminal_type_id, "terminal_type_name", t.terminal_type_name));
		}
		// An unknown type, or a type with no subtypes, gives BAD_REQ instead of an empty list.
		if (list.isEmpty()) throw err(BAD_REQ);
		return obj("list", arr(list));
	}

	private JsonObject belongDistricts(Ctx c) {
		List<JsonElement> list = new ArrayList<>();
		// Only districts of type "terminal" are listed, the same kind that fill and link require.
		for (District d : scope(c.user))
			if ("terminal".equals(d.district_type)) list.add(obj("district_id", d.district_id, "district_name", d.district_name));
		return obj("list", arr(list));
	}

	/** Form fields shared by add and edit of an unverified terminal. */
	private void fill(Ctx c, Terminal t) {
		// district checks scope first, so a district outside it is BAD_REQ before the form is
		// looked at.
		District d = district(c, c.s("district_id"));
		// A name, a weekday from 1 to 7 and a district of type "terminal" are required; every
		// other field is copied as sent, empty values included.
		if (c.s("terminal_name").trim().isEmpty() || week(c.s("week")) == 0 || !"terminal".equals(d.district_type)) throw err(BAD_REQ);
		t.district_id = d.district_id;
		t.terminal_name = c.s("terminal_name").trim();
		// "Corner Shop" gets sort key "C" and full_spell "corner shop"; a Chinese name gets
		// full_spell "", so search finds it by name only.
		t.terminal_name_sortkey = sortKey(t.terminal_name);
		t.full_spell = t.terminal_name.matches("[\\x20-\\x7e]+") ? t.terminal_name.toLowerCase(Locale.ROOT) : "";
		t.shopkeeper_mobile = c.s("shopkeeper_mobile");
		t.shopkeeper_phone = c.s("shopkeeper_phone");
		t.shopkeeper_name = c.s("shopkeeper_name");
		t.terminal_type_id = c.s("terminal_type_id");
		t.terminal_subtype_id = c.s("terminal_subtype_id");
		t.province_id = c.s("province_id");
		t.city_id = c.s("city_id");
		t.area_id = c.s("area_id");
		t.addr_detail = c.s("addr_detail");
		// Normalised, so " 3" is stored as "3".
		t.week = String.valueOf(week(c.s("week")));
	}

	private JsonObject addTerminal(Ctx c) {
		Terminal t = new Terminal();
		// fill runs before an id is drawn, so a rejected form uses up no id.
		fill(c, t);
		// A missing or non-numeric position leaves it null, and the first check-in then sets it.
		t.position = pos(c.o("terminal_position"));
		t.terminal_id = st.id();
		st.terminals.put(t.terminal_id, t);
		return obj("manufacturer_id", st.seed.enterprise.enterprise_id, "terminal_id", t.terminal_id, "district_id", t.district_id);
	}

	private JsonObject updateUnverified(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// Verified terminals are refused here, and so is a sent terminal_version that differs from
		// the current one (2 sent while it is 3 gives BAD_REQ); when no version is sent, that
		// check is skipped.
		if ("yes".equals(t.terminal_is_verified) || !c.s("terminal_version").isEmpty() && !c.s("terminal_version").equals(String.valueOf(t.terminal_version)))
			throw err(BAD_REQ);
		fill(c, t);
		t.terminal_version++;
		return obj("terminal_id", t.terminal_id);
	}

	/** Type, subtype, district and weekday (and the position if is_position_changed is "1") of a terminal. */
	private void link(Ctx c, Terminal t, boolean position) {
		District d = district(c, c.s("district_id"));
		// The target district must be in scope and hold terminals; unlike fill, this leaves the
		// name and shop fields untouched.
		if (!"terminal".equals(d.district_type)) throw err(BAD_REQ);
		t.district_id = d.district_id;
		// Empty type fields and an invalid week keep the current values.
		if (!c.s("terminal_type_id").isEmpty()) t.terminal_type_id = c.s("terminal_type_id");
		if (!c.s("terminal_subtype_id").isEmpty()) t.terminal_subtype_id = c.s("terminal_subtype_id");
		if (week(c.s("week")) > 0) t.week = String.valueOf(week(c.s("week")));
		Pos p = pos(c.o("terminal_position"));
		// A sent position replaces the stored one only when asked to, or when none is stored yet.
		if (p != null && (position || t.position == null)) t.position = p;
		t.terminal_version++;
	}

	private JsonObject updateVerified(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// Only for terminals already in a district; takeOver handles the unassigned ones.
		if (t.district_id.isEmpty()) throw err(BAD_REQ);
		link(c, t, "1".equals(c.s("is_position_changed")));
		return obj("terminal_id", t.terminal_id);
	}

	private JsonObject takeOver(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// Claims an unassigned terminal for one of the caller's districts, and a sent position
		// always replaces the stored one.
		if (!t.district_id.isEmpty() || "removed".equals(t.terminal_remove_status)) throw err(BAD_REQ);
		link(c, t, true);
		return obj("terminal_id", t.terminal_id, "district_id", t.district_id);
	}

	/** A manager's own request deletes at once; a salesman's waits for the upper district's manager (template 18). */
	private JsonObject removeAsk(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// Refused while a removal is pending or done, and for a terminal in no district.
		if (!t.terminal_remove_status.isEmpty() || t.district_id.isEmpty()) throw err(BAD_REQ);
		String reviewer = reviewer(st.districts.get(t.district_id));
		// Applies at once when the district has no reviewer, when the caller is that reviewer, or
		// when the caller is a manager or manufacturer.
		if (reviewer == null || reviewer.equals(c.user.uid) || "manager".equals(c.user.user_role) || "manufacturer".equals(c.user.user_type)) {
			t.terminal_remove_status = "removed";
			t.week = "0";
			t.terminal_version++;
			return obj("terminal_id", t.terminal_id, "terminal_remove_status", t.terminal_remove_status);
		}
		Check k = check(c, t, "remove", reviewer);
		// "removing" keeps the terminal listed but blocks a second request until the reviewer
		// answers.
		t.terminal_remove_status = "removing";
		k.notify_id = String.valueOf(notify(c.user.uid, reviewer, 18, obj("applicant_user_name", c.user.username, "terminal_name", t.terminal_name),
				obj("check_id", k.check_id, "terminal_id", t.terminal_id), true).id);
		return obj("terminal_id", t.terminal_id, "check_id", k.check_id, "terminal_remove_status", t.terminal_remove_status);
	}

	private Check check(Ctx c, Terminal t, String kind, String reviewer) {
		Check k = new Check();
		k.check_id = st.id();
		k.kind = kind;
		k.terminal_id = t.terminal_id;
		k.district_id = t.district_id;
		k.applicant = c.user.uid;
		k.reviewer = reviewer;
		k.apply_time = now().format(TIME);
		// Records the terminal's position version at the time of the application.
		k.check_version = t.check_version;
		st.checks.put(k.check_id, k);
		return k;
	}

	/** The pending request of this kind that the caller reviews; handled or unknown ones are expired (220005). */
	private Check review(Ctx c, String kind) {
		Check k = st.checks.get(c.s("check_id"));
		// Any mismatch, a caller who isn't the reviewer included, answers EXPIRED.
		if (k == null || !k.kind.equals(kind) || !k.status.equals("pending") || !k.reviewer.equals(c.user.uid)) throw err(EXPIRED);
		return k;
	}

	private JsonObject applicant(Check k) {
		return obj("applicant_name", userName(k.applicant), "applicant_uid", k.applicant, "username", userName(k.applicant));
	}

	private JsonObject removeDetails(Ctx c) {
		Check k = review(c, "remove");
		Terminal t = st.terminals.get(k.terminal_id);
		// link_info reuses values from tjson, so its names match the terminal_info block.
		JsonObject tj = tjson(t);
		District d = st.districts.get(k.district_id);
		return obj("terminal_info", tj, "link_info", obj("district_id", k.district_id, "district_name", d == null ? "" : d.district_name,
				"manufacturer_id", st.seed.enterprise.enterprise_id, "week", t.week, "terminal_position", tj.get("terminal_position"),
				"terminal_type_name", tj.get("terminal_type_name"), "terminal_subtype_name", tj.get("terminal_subtype_name")),
				"check_info", obj("check_id", k.check_id, "check_version", k.check_version, "apply_time", k.apply_time, "applicant_info", applicant(k)));
	}

	private JsonObject removeApply(Ctx c) {
		Check k = st.checks.get(c.s("check_id"));
		// Unlike review, a wrong id, kind or reviewer here is BAD_REQ, and HANDLED is kept for a
		// request already decided.
		if (k == null || !k.kind.equals("remove") || !k.reviewer.equals(c.user.uid)) throw err(BAD_REQ);
		if (!k.status.equals("pending")) throw err(HANDLED);
		String result = c.s("check_result");
		if (!result.equals("agree") && !result.equals("refuse")) throw err(BAD_REQ);
		Terminal t = st.terminals.get(k.terminal_id);
		// agree removes the terminal and takes it off its route; refuse clears the status, so
		// removal can be asked again.
		t.terminal_remove_status = result.equals("agree") ? "removed" : "";
		if (result.equals("agree")) t.week = "0";
		t.terminal_version++;
		// handled closes the reviewer's request notice, and the applicant then gets a result
		// notice (template 19) with no expiry.
		handled(k, result);
		notify(c.user.uid, k.applicant, 19, obj("check_result", result, "terminal_name", t.terminal_name, "check_user_name", c.user.username),
				obj("check_id", k.check_id, "terminal_id", t.terminal_id), false);
		return obj("check_id", k.check_id, "check_result", result);
	}

	// ---- visits ----

	/** Check-in: a terminal without a position takes the given one; otherwise it must lie within MAX_METRES. */
	private JsonObject visit(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		// The check-in position comes under "position", not "terminal_position" as on the other
		// paths.
		Pos p = pos(c.o("position"));
		// Terminals in no district, or already removed, can't be visited; those awaiting removal
		// can.
		if (p == null || t.district_id.isEmpty() || "removed".equals(t.terminal_remove_status)) throw err(BAD_REQ);
		// The first check-in sets a position that was never stored, and so always passes.
		if (t.position == null) t.position = p;
		else if (metres(t.position, p) > MAX_METRES) throw err(TOO_FAR);
		CheckIn v = new CheckIn();
		v.terminal_id = t.terminal_id;
		v.district_id = t.district_id;
		v.uid = c.user.uid;
		v.time = now();
		// Every check-in is kept, so repeated visits on one day all count in visits.
		st.checkins.add(v);
		return obj("terminal_id", t.terminal_id, "visit_time", v.time.format(TIME));
	}

	static double metres(Pos a, Pos b) {
		// Haversine distance on a sphere of radius 6371000 m: 0.001 degree of latitude comes to
		// about 111 m, so points 0.003 degree apart (about 334 m) exceed MAX_METRES.
		double la1 = Math.toRadians(Double.parseDouble(a.latitude)), la2 = Math.toRadians(Double.parseDouble(b.latitude));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
		double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A relocation request; a manager's own (or one with nobody above) applies at once, else template 20 to the reviewer. */
	private JsonObject positionAsk(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		Pos p = pos(c.o("terminal_position"));
		// A second relocation is refused while one is pending, as is a request without a usable
		// position or for a terminal in no district.
		if (p == null || t.district_id.isEmpty() || pending(t, "relocate") != null) throw err(BAD_REQ);
		String reviewer = reviewer(st.districts.get(t.district_id));
		// Applies directly when the district has no reviewer, when the caller is that reviewer, or
		// when the caller's role is manager; check_version rises whenever the stored position
		// changes.
		if (reviewer == null || reviewer.equals(c.user.uid) || "manager".equals(c.user.user_role)) {
			t.position = p;
			t.check_version++;
			return obj("terminal_id", t.terminal_id, "check_status", "no");
		}
		Check k = check(c, t, "relocate", reviewer);
		// The proposed position waits on the request, and the terminal keeps its old one until the
		// request is agreed.
		k.position = p;
		k.notify_id = String.valueOf(notify(c.user.uid, reviewer, 20, obj("applicant_user_name", c.user.username, "terminal_name", t.terminal_name),
				obj("check_id", k.check_id, "terminal_id", t.terminal_id), true).id);
		return obj("terminal_id", t.terminal_id, "check_id", k.check_id, "check_status", "yes");
	}

	private JsonObject positionDetails(Ctx c) {
		Check k = review(c, "relocate");
		Terminal t = st.terminals.get(k.terminal_id);
		District d = st.districts.get(k.district_id);
		// The proposed position goes under terminal_alter_info, beside the current one in
		// terminal_info.
		return obj("terminal_info", tjson(t), "terminal_alter_info", obj("position", pos(k.position, null)),
				"district_info", obj("district_id", k.district_id, "district_name", d == null ? "" : d.district_name),
				"applicant_info", applicant(k), "apply_time", k.apply_time,
				"check_info", obj("check_id", k.check_id, "check_version", k.check_version, "apply_time", k.apply_time));
	}

	private JsonObject positionCheck(Ctx c) {
		Check k = st.checks.get(c.s("check_id"));
		// A wrong id, kind or reviewer is BAD_REQ.
		if (k == null || !k.kind.equals("relocate") || !k.reviewer.equals(c.user.uid)) throw err(BAD_REQ);
		Terminal t = st.terminals.get(k.terminal_id);
		// A request already decided, or a sent check_version that no longer matches the terminal's
		// (2 sent while it is now 3), answers HANDLED; an empty check_version skips that
		// comparison.
		if (!k.status.equals("pending") || !c.s("check_version").isEmpty() && !c.s("check_version").equals(String.valueOf(t.check_version)))
			throw err(HANDLED);
		String result = c.s("check_result");
		if (!result.equals("agree") && !result.equals("refuse")) throw err(BAD_REQ);
		// Only agree moves the terminal and raises check_version; refuse leaves the terminal as it
		// was.
		if (result.equals("agree")) {
			t.position = k.position;
			t.check_version++;
		}
		handled(k, result);
		// The applicant gets template 21 with the result, with no expiry.
		notify(c.user.uid, k.applicant, 21, obj("check_result", result, "terminal_name", t.terminal_name, "check_user_name", c.user.username),
				obj("check_id", k.check_id, "terminal_id", t.terminal_id), false);
		return obj("check_id", k.check_id, "check_result", result);
	}

	/** Route of a weekday: the district's terminals whose week is that day. */
	private List<Terminal> routeOf(District d, int w) {
		List<Terminal> l = new ArrayList<>();
		for (Terminal t : terminalsOf(d)) if (week(t.week) == w) l.add(t);
		return l;
	}

	private int day(Ctx c) {
		// Route paths need a weekday from 1 to 7, and "0" or anything unreadable is BAD_REQ.
		int w = week(c.s("week"));
		if (w == 0) throw err(BAD_REQ);
		return w;
	}

	private JsonObject visitList(Ctx c) {
		District d = district(c, c.s("district_id"));
		int w = day(c);
		// The weekday's date in the current week, so week 3 gives this Wednesday, whether it is
		// still ahead or already past.
		LocalDate mon = monday(), date = mon.plusDays(w - 1);
		List<JsonElement> list = new ArrayList<>();
		int visited = 0, extra = 0;
		for (Terminal t : terminalsOf(d)) {
			boolean v = visits(t, date, date) > 0;
			// Visits that day to terminals routed to other days count as extra but aren't listed.
			if (week(t.week) != w) {
				if (v) extra++;
				continue;
			}
			if (v) visited++;
			JsonObject tj = tjson(t);
			// week_visit_count covers Monday to Sunday of the current week.
			list.add(obj("terminal_id", t.terminal_id, "terminal_info", tj, "position", tj.get("position"),
					"week_visit_count", visits(t, mon, mon.plusDays(6)), "is_visit", v ? "yes" : "no",
					"check_status", pending(t, "relocate") != null ? "yes" : "no"));
		}
		// total_count is the size of the route, and extra is counted apart from it.
		return obj("list", arr(list), "statics_info", obj("visit_count", visited, "extra_count", extra, "total_count", list.size()),
				"district_info", districtInfo(d));
	}

	private JsonObject notVisitList(Ctx c) {
		District d = district(c, c.s("district_id"));
		int w = day(c);
		List<JsonElement> list = new ArrayList<>();
		// Lists every terminal not routed to this weekday, whether routed elsewhere or to no day,
		// so the app can pick ones to add.
		for (Terminal t : terminalsOf(d)) if (week(t.week) != w) list.add(tjson(t));
		return obj("list", arr(list));
	}

	private JsonObject routeList(Ctx c) {
		District d = district(c, c.s("district_id"));
		List<JsonElement> list = new ArrayList<>();
		for (Terminal t : routeOf(d, day(c))) list.add(obj("terminal_info", tjson(t)));
		return obj("district_info", districtInfo(d), "list", arr(list));
	}

	/** Adds the listed terminals to the weekday's route, or takes them off it. */
	private JsonObject route(Ctx c, boolean add) {
		District d = district(c, c.s("district_id"));
		int w = day(c);
		// A missing or non-array terminal_list counts as empty and is refused below.
		JsonArray items = c.rd.has("terminal_list") && c.rd.get("terminal_list").isJsonArray() ? c.rd.getAsJsonArray("terminal_list") : new JsonArray();
		List<Terminal> ts = new ArrayList<>();
		// All entries are checked before any is changed, so one bad or non-object entry leaves the
		// whole route as it was.
		for (JsonElement e : items) {
			Terminal t = st.terminals.get(e.isJsonObject() ? str(e.getAsJsonObject(), "terminal_id") : "");
			if (t == null || !t.district_id.equals(d.district_id) || "removed".equals(t.terminal_remove_status)) throw err(BAD_REQ);
			ts.add(t);
		}
		if (ts.isEmpty()) throw err(BAD_REQ);
		// Adding moves a terminal off any other weekday; removing clears it only if it is on this
		// weekday, so taking a Tuesday terminal off Friday's route changes nothing yet still
		// counts it.
		for (Terminal t : ts) if (add) t.week = String.valueOf(w); else if (week(t.week) == w) t.week = "0";
		return obj("week", String.valueOf(w), "count", ts.size());
	}

	/** The day's route plus any other terminal visited that day; visited ones first, in visit order. */
	private JsonObject visitTrack(Ctx c) {
		District d = district(c, c.s("district_id"));
		int w = day(c);
		LocalDate date;
		try {
			// date must be ISO yyyy-MM-dd, and a missing or bad one falls back to the weekday's
			// date in the current week.
			date = LocalDate.parse(c.s("date"));
		} catch (RuntimeException e) {
			date = monday().plusDays(w - 1);
		}
		List<JsonElement> list = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		// Check-ins are kept in time order, so visited terminals come first in visit order, each
		// once, even when they are not on the route.
		for (CheckIn v : st.checkins) {
			Terminal t = st.terminals.get(v.terminal_id);
			// Matched on the district recorded at check-in time, not the terminal's current one.
			if (v.district_id.equals(d.district_id) && v.time.toLocalDate().equals(date) && !seen.contains(t.terminal_id)) {
				seen.add(t.terminal_id);
				list.add(obj("terminal_id", t.terminal_id, "is_visit", "yes", "position", pos(t.position, "0.000000")));
			}
		}
		// Unvisited route terminals follow, with "0.000000" coordinates where no position is
		// stored.
		for (Terminal t : routeOf(d, w))
			if (!seen.contains(t.terminal_id)) list.add(obj("terminal_id", t.terminal_id, "is_visit", "no", "position", pos(t.position, "0.000000")));
		return obj("list", arr(list));
	}

	private JsonObject visitDetails(Ctx c) {
		Terminal t = terminal(c, c.s("terminal_id"));
		District d = st.districts.get(t.district_id);
		LocalDate mon = monday(), date;
		try {
			// date defaults to today when it is missing or not ISO, and it only decides is_visit.
			date = LocalDate.parse(c.s("date"));
		} catch (RuntimeException e) {
			date = now().toLocalDate();
		}
		List<JsonElement> times = new ArrayList<>();
		// The list of check-in times always covers the current Monday to Sunday, whatever date was
		// asked for.
		for (CheckIn v : st.checkins)
			if (v.terminal_id.equals(t.terminal_id) && !v.time.toLocalDate().isBefore(mon) && !v.time.toLocalDate().isAfter(mon.plusDays(6)))
				times.add(GSON.toJsonTree(v.time.format(TIME)));
		return obj("terminal_info", obj("terminal_id", t.terminal_id, "terminal_name", t.terminal_name,
				"shopkeeper_name", t.shopkeeper_name, "shopkeeper_mobile", t.shopkeeper_mobile),
				"district_info", obj("district_id", t.district_id, "district_name", d == null ? "" : d.district_name),
				"week_visit_time_list", arr(times), "is_visit", visits(t, date, date) > 0 ? "yes" : "no");
	}

	/** Stands in for the web front end: shows what app_enter was given and tells the app the page is ready. */
	private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>xpj</title></head>\n"
			+ "<body><h3>Web screen stand-in</h3><p id=\"ev\">waiting for app_enter</p><pre id=\"data\"></pre>\n<script>\n"
			+ "function app_enter(p) {\n"
			+ "  document.getElementById('ev').textContent = p ? (p.event || '') + ' / ' + (p.event_type || '') : 'no payload';\n"
			+ "  document.getElementById('data').textContent = JSON.stringify(p, null, 1);\n"
			+ "  if (window.androidObj) window.androidObj.invokeAppMethod('{\"event\":\"APP_ACTION\",\"event_type\":\"ENTER_SUCCESS\"}');\n"
			+ "}\n</script></body></html>\n";
}
