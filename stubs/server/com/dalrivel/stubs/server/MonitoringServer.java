// Stand-in for the monitoring server that the app talks to over HTTP (a plain stand-in, not the real server).
package com.dalrivel.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers base + "XHMonitoringServer" + path (POST with a JSON body; GET /welcome/api/festival;
 * PUT /rest/v1/mac) from the data file and from what the app submitted while it runs, and serves
 * by path (base + path) the line diagram SVGs and the festival picture. Listens on 127.0.0.1.
 */
public class MonitoringServer {

	public static final String DEFAULT_DATA = "stubs/server/data.json";
	private static final String PREFIX = "/XHMonitoringServer";
	private static final long MINUTE = 60000L, HOUR = 3600000L;
	private static final String[] FAULT_NAMES = {"", "速断故障", "过流故障", "接地故障", "瞬时接地"};

	private interface Route {
		JSONObject reply(JSONObject req) throws Exception;
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final JSONObject data;
	private final long loadTime = System.currentTimeMillis() / MINUTE * MINUTE;
	private final int port;
	private int devicePort = 2404;
	private HttpServer http;
	private ExecutorService pool;

	// submissions kept while the server runs (user rights, MACs, subscriptions and sign-ins live in the user records)
	private final JSONArray feedback = new JSONArray();
	private final JSONArray assessments = new JSONArray();
	private final JSONArray operationLogs = new JSONArray();
	private final JSONArray registrations = new JSONArray();
	private final JSONArray doubleChecks = new JSONArray();
	private final Map<String, Integer> smsCodes = new HashMap<String, Integer>();
	private final Random random = new Random();

	/** port 0 = a free port; the data file is DEFAULT_DATA relative to the working directory. */
	public MonitoringServer(int port) throws IOException {
		this(port, DEFAULT_DATA);
	}

