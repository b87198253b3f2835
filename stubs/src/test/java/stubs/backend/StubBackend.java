// Stand-in for the app's PHP web backend: the /caNotifications/fbase/*.php form API, the RSS news
// feed and the attachment files that messages carry. A small HTTP server on 127.0.0.1 that computes
// every answer from its own in-memory state, seeded from stubs/backend/accounts.json.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubBackend {

	private static final String FBASE = "/caNotifications/fbase/";
	private static final String NEWS = "/caNotifications/rss/news.xml";
	private static final String FILES = "/files/";
	private static final String APP_ID = "20001";

	private static final Set<String> PHP_NAMES = new HashSet<>(Arrays.asList(
			"insert_user_mobile.php", "activate_user.php", "get_act_code.php",
			"update_reg_id.php", "update_device.php", "insert_unverified_user.php",
			"get_user_profile.php", "update_user_profile.php"));

	private final HttpServer server;
	private final File backendDir;

	// Client accounts from the seed; "reg_id" and "device_key" are added as the app registers.
	private final List<JSONObject> accounts = new ArrayList<>();
	// Queued messages per mobile number: {msg_id, server_msg_time, order_status, msg}.
	private final Map<String, List<JSONObject>> queues = new HashMap<>();
	private final Map<String, String> issuedCodes = new HashMap<>();
	private final Map<String, String> deviceVersions = new HashMap<>();
	private final List<Map<String, String>> unverifiedUsers = new ArrayList<>();
	private final Map<String, Map<String, String>> lastForms = new HashMap<>();
	private final Random random = new Random();
	private int nextDeviceId = 1;
	private int nextMsgId = 1;

	private StubBackend(int port) throws IOException, JSONException {
		String dir = System.getProperty("stubs.dir", "stubs");
		backendDir = new File(dir, "backend");
		loadSeed(new File(backendDir, "accounts.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	public static StubBackend start(int port) {
		try {
			StubBackend backend = new StubBackend(port);
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("Bad seed file: " + e.getMessage(), e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubBackend backend = start(port);
		System.out.println(backend.url());
	}

	// ---- accessors for tests and the start command ----

	public synchronized String issuedCode(String mobile) {
		return issuedCodes.get(mobile);
	}

	public synchronized void queueMessage(String mobile, JSONObject msg) {
		try {
			JSONObject entry = new JSONObject();
			entry.put("msg_id", nextMsgId++);
			entry.put("server_msg_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			entry.put("order_status", "A");
			entry.put("msg", new JSONObject(msg.toString()));
			queues.computeIfAbsent(mobile, k -> new ArrayList<>()).add(entry);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized String regId(String mobile) {
		JSONObject account = accountByMobile(mobile);
		if (account == null || !account.has("reg_id")) {
			return null;
		}
		return account.optString("reg_id");
	}

	public synchronized Map<String, String> lastForm(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = lastForms.get(name);
		return form == null ? null : new LinkedHashMap<>(form);
	}

	// ---- seed ----

	private void loadSeed(File seed) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
		JSONArray list = new JSONObject(text).getJSONArray("accounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.getJSONObject(i);
			JSONArray messages = account.optJSONArray("messages");
			account.remove("messages");
			List<JSONObject> queue = new ArrayList<>();
			if (messages != null) {
				for (int j = 0; j < messages.length(); j++) {
					JSONObject entry = messages.getJSONObject(j);
					queue.add(entry);
					nextMsgId = Math.max(nextMsgId, entry.getInt("msg_id") + 1);
				}
			}
			queue.sort(Comparator.comparingLong(e -> e.optLong("msg_id")));
			queues.put(account.getString("mobile"), queue);
			accounts.add(account);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith(FBASE)) {
				String name = path.substring(FBASE.length());
				if (!PHP_NAMES.contains(name)) {
					sendNotFound(exchange);
				} else if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
				} else {
					Map<String, String> form = parseForm(readBody(exchange));
					JSONObject answer;
					synchronized (this) {
						lastForms.put(name, form);
						answer = answer(name, form);
					}
					send(exchange, 200, "application/json; charset=utf-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals(NEWS)) {
				sendFile(exchange, new File(backendDir, "news.xml"), "application/rss+xml");
			} else if (path.startsWith(FILES)) {
				String name = path.substring(FILES.length());
				if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
					sendNotFound(exchange);
				} else {
					sendFile(exchange, new File(new File(backendDir, "files"), name), contentType(name));
				}
			} else {
				sendNotFound(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static String contentType(String name) {
		if (name.endsWith(".pdf")) {
			return "application/pdf";
		} else if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static void sendFile(HttpExchange exchange, File file, String contentType) throws IOException {
		if (!file.isFile()) {
			sendNotFound(exchange);
			return;
		}
		send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
	}

	private static void sendNotFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- the .php answers ----

	private JSONObject answer(String name, Map<String, String> form) throws JSONException {
		if (!APP_ID.equals(form.get("app_id"))) {
			return refuse("Invalid app_id");
		}
		switch (name) {
			case "insert_user_mobile.php":
				return insertUserMobile(form);
			case "activate_user.php":
				return activateUser(form);
			case "get_act_code.php":
				return getActCode(form);
			case "update_reg_id.php":
				return form.containsKey("call_type") ? getMessages(form) : updateRegId(form);
			case "update_device.php":
				return updateDevice(form);
			case "insert_unverified_user.php":
				return insertUnverifiedUser(form);
			case "get_user_profile.php":
				return getUserProfile(form);
			default:
				return updateUserProfile(form);
		}
	}

	private JSONObject insertUserMobile(Map<String, String> form) throws JSONException {
		String mobile = form.get("mob_num");
		JSONObject account = accountByMobile(mobile);
		JSONObject answer = registrationFlags();
		if (account == null) {
			answer.put("order_exists", false);
			answer.put("message", "Mobile No. not verified");
			return answer;
		}
		int deviceId = nextDeviceId++;
		int digitCount = 4 + random.nextInt(3);
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < digitCount; i++) {
			digits.append(random.nextInt(10));
		}
		String code = account.getString("user_id") + "." + deviceId + "." + digits;
		issuedCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);

		JSONArray orderDetails = new JSONArray();
		JSONArray accountants = account.getJSONArray("accountants");
		for (int i = 0; i < accountants.length(); i++) {
			JSONObject order = new JSONObject();
			order.put("od_id", accountants.getJSONObject(i).getInt("od_id"));
			orderDetails.put(order);
		}
		answer.put("order_exists", true);
		answer.put("sms_string", code);
		answer.put("order_details", orderDetails);
		answer.put("same_device", deviceKey(form).equals(account.optString("device_key")));
		answer.put("separator", ".");
		answer.put("intercept_sms", false);
		answer.put("message", "Activation code sent by SMS");
		return answer;
	}

	private JSONObject activateUser(Map<String, String> form) throws JSONException {
		String mobile = form.get("mob_num");
		String issued = issuedCodes.get(mobile);
		boolean canRegister = issued != null && issued.equals(form.get("activation_code"));
		JSONObject answer = registrationFlags();
		answer.put("can_register", canRegister);
		if (canRegister) {
			accountByMobile(mobile).put("device_key", deviceKey(form));
			answer.put("message", "Registration successful");
		} else {
			answer.put("message", "Invalid Activation Code");
		}
		return answer;
	}

	private JSONObject getActCode(Map<String, String> form) throws JSONException {
		String issued = issuedCodes.get(form.get("mob_num"));
		if (issued == null) {
			return refuse("No activation code issued to this mobile");
		}
		JSONObject answer = ok();
		answer.put("activation_code", issued);
		return answer;
	}

	private JSONObject updateRegId(Map<String, String> form) throws JSONException {
		JSONObject account = accountByUserId(form.get("user_id"));
		if (account == null) {
			return refuse("User not found");
		}
		account.put("reg_id", form.get("reg_id"));
		JSONObject answer = ok();
		answer.put("app_cust_details", new JSONArray(account.getJSONArray("accountants").toString()));
		answer.put("message", "Registration completed");
		return answer;
	}

	// update_reg_id.php with call_type GCUM: the messages queued for mob_num.
	private JSONObject getMessages(Map<String, String> form) throws JSONException {
		if (!"GCUM".equals(form.get("call_type"))) {
			return refuse("Unknown call_type");
		}
		List<JSONObject> queue = queues.getOrDefault(form.get("mob_num"), new ArrayList<>());
		long maxMsgId;
		try {
			maxMsgId = Long.parseLong(form.get("max_msg_id").trim());
		} catch (RuntimeException e) {
			maxMsgId = 0;
		}
		JSONObject answer = ok();
		if (maxMsgId == -1) {
			long latest = 0;
			for (JSONObject entry : queue) {
				latest = Math.max(latest, entry.getLong("msg_id"));
			}
			answer.put("max_msg_id", String.valueOf(latest));
			return answer;
		}
		JSONArray details = new JSONArray();
		for (JSONObject entry : queue) {
			long msgId = entry.getLong("msg_id");
			if (msgId > maxMsgId) {
				JSONObject detail = new JSONObject();
				detail.put("msg", withAbsoluteFileUrls(entry.getJSONObject("msg")).toString());
				detail.put("msg_id", String.valueOf(msgId));
				detail.put("server_msg_time", entry.getString("server_msg_time"));
				detail.put("order_status", entry.getString("order_status"));
				details.put(detail);
			}
		}
		answer.put("messageDetails", details);
		return answer;
	}

	private JSONObject updateDevice(Map<String, String> form) throws JSONException {
		String versionName = form.get("version_name");
		deviceVersions.put(deviceKey(form), versionName + " (" + form.get("version_code") + ")");
		JSONObject answer = ok();
		answer.put("msg", "Device updated to version " + versionName);
		return answer;
	}

	private JSONObject insertUnverifiedUser(Map<String, String> form) throws JSONException {
		unverifiedUsers.add(form);
		JSONObject answer = ok();
		answer.put("message", "Details received");
		return answer;
	}

	private JSONObject getUserProfile(Map<String, String> form) throws JSONException {
		JSONObject account = accountByMobile(form.get("mob_num"));
		JSONObject answer = profileFlags(account != null);
		if (account == null) {
			answer.put("message", "User not found");
			return answer;
		}
		JSONObject details = new JSONObject();
		details.put("dob", account.optString("dob"));
		details.put("gender", account.optString("gender"));
		details.put("first_name", account.optString("first_name"));
		details.put("last_name", account.optString("last_name"));
		details.put("email_id", account.optString("email_id"));
		answer.put("user_details", details);
		answer.put("message", "Profile found");
		return answer;
	}

	private JSONObject updateUserProfile(Map<String, String> form) throws JSONException {
		JSONObject account = accountByMobile(form.get("mob_num"));
		JSONObject answer = profileFlags(account != null);
		if (account == null) {
			answer.put("message", "User not found");
			return answer;
		}
		for (String key : new String[] {"email_id", "first_name", "last_name", "dob", "gender"}) {
			if (form.containsKey(key)) {
				account.put(key, form.get(key));
			}
		}
		answer.put("message", "Profile updated successfully");
		return answer;
	}

	// ---- helpers ----

	private JSONObject accountByMobile(String mobile) {
		for (JSONObject account : accounts) {
			if (account.optString("mobile").equals(mobile)) {
				return account;
			}
		}
		return null;
	}

	private JSONObject accountByUserId(String userId) {
		for (JSONObject account : accounts) {
			if (account.optString("user_id").equals(userId)) {
				return account;
			}
		}
		return null;
	}

	private static String deviceKey(Map<String, String> form) {
		return form.get("imei") + "|" + form.get("serial_num");
	}

	// A copy of the message whose file_location paths starting with /files/ point at this server.
	private JSONObject withAbsoluteFileUrls(JSONObject msg) throws JSONException {
		JSONObject copy = new JSONObject(msg.toString());
		JSONArray locations = copy.optJSONArray("file_locations");
		if (locations != null) {
			for (int i = 0; i < locations.length(); i++) {
				JSONObject location = locations.optJSONObject(i);
				if (location != null && location.optString("file_location").startsWith(FILES)) {
					location.put("file_location", url() + location.getString("file_location"));
				}
			}
		}
		return copy;
	}

	private static JSONObject ok() throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("success", 1);
		answer.put("conn_success", 1);
		return answer;
	}

	private static JSONObject refuse(String message) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("success", 0);
		answer.put("conn_success", 1);
		answer.put("message", message);
		return answer;
	}

	// The flags RegisterActivity checks on insert_user_mobile.php and activate_user.php.
	private static JSONObject registrationFlags() throws JSONException {
		JSONObject answer = ok();
		answer.put("app_active", true);
		answer.put("user_present_and_active", true);
		answer.put("app_user_present_and_active", true);
		return answer;
	}

	// The flags Profile checks on get_user_profile.php and update_user_profile.php.
	private static JSONObject profileFlags(boolean userPresent) throws JSONException {
		JSONObject answer = ok();
		answer.put("app_active", true);
		answer.put("device_exists", true);
		answer.put("app_user_present_and_active", userPresent);
		return answer;
	}
}