	public MonitoringServer(int port, String dataPath) throws IOException {
		this.port = port;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), "UTF-8"));
			prepare();
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataPath + ": " + e.getMessage(), e);
		}
		routes.put("/account/api/getUserSystem", this::userSystem);
		routes.put("/account/api/login", this::login);
		routes.put("/account/api/signIn", this::signIn);
		routes.put("/xhdlE/api/getSubscribeLines", this::getSubscribeLines);
		routes.put("/xhdlE/api/addSubscribeLines", this::addSubscribeLines);
		routes.put("/xhdlE/api/project-tree", this::projectTree);
		routes.put("/xhdlE/api/getLineTree", this::lineTree);
		routes.put("/xhdlE/api/device-list", this::deviceList);
		routes.put("/xhdlE/api/getDeviceLoadCurve", this::loadCurve);
		routes.put("/xhdlE/api/getDeviceThreshold", this::deviceThreshold);
		routes.put("/xhdlE/api/device-location", this::deviceLocation);
		routes.put("/xhdlE/api/svg", this::svgPath);
		routes.put("/xhdlE/api/getFaultInfo", this::faultInfo);
		routes.put("/xhdlE/api/getThresholdInfo", this::thresholdInfo);
		routes.put("/xhdlE/api/addFaultAssessment", this::addFaultAssessment);
		routes.put("/xhdlE/api/getSOEInfo", this::soeInfo);
		routes.put("/xhdlE/api/getStatisticsInfo", this::statistics);
		routes.put("/xhdlE/api/getFaultTypeCount", this::faultTypeCount);
		routes.put("/xhdlE/api/line-and-device/count", this::lineAndDeviceCount);
		routes.put("/xhdlE/api/addUserFeedback", this::addUserFeedback);
		routes.put("/xhdlE/api/operationLog", this::operationLog);
		routes.put("/xhdlE/api/MacVerification", this::macVerification);
		routes.put("/rest/v1/mac", this::modifyMac);
		routes.put("/welcome/api/festival", this::festival);
		routes.put("/dn/api/getManagers", this::managers);
		routes.put("/dn/api/register", this::register);
		routes.put("/dn/api/getFAThresholdInfo", this::faThresholdInfo);
		routes.put("/dn/api/devDoubleAuth", this::doubleAuth);
		routes.put("/dg/api/getDeviceLocationInfo", this::dgLocations);
		routes.put("/dg/api/getDeviceDailyData", this::dgDaily);
		routes.put("/dg/api/getDeviceElemeterData", this::dgElemeter);
	}

	/** The port of the device stand-in, served as productModel "127.0.0.1:<port>" in the device list. */
	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** From now on answers a path of the app's (e.g. "/xhdlE/api/project-tree") with the given reply, for replies that the data set does not give. */
	public void answer(String path, final String reply) {
		routes.put(path, req -> new JSONObject(reply));
	}

	/** The port in use once started (the given one, or the free one picked for 0). */
	public int getPort() {
		return http != null ? http.getAddress().getPort() : port;
	}

	/** The operation logs posted so far (phoneNumber, operationType, detailDesc, deviceCode, time). */
	public JSONArray getOperationLogs() {
		return operationLogs;
	}

	/** The fault assessments posted so far (faultId, assessment, yesorno, phoneNumber, time). */
	public JSONArray getAssessments() {
		return assessments;
	}

	/** args: port [devicePort] [dataPath] */
	public static void main(String[] args) throws IOException {
		MonitoringServer s = new MonitoringServer(Integer.parseInt(args[0]), args.length > 2 ? args[2] : DEFAULT_DATA);
		if (args.length > 1) {
			s.setDevicePort(Integer.parseInt(args[1]));
		}
		s.start();
		System.out.println("monitoring server stand-in on http://127.0.0.1:" + s.getPort() + "/ (API under " + PREFIX + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(PREFIX + "/")) {
				Route route = routes.get(path.substring(PREFIX.length()));
				if (route == null) {
					status = 404;
					body = fail("no such path").toString().getBytes("UTF-8");
				} else {
					String text = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
					JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
					JSONObject reply;
					synchronized (this) {
						reply = route.reply(req);
					}
					body = reply.toString().getBytes("UTF-8");
				}
			} else {
				String file = path.substring(1);
				JSONObject line = find("lines", "svgPath", file);
				JSONObject fest = data.optJSONObject("festival");
				if (line != null) {
					type = "image/svg+xml;charset=UTF-8";
					body = svg(line).getBytes("UTF-8");
				} else if (fest != null && file.equals(fest.optString("photo"))) {
					type = "image/png";
					body = festivalPng();
				} else {
					status = 404;
					type = "text/plain;charset=UTF-8";
					body = ("not found: " + path).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			status = 400;
			type = "text/plain;charset=UTF-8";
			body = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static JSONObject ok(Object d) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("resultCode", 0);
		r.put("resultMsg", "Success");
		if (d != null) {
			r.put("data", d);
		}
		return r;
	}

	private static JSONObject fail(String msg) {
		JSONObject r = new JSONObject();
		try {
			r.put("resultCode", 1);
			r.put("resultMsg", msg);
			r.put("data", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	// ---------------------------------------------------------------- data access

	/** Turns the relative times of the data file into ms and sorts faults and SOE newest first. */
	private void prepare() throws JSONException {
		for (String table : new String[]{"faults", "soe"}) {
			List<JSONObject> rows = list(table);
			for (JSONObject r : rows) {
				r.put("time", loadTime - r.getLong("minutesAgo") * MINUTE);
			}
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("time"), a.optLong("time"));
				}
			});
			data.put(table, new JSONArray(rows));
		}
		for (JSONObject u : list("users")) {
			JSONArray days = new JSONArray();
			JSONArray ago = u.optJSONArray("signInDaysAgo");
			for (int i = 0; ago != null && i < ago.length(); i++) {
				days.put(dayKey(loadTime - ago.getLong(i) * 24 * HOUR));
			}
			u.put("signIns", days);
		}
	}

	private List<JSONObject> list(String table) {
		return list(data.optJSONArray(table));
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				l.add(o);
			}
		}
		return l;
	}

	private JSONObject find(String table, String key, String value) {
		for (JSONObject o : list(table)) {
			if (o.has(key) && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : list(table)) {
			if (o.optString(key).equals(value)) {
				l.add(o);
			}
		}
		return l;
	}

	private JSONObject user(JSONObject req) {
		return find("users", "phone", req.optString("phoneNumber"));
	}

	private static Set<String> strings(JSONArray a) {
		Set<String> s = new HashSet<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			s.add(a.optString(i));
		}
		return s;
	}

	/** The request's AORIDArray ("1,2") as a set of area ids. */
	private static Set<String> aors(JSONObject req) {
		Set<String> s = new HashSet<String>();
		for (String p : req.optString("AORIDArray").split("[,;\\s]+")) {
			if (!p.isEmpty()) {
				s.add(p);
			}
		}
		return s;
	}

	private List<JSONObject> stationsIn(Set<String> aors) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : list("projects")) {
			if (aors.contains(p.optString("aorId"))) {
				l.addAll(where("stations", "projectId", p.optString("id")));
			}
		}
		return l;
	}

	private List<JSONObject> linesIn(Set<String> aors) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : stationsIn(aors)) {
			l.addAll(where("lines", "stationId", s.optString("id")));
		}
		return l;
	}

	private Set<String> lineIdsIn(Set<String> aors) {
		Set<String> s = new HashSet<String>();
		for (JSONObject l : linesIn(aors)) {
			s.add(l.optString("id"));
		}
		return s;
	}

	/** The lines the user subscribed to; none subscribed means all lines are shown. */
	private Set<String> subscribed(JSONObject req) {
		JSONObject u = user(req);
		return u == null ? new HashSet<String>() : strings(u.optJSONArray("subscribeLines"));
	}

	private JSONObject lineOf(JSONObject device) {
		return find("lines", "id", device.optString("lineId"));
	}

	private JSONObject stationOf(JSONObject line) {
		return find("stations", "id", line.optString("stationId"));
	}

	private long deviceTime(JSONObject d) {
		return System.currentTimeMillis() - d.optLong("ageMinutes") * MINUTE;
	}

	private JSONArray deviceThresholds(JSONObject d) throws JSONException {
		JSONArray a = new JSONArray();
		JSONObject fv = d.optJSONObject("fv");
		if (fv != null) {
			a.put(obj("name", "I段定值", "value", fv.getInt("iConstValue") + "A"));
			a.put(obj("name", "I段时限", "value", fv.getInt("iDelay") + "ms"));
			a.put(obj("name", "II段定值", "value", fv.getInt("iiConstValue") + "A"));
			a.put(obj("name", "II段时限", "value", fv.getInt("iiDelay") + "ms"));
			a.put(obj("name", "III段定值", "value", fv.getInt("iiiConstValue") + "A"));
			a.put(obj("name", "III段时限", "value", fv.getInt("iiiDelay") + "ms"));
			a.put(obj("name", "零序定值", "value", fv.getInt("zeroConstValue") + "A"));
			a.put(obj("name", "PT变比", "value", fv.getInt("PCTPrimary") + "/" + fv.getInt("PCTSecondary")));
		}
		return a;
	}

	private double[] curve(String name) throws JSONException {
		JSONArray a = data.getJSONObject("loadCurves").getJSONArray(name);
		double[] c = new double[24];
		for (int i = 0; i < 24; i++) {
			c[i] = a.getDouble(i);
		}
		return c;
	}

	private static String f1(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---------------------------------------------------------------- time

	private static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long addDays(long day, int n) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTimeInMillis();
	}

	private static String dayKey(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(t);
	}

	private static String monthKey(long t) {
		return new SimpleDateFormat("yyyyMM").format(t);
	}

	/** Parses with the pattern, or returns -1. */
	private static long parse(String s, String pattern) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			return f.parse(s.trim()).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** Day index used for the day-to-day swing of the metered energy (0.85 .. 1.15 over a week). */
	private static double dayFactor(long day) {
		long idx = (day + TimeZone.getDefault().getOffset(day)) / (24 * HOUR);
		return 0.85 + 0.05 * (idx % 7);
	}

	// ---------------------------------------------------------------- account

	private JSONObject userSystem(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		JSONArray names = u == null ? new JSONArray() : u.getJSONArray("systems");
		return ok(obj("count", names.length(), "sysNameList", names));
	}

	private JSONObject login(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		String system = req.optString("systemName");
		if (u == null || !strings(u.getJSONArray("systems")).contains(system)
				|| !u.getString("password").equalsIgnoreCase(req.optString("userPassword"))) {
			JSONObject r = ok(obj("result", false));
			r.put("resultMsg", "认证失败,请核对密码");
			return r;
		}
		// areas of the user that belong to projects of the chosen system
		Set<String> mine = strings(u.getJSONArray("aorIds"));
		List<String> aor = new ArrayList<String>();
		for (JSONObject p : list("projects")) {
			String id = p.optString("aorId");
			if (system.equals(p.optString("system")) && mine.contains(id) && !aor.contains(id)) {
				aor.add(id);
			}
		}
		Collections.sort(aor);
		String registered = u.optString("tasRegisteredMAC");
		JSONObject d = new JSONObject();
		d.put("result", true);
		d.put("AORIDArray", join(aor));
		d.put("phoneNumber", u.getString("phone"));
		d.put("userName", u.getString("name"));
		d.put("isTasAdminRole", u.getBoolean("isTasAdminRole"));
		d.put("macAddressDiff", !registered.isEmpty() && !registered.equals(req.optString("macAddress")));
		d.put("appRegistered", u.getInt("appRegistered"));
		d.put("tasPWTeleCtrl", u.optString("tasPWTeleCtrl"));
		// whether this phone is the one registered in TAS for remote switching
		d.put("tasRegisteredMAC", String.valueOf(!registered.isEmpty() && registered.equals(req.optString("macAddress"))));
		d.put("navigationTitle", u.optString("navigationTitle"));
		d.put("capability", u.getJSONObject("capability"));
		return ok(d);
	}

	private static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			b.append(b.length() == 0 ? "" : ",").append(s);
		}
		return b.toString();
	}

	private JSONObject signIn(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null) {
			return fail("用户不存在");
		}
		JSONArray days = u.getJSONArray("signIns");
		String today = dayKey(System.currentTimeMillis());
		if (strings(days).contains(today)) {
			return ok(obj("signed", true));
		}
		if (!req.optBoolean("manualOperation")) {
			return ok(obj("signed", false));
		}
		days.put(today);
		int month = 0;
		for (int i = 0; i < days.length(); i++) {
			if (days.getString(i).startsWith(today.substring(0, 7))) {
				month++;
			}
		}
		return ok(obj("signed", false, "result", true, "totalTimes", days.length(), "monthTimes", month));
	}

	private JSONObject macVerification(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null) {
			return fail("用户不存在");
		}
		int code = 1000 + random.nextInt(9000);
		smsCodes.put(u.getString("phone"), code);
		return ok(obj("number", code));
	}

	private JSONObject modifyMac(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		String mac = req.optString("macAddress");
		if (u == null || mac.isEmpty()) {
			return fail("Failure");
		}
		u.put("tasRegisteredMAC", mac);
		return ok(null);
	}

	// ---------------------------------------------------------------- subscriptions and trees

	private JSONObject getSubscribeLines(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		JSONArray ids = new JSONArray();
		if (u != null) {
			JSONArray s = u.getJSONArray("subscribeLines");
			for (int i = 0; i < s.length(); i++) {
				ids.put(s.getString(i));
			}
		}
		return ok(obj("lineIdArray", ids));
	}

	private JSONObject addSubscribeLines(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null) {
			return ok(obj("result", false));
		}
		JSONArray ids = new JSONArray();
		JSONArray in = req.optJSONArray("lineIdArray");
		for (int i = 0; in != null && i < in.length(); i++) {
			ids.put(in.getString(i));
		}
		u.put("subscribeLines", ids);
		return ok(obj("result", true));
	}

	/** Projects of the areas, with their stations and the subscribed (or all) lines. */
	private JSONObject projectTree(JSONObject req) throws JSONException {
		Set<String> aors = aors(req);
		Set<String> subs = subscribed(req);
		JSONArray projects = new JSONArray();
		for (JSONObject p : list("projects")) {
			if (!aors.contains(p.optString("aorId"))) {
				continue;
			}
			JSONArray stations = new JSONArray();
			for (JSONObject s : where("stations", "projectId", p.optString("id"))) {
				JSONArray lines = new JSONArray();
				for (JSONObject l : where("lines", "stationId", s.optString("id"))) {
					if (subs.isEmpty() || subs.contains(l.optString("id"))) {
						lines.put(obj("svgPath", l.getString("svgPath"), "lineId", l.getLong("id"), "lineName", l.getString("name")));
					}
				}
				if (lines.length() > 0) {
					stations.put(obj("stationName", s.getString("name"), "stationId", s.getLong("id"), "lines", lines));
				}
			}
			projects.put(obj("projectName", p.getString("name"), "projectId", p.getLong("id"), "subStations", stations));
		}
		return ok(projects);
	}

	/** Stations of the areas with their lines: all lines (allLine true) or the subscribed ones. */
	private JSONObject lineTree(JSONObject req) throws JSONException {
		Set<String> subs = req.optBoolean("allLine") ? new HashSet<String>() : subscribed(req);
		JSONArray stations = new JSONArray();
		for (JSONObject s : stationsIn(aors(req))) {
			JSONArray lines = new JSONArray();
			for (JSONObject l : where("lines", "stationId", s.optString("id"))) {
				if (subs.isEmpty() || subs.contains(l.optString("id"))) {
					lines.put(obj("lineId", l.getLong("id"), "lineName", l.getString("name")));
				}
			}
			if (lines.length() > 0) {
				stations.put(obj("stationId", s.getLong("id"), "stationName", s.getString("name"), "subLines", lines));
			}
		}
		return ok(stations);
	}

	private JSONObject lineAndDeviceCount(JSONObject req) throws JSONException {
		Set<String> lines = lineIdsIn(aors(req));
		int devices = 0;
		for (JSONObject d : list("devices")) {
			if (lines.contains(d.optString("lineId"))) {
				devices++;
			}
		}
		return ok(obj("deviceCount", devices, "lineCount", lines.size()));
	}

	// ---------------------------------------------------------------- devices

	private JSONObject deviceJson(JSONObject d) throws JSONException {
		JSONObject line = lineOf(d);
		JSONObject o = new JSONObject();
		o.put("deviceCode", d.getString("deviceCode"));
		o.put("poleName", d.getString("poleName"));
		o.put("mainLineName", line == null ? "" : line.getString("name"));
		o.put("branchLineName", d.getString("branchLineName"));
		o.put("switchStatus", d.getString("switchStatus"));
		o.put("latitude", d.getDouble("latitude"));
		o.put("longitude", d.getDouble("longitude"));
		o.put("deviceTimestamp", deviceTime(d));
		o.put("factoryNum", d.getString("factoryNum"));
		o.put("ratioValue", d.getInt("ratioValue"));
		o.put("deviceType", d.getInt("deviceType"));
		o.put("productModel", "127.0.0.1:" + devicePort);
		return o;
	}

	private JSONObject deviceList(JSONObject req) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ids = req.optJSONArray("lineIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			for (JSONObject d : where("devices", "lineId", ids.optString(i))) {
				out.put(deviceJson(d));
			}
		}
		return ok(out);
	}

	/** One row per hour of queryDate (yyyy-MM-dd, default today) up to the device's last report, newest first. */
	private JSONObject loadCurve(JSONObject req) throws JSONException {
		JSONObject d = find("devices", "deviceCode", req.optString("deviceCode"));
		if (d == null) {
			return fail("设备不存在");
		}
		JSONArray rows = new JSONArray();
		JSONObject load = d.optJSONObject("load");
		if (load != null) {
			long day = parse(req.optString("queryDate"), "yyyy-MM-dd");
			day = dayStart(day < 0 ? System.currentTimeMillis() : day);
			// up to the last report, and at least today's first hour, also just after midnight
			long last = Math.max(deviceTime(d), dayStart(System.currentTimeMillis()));
			double[] c = curve(load.getString("curve"));
			JSONArray ph = load.getJSONArray("phase");
			JSONArray vph = load.getJSONArray("voltagePhase");
			for (int h = 23; h >= 0; h--) {
				long t = day + h * HOUR;
				if (t > last) {
					continue;
				}
				double i = c[h] * load.getDouble("scale");
				double v = load.getDouble("voltage") - load.getDouble("voltageDrop") * i;
				JSONObject r = new JSONObject();
				r.put("deviceTimestamp", t);
				r.put("currentA", f1(i * ph.getDouble(0)));
				r.put("currentB", f1(i * ph.getDouble(1)));
				r.put("currentC", f1(i * ph.getDouble(2)));
				r.put("voltageA", vph.isNull(0) ? "*" : String.valueOf(Math.round(v * vph.getDouble(0))));
				r.put("voltageB", vph.isNull(1) ? "*" : String.valueOf(Math.round(v * vph.getDouble(1))));
				r.put("voltageC", vph.isNull(2) ? "*" : String.valueOf(Math.round(v * vph.getDouble(2))));
				r.put("temperature", f1(load.getDouble("temperature") + i / 50));
				r.put("batteryVoltage", f2(load.getDouble("batteryVoltage")));
				r.put("signalStrength", String.valueOf(load.getInt("signalStrength")));
				r.put("switchStatus", d.getString("switchStatus"));
				rows.put(r);
			}
		}
		return ok(rows);
	}

	private JSONObject deviceThreshold(JSONObject req) throws JSONException {
		JSONObject d = find("devices", "deviceCode", req.optString("deviceCode"));
		if (d == null) {
			return fail("设备不存在");
		}
		return ok(obj("deviceThreshold", d.has("threshold") ? d.getJSONArray("threshold") : deviceThresholds(d)));
	}

	private JSONObject deviceLocation(JSONObject req) throws JSONException {
		JSONObject d = find("devices", "deviceCode", req.optString("deviceId"));
		if (d == null) {
			return fail("设备不存在");
		}
		return ok(obj("latitude", d.getDouble("latitude"), "longitude", d.getDouble("longitude")));
	}

	private JSONObject svgPath(JSONObject req) throws JSONException {
		JSONObject l = find("lines", "id", req.optString("lineId"));
		if (l == null) {
			return fail("线路不存在");
		}
		return ok(obj("svgPath", l.getString("svgPath")));
	}

	// ---------------------------------------------------------------- faults and SOE

	private JSONObject faultInfo(JSONObject req) throws JSONException {
		Set<String> lines = lineIdsIn(aors(req));
		String stationId = req.optString("stationId");
		String lineId = req.optString("lineId");
		int type = req.optInt("faultType");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject f : list("faults")) {
			JSONObject d = find("devices", "deviceCode", f.optString("deviceCode"));
			JSONObject l = d == null ? null : lineOf(d);
			if (l == null || !lines.contains(l.optString("id"))
					|| (!stationId.isEmpty() && !stationId.equals(l.optString("stationId")))
					|| (!lineId.isEmpty() && !lineId.equals(l.optString("id")))
					|| (type != 0 && type != f.optInt("faultType"))) {
				continue;
			}
			hits.add(obj("faultId", f.getLong("time"), "description", f.getString("description"),
					"faultType", FAULT_NAMES[f.getInt("faultType")], "lineName", l.getString("name"),
					"svgfilePath", l.getString("svgPath"), "deviceCode", d.getString("deviceCode")));
		}
		JSONArray page = page(hits, req);
		return ok(obj("count", page.length(), "faultList", page));
	}

	private static JSONArray page(List<JSONObject> rows, JSONObject req) {
		int size = Math.max(1, req.optInt("pageSize", 20));
		int cur = Math.max(1, req.optInt("curPage", 1));
		JSONArray a = new JSONArray();
		for (int i = (cur - 1) * size; i < rows.size() && i < cur * size; i++) {
			a.put(rows.get(i));
		}
		return a;
	}

	private JSONObject soeJson(JSONObject s, JSONObject d) throws JSONException {
		return obj("devChnName", d.getString("poleName"), "faultPhase", s.getString("faultPhase"),
				"faultTime", s.getLong("time"), "deviceCode", d.getString("deviceCode"), "signal", s.getString("signal"),
				"type", data.getJSONObject("soeTypes").optString(s.optString("soeType")));
	}

	private JSONObject soeInfo(JSONObject req) throws JSONException {
		Set<String> lines = lineIdsIn(aors(req));
		String stationId = req.optString("stationId");
		String lineId = req.optString("lineId");
		int type = req.optInt("soeType");
		long from = req.optLong("startTime");
		long to = req.optLong("endTime");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject s : list("soe")) {
			JSONObject d = find("devices", "deviceCode", s.optString("deviceCode"));
			JSONObject l = d == null ? null : lineOf(d);
			long t = s.getLong("time");
			if (l == null || !lines.contains(l.optString("id"))
					|| (!stationId.isEmpty() && !stationId.equals(l.optString("stationId")))
					|| (!lineId.isEmpty() && !lineId.equals(l.optString("id")))
					|| (type != 0 && type != s.optInt("soeType"))
					|| (from != 0 && t < from) || (to != 0 && t > to)) {
				continue;
			}
			hits.add(soeJson(s, d));
		}
		return ok(obj("page", obj("curPage", Math.max(1, req.optInt("curPage", 1))), "soeList", page(hits, req)));
	}

	/** The fault's station and its thresholds, the line's devices with theirs, and the line's SOE around the fault (oldest first). */
	private JSONObject thresholdInfo(JSONObject req) throws JSONException {
		JSONObject f = find("faults", "time", req.optString("faultId"));
		JSONObject d = f == null ? null : find("devices", "deviceCode", f.optString("deviceCode"));
		JSONObject l = d == null ? null : lineOf(d);
		JSONObject s = l == null ? null : stationOf(l);
		if (s == null) {
			return fail("故障不存在");
		}
		long t = f.getLong("time");
		JSONArray soe = new JSONArray();
		List<JSONObject> all = list("soe");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject e = all.get(i);
			JSONObject ed = find("devices", "deviceCode", e.optString("deviceCode"));
			long et = e.getLong("time");
			if (ed != null && ed.optString("lineId").equals(l.optString("id")) && et >= t - HOUR && et <= t + HOUR) {
				soe.put(soeJson(e, ed));
			}
		}
		JSONArray devices = new JSONArray();
		for (JSONObject ld : where("devices", "lineId", l.optString("id"))) {
			devices.put(obj("poleName", ld.getString("poleName"), "deviceCode", ld.getString("deviceCode"),
					"deviceThreshold", deviceThresholds(ld)));
		}
		JSONArray subLines = new JSONArray().put(obj("lineName", l.getString("name"), "subDevices", devices));
		return ok(obj("stationName", s.getString("name"), "stationId", s.optString("id"), "soeList", soe,
				"stationThreshold", s.optJSONArray("threshold") == null ? new JSONArray() : s.getJSONArray("threshold"),
				"subLines", subLines));
	}

	private JSONObject addFaultAssessment(JSONObject req) throws JSONException {
		JSONObject f = find("faults", "time", req.optString("faultId"));
		if (f != null) {
			assessments.put(obj("faultId", req.optString("faultId"), "assessment", req.optString("assessment"),
					"yesorno", req.optString("yesorno"), "phoneNumber", req.optString("phoneNumber"),
					"time", System.currentTimeMillis()));
		}
		return ok(obj("result", f != null));
	}

	/** Fault counts since lastTime (ms) in the areas: 1 速断, 2 过流, 3 and 4 接地. */
	private JSONObject faultTypeCount(JSONObject req) throws JSONException {
		Set<String> lines = lineIdsIn(aors(req));
		long since;
		try {
			since = Long.parseLong(req.optString("lastTime").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		int[] n = new int[5];
		for (JSONObject f : list("faults")) {
			JSONObject d = find("devices", "deviceCode", f.optString("deviceCode"));
			if (d != null && lines.contains(d.optString("lineId")) && f.getLong("time") > since) {
				n[f.getInt("faultType")]++;
			}
		}
		return ok(obj("quickBreakFault", n[1], "overCurrentFault", n[2], "groundingFault", n[3] + n[4]));
	}

	/** Per asked month (yyyyMM): the statistics table plus the faults of that month, for the lines of the areas. */
	private JSONObject statistics(JSONObject req) throws JSONException {
		Set<String> lines = lineIdsIn(aors(req));
		JSONArray months = req.optJSONArray("queryMonths");
		JSONArray out = new JSONArray();
		for (int m = 0; months != null && m < months.length(); m++) {
			String month = months.getString(m);
			int[] n = new int[3]; // quickBreak, overCurrent, grounding
			Map<String, Integer> perLine = new HashMap<String, Integer>();
			for (JSONObject st : list("statistics")) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(loadTime);
				c.add(Calendar.MONTH, -st.getInt("monthsAgo"));
				if (!month.equals(monthKey(c.getTimeInMillis()))) {
					continue;
				}
				for (JSONObject e : list(st.optJSONArray("lines"))) {
					if (lines.contains(e.optString("lineId"))) {
						int q = e.optInt("quickBreakFault"), o = e.optInt("overCurrentFault"), g = e.optInt("groundingFault");
						n[0] += q;
						n[1] += o;
						n[2] += g;
						add(perLine, e.optString("lineId"), q + o + g);
					}
				}
			}
			for (JSONObject f : list("faults")) {
				JSONObject d = find("devices", "deviceCode", f.optString("deviceCode"));
				if (d != null && lines.contains(d.optString("lineId")) && month.equals(monthKey(f.getLong("time")))) {
					int t = f.getInt("faultType");
					n[t == 1 ? 0 : t == 2 ? 1 : 2]++;
					add(perLine, d.optString("lineId"), 1);
				}
			}
			JSONArray faultLine = new JSONArray();
			for (JSONObject l : list("lines")) {
				Integer c = perLine.get(l.optString("id"));
				if (c != null && c > 0) {
					faultLine.put(obj("lineName", l.getString("name"), "faultCount", c));
				}
			}
			out.put(obj("month", month, "faultType", obj("overCurrentFault", n[1], "quickBreakFault", n[0], "groundingFault", n[2]),
					"faultLine", faultLine));
		}
		return ok(out);
	}

	private static void add(Map<String, Integer> m, String k, int v) {
		Integer o = m.get(k);
		m.put(k, (o == null ? 0 : o) + v);
	}

	// ---------------------------------------------------------------- submissions

	private JSONObject addUserFeedback(JSONObject req) throws JSONException {
		String text = req.optString("feedback");
		if (!text.isEmpty()) {
			feedback.put(obj("phoneNumber", req.optString("phoneNumber"), "userName", req.optString("userName"),
					"feedback", text, "serverName", req.optString("serverName"), "time", System.currentTimeMillis()));
		}
		return ok(obj("result", !text.isEmpty()));
	}

	private JSONObject operationLog(JSONObject req) throws JSONException {
		operationLogs.put(obj("phoneNumber", req.optString("phoneNumber"), "operationType", req.optInt("operationType"),
				"detailDesc", req.optString("detailDesc"), "deviceCode", req.optString("deviceCode"),
				"time", System.currentTimeMillis()));
		return ok(null);
	}

	private JSONObject festival(JSONObject req) throws JSONException {
		JSONObject f = data.optJSONObject("festival");
		return ok(f == null ? null : obj("photo", f.getString("photo"), "text", f.getString("text")));
	}

	private JSONObject managers(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null) {
			return fail("用户不存在");
		}
		Set<String> systems = strings(u.getJSONArray("systems"));
		JSONArray out = new JSONArray();
		for (JSONObject m : list("managers")) {
			if (systems.contains(m.optString("system"))) {
				out.put(obj("name", m.getString("name"), "phoneNum", m.getString("phoneNum")));
			}
		}
		return ok(obj("managerList", out));
	}

	/** A rights application: kept, and the user's appRegistered becomes 0 (pending). */
	private JSONObject register(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null) {
			return fail("用户不存在");
		}
		registrations.put(new JSONObject(req.toString()));
		u.put("appRegistered", 0);
		return ok(obj("result", true));
	}

	/** Fixed values of the devices of one line (lineId or lineid), for users with the right: data = {lineId, lineName, deviceList}. */
	private JSONObject faThresholdInfo(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u == null || !u.getJSONObject("capability").optBoolean("isFAThreshold") || u.optInt("appRegistered") != 1) {
			return fail("此帐号无定值权限");
		}
		String lineId = req.has("lineId") ? req.optString("lineId") : req.optString("lineid");
		JSONObject l = find("lines", "id", lineId);
		if (l == null) {
			return fail("线路不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : where("devices", "lineId", lineId)) {
			JSONObject fv = d.optJSONObject("fv");
			if (fv == null) {
				continue;
			}
			JSONObject o = new JSONObject(fv.toString());
			o.put("deviceId", d.getLong("id"));
			o.put("factoryNum", d.getString("factoryNum"));
			o.put("poleId", d.getString("poleId"));
			out.put(o);
		}
		return ok(obj("lineId", l.getLong("id"), "lineName", l.getString("name"), "deviceList", out));
	}

	/** Operator and guardian check before a remote operation: both known with their passwords, two people, operator with the remote-control right. */
	private JSONObject doubleAuth(JSONObject req) throws JSONException {
		JSONObject op = find("users", "phone", req.optString("operatorPH"));
		JSONObject gu = find("users", "phone", req.optString("guardianPH"));
		String msg;
		if (op == null || !op.getString("password").equalsIgnoreCase(req.optString("operatorPW"))) {
			msg = "操作人账号或密码错误";
		} else if (gu == null || !gu.getString("password").equalsIgnoreCase(req.optString("guardianPW"))) {
			msg = "监护人账号或密码错误";
		} else if (op == gu) {
			msg = "操作人和监护人不能为同一用户";
		} else if (!op.getJSONObject("capability").optBoolean("isTeleCtrl")) {
			msg = "操作人无遥控权限";
		} else {
			msg = "Success";
		}
		boolean pass = "Success".equals(msg);
		doubleChecks.put(obj("operatorPH", req.optString("operatorPH"), "guardianPH", req.optString("guardianPH"),
				"result", pass, "time", System.currentTimeMillis()));
		JSONObject r = ok(obj("result", pass));
		r.put("resultMsg", msg);
		return r;
	}

	// ---------------------------------------------------------------- metered (DG) devices

	private JSONObject dgLocations(JSONObject req) throws JSONException {
		JSONObject u = user(req);
		if (u != null && !u.getJSONObject("capability").optBoolean("DGStation")) {
			return fail("没有计量型设备");
		}
		Set<String> lines = lineIdsIn(aors(req));
		JSONArray out = new JSONArray();
		for (JSONObject d : list("devices")) {
			JSONObject l = lineOf(d);
			if (!d.has("dg") || l == null || !lines.contains(l.optString("id"))) {
				continue;
			}
			JSONObject s = stationOf(l);
			out.put(obj("stationName", s == null ? "" : s.getString("name"), "mainLineName", l.getString("name"),
					"branchLineName", d.getString("branchLineName"), "poleId", d.getString("poleId"),
					"deviceId", d.getString("deviceCode"), "deviceTimestamp", deviceTime(d),
					"switchStatus", d.getString("switchStatus"), "longitude", d.getDouble("longitude"),
					"latitude", d.getDouble("latitude"), "deviceType", d.getInt("deviceType")));
		}
		return ok(out);
	}

	/** Energy (kWh) of hour h of a day, for key forwardPerHour or backwardPerHour. */
	private double hourEnergy(JSONObject dg, String key, long day, int h) throws JSONException {
		double[] c = curve(dg.getString("curve"));
		double sum = 0;
		for (double v : c) {
			sum += v;
		}
		return dg.getDouble(key) * dayFactor(day) * c[h] * 24 / sum;
	}

	private double dayEnergy(JSONObject dg, String key, long day) throws JSONException {
		return dg.getDouble(key) * 24 * dayFactor(day);
	}

	/** Meter reading at time t: the start reading plus the energy since meterSince. */
	private double meter(JSONObject dg, String key, String startKey, long t) throws JSONException {
		double total = dg.getDouble(startKey);
		long since = parse(dg.getString("meterSince"), "yyyy-MM-dd");
		long today = dayStart(t);
		for (long day = since; day >= 0 && day < today; day = addDays(day, 1)) {
			total += dayEnergy(dg, key, day);
		}
		for (int h = 0; h < 24 && today + h * HOUR < t; h++) {
			double share = Math.min(1.0, (t - today - h * HOUR) / (double) HOUR);
			total += hourEnergy(dg, key, today, h) * share;
		}
		return total;
	}

	private JSONObject dgDevice(JSONObject req) {
		JSONObject d = find("devices", "deviceCode", req.optString("deviceCode"));
		return d == null || !d.has("dg") ? null : d;
	}

	/** Today's hourly rows, oldest first, up to now. */
	private JSONObject dgDaily(JSONObject req) throws JSONException {
		JSONObject d = dgDevice(req);
		if (d == null) {
			return fail("设备不存在");
		}
		JSONObject dg = d.getJSONObject("dg");
		long now = System.currentTimeMillis();
		long day = dayStart(now);
		double[] c = curve(dg.getString("curve"));
		double avg = 0;
		for (double v : c) {
			avg += v / 24;
		}
		JSONArray rows = new JSONArray();
		for (int h = 0; h < 24 && day + h * HOUR <= now; h++) {
			long hs = day + h * HOUR, he = Math.min(hs + HOUR, now);
			double k = c[h] / avg * dayFactor(day);
			double p = (hourEnergy(dg, "forwardPerHour", day, h) - hourEnergy(dg, "backwardPerHour", day, h)) * 1000;
			double pf = dg.getDouble("powerFactor");
			double q = Math.abs(p) * Math.tan(Math.acos(pf));
			JSONArray i = dg.getJSONArray("current"), u = dg.getJSONArray("voltage");
			JSONObject r = new JSONObject();
			r.put("deviceTimestamp", hs);
			r.put("currentA", f2(i.getDouble(0) * k));
			r.put("currentB", f2(i.getDouble(1) * k));
			r.put("currentC", f2(i.getDouble(2) * k));
			r.put("voltageA", f2(u.getDouble(0)));
			r.put("voltageB", f2(u.getDouble(1)));
			r.put("voltageC", f2(u.getDouble(2)));
			r.put("activePower", f2(p));
			r.put("reactivePower", f2(q));
			r.put("powerFactor", f2(pf));
			r.put("frequency", f2(dg.getDouble("frequency")));
			r.put("status", d.getString("switchStatus"));
			double pMin = meter(dg, "forwardPerHour", "forwardStart", hs), pMax = meter(dg, "forwardPerHour", "forwardStart", he);
			double rMin = meter(dg, "backwardPerHour", "backwardStart", hs), rMax = meter(dg, "backwardPerHour", "backwardStart", he);
			r.put("positiveTotalEnergy", f2(pMax));
			r.put("hourMinPositiveTotalEnergy", f2(pMin));
			r.put("hourMaxPositiveTotalEnergy", f2(pMax));
			r.put("reverseveTotalEnergy", f2(rMax));
			r.put("hourMinReverseveTotalEnergy", f2(rMin));
			r.put("hourMaxReverseveTotalEnergy", f2(rMax));
			rows.put(r);
		}
		return ok(obj("count", rows.length(), "switchList", rows));
	}

	/** Energy per day (timeType 0, startDate/endDate yyyy-MM-dd) or per month (timeType 1, yyyy-MM) between the two dates, up to today. */
	private JSONObject dgElemeter(JSONObject req) throws JSONException {
		JSONObject d = dgDevice(req);
		if (d == null) {
			return fail("设备不存在");
		}
		JSONObject dg = d.getJSONObject("dg");
		String a = req.optString("startDate"), b = req.optString("endDate");
		boolean byMonth = req.optInt("timeType") == 1;
		long from = parse(a, byMonth ? "yyyy-MM" : "yyyy-MM-dd");
		long to = parse(b, byMonth ? "yyyy-MM" : "yyyy-MM-dd");
		long today = dayStart(System.currentTimeMillis());
		JSONArray rows = new JSONArray();
		if (from >= 0 && to >= 0) {
			if (byMonth) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(to);
				c.add(Calendar.MONTH, 1);
				to = c.getTimeInMillis() - 1;
			}
			long start = from;
			while (start <= to && start <= today) {
				long end;
				if (byMonth) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(start);
					c.add(Calendar.MONTH, 1);
					end = c.getTimeInMillis();
				} else {
					end = addDays(start, 1);
				}
				double fwd = 0, bwd = 0;
				for (long day = start; day < end && day <= today; day = addDays(day, 1)) {
					fwd += dayEnergy(dg, "forwardPerHour", day);
					bwd += dayEnergy(dg, "backwardPerHour", day);
				}
				rows.put(obj("deviceTimestamp", start, "fYsdForwardActiveTEEmsa", r2(fwd), "fYsdBackwardActiveTEEmsa", r2(bwd)));
				start = end;
			}
		}
		JSONObject test = dg.getJSONObject("testStatus");
		return ok(obj("switchList", rows, "testStatus", obj("intothelinetest", test.getInt("intothelinetest"),
				"qualificationtest", test.getInt("qualificationtest"))));
	}

	// ---------------------------------------------------------------- files

	/** The line diagram: the bus from the station, each device as a switch with its pole name. */
	private String svg(JSONObject line) {
		List<JSONObject> devices = where("devices", "lineId", line.optString("id"));
		JSONObject st = stationOf(line);
		int w = 160 + devices.size() * 140;
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		b.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(w).append("\" height=\"180\" viewBox=\"0 0 ")
				.append(w).append(" 180\">\n");
		b.append("<title>").append(esc(line.optString("name"))).append("</title>\n");
		b.append("<text x=\"20\" y=\"30\" font-size=\"16\">").append(esc((st == null ? "" : st.optString("name")) + " " + line.optString("name")))
				.append("</text>\n");
		b.append("<rect x=\"20\" y=\"60\" width=\"20\" height=\"60\" fill=\"#333333\"/>\n");
		b.append("<line x1=\"40\" y1=\"90\" x2=\"").append(w - 20).append("\" y2=\"90\" stroke=\"#333333\" stroke-width=\"3\"/>\n");
		for (int i = 0; i < devices.size(); i++) {
			JSONObject d = devices.get(i);
			int x = 120 + i * 140;
			boolean closed = "合".equals(d.optString("switchStatus"));
			b.append("<g id=\"").append(esc(d.optString("deviceCode"))).append("\">");
			b.append("<rect x=\"").append(x - 12).append("\" y=\"78\" width=\"24\" height=\"24\" fill=\"")
					.append(closed ? "#d33c3c" : "#3ca55c").append("\"/>");
			b.append("<text x=\"").append(x).append("\" y=\"130\" font-size=\"12\" text-anchor=\"middle\">")
					.append(esc(d.optString("poleName"))).append("</text></g>\n");
		}
		b.append("</svg>\n");
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small festival picture: a red card with a gold frame and lantern. */
	private static byte[] festivalPng() throws IOException {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xC8, 0x1E, 0x1E));
		g.fillRect(0, 0, 120, 80);
		g.setColor(new Color(0xF2, 0xC1, 0x4E));
		g.drawRect(4, 4, 111, 71);
		g.fillOval(45, 20, 30, 36);
		g.fillRect(57, 12, 6, 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
