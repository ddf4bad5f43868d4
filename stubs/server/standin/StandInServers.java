/*
 * Stand-in servers on this machine, at the address the settings (src/main/assets/config.properties)
 * name: the game's update server (CHECK_RES_URL and the lib zips it points at) and the U8 server
 * (U8_ORDER_URL, and /device, /login and /begin_pay under U8_AUTH_URL). Each U8 call checks its
 * sign with the app key. Started and stopped by the tests and the start.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Runs one local HTTP server on the host and port of HOST_URL in config.properties, answering the
 * update check, the lib zip downloads and the U8 order, device, login and begin_pay calls. The
 * constructor only registers handlers, so start must be called before any request and stop
 * afterwards. Each U8 handler first compares the request's MD5 sign against one built with the app
 * key (the one given, else U8_APPKEY) and answers with a failure code when they differ. A request
 * that cannot be parsed gets HTTP 400. The update check reports needUpdate when either the sent
 * lib or res version is below the newest ones given to the constructor.
 */
public class StandInServers {
	private final Properties settings = new Properties();
	private final HttpServer server;
	private final String base;
	private final String appKey;
	private final int newestLib;
	private final int newestRes;
	private final String libName;
	private final AtomicInteger orders = new AtomicInteger();

	/** The servers, knowing the app key of the settings. */
	public StandInServers(int newestLib, int newestRes, String libName) throws IOException {
		this(newestLib, newestRes, libName, null);
	}

	/** The servers, knowing another app key than the settings', so that every U8 sign fails. */
	public StandInServers(int newestLib, int newestRes, String libName, String appKey) throws IOException {
		settings.load(new InputStreamReader(new FileInputStream("src/main/assets/config.properties"), StandardCharsets.UTF_8));
		this.newestLib = newestLib;
		this.newestRes = newestRes;
		this.libName = libName;
		this.appKey = appKey != null ? appKey : settings.getProperty("U8_APPKEY");
		URL host = new URL(settings.getProperty("HOST_URL"));
		base = "http://" + host.getHost() + ":" + host.getPort();
		server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
		String checkPath = new URL(String.format(settings.getProperty("CHECK_RES_URL"), base, 0, 0, 0)).getPath();
		String authPath = new URL(settings.getProperty("U8_AUTH_URL")).getPath();
		server.createContext(checkPath, handler(new Answer() {
			public String answer(Map<String, String> p) {
				return checkRes(p);
			}
		}));
		server.createContext("/lib/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String file = exchange.getRequestURI().getPath();
				reply(exchange, "application/zip", libZip(file.substring(file.lastIndexOf('/') + 1).replace(".zip", ".so")));
			}
		});
		server.createContext(new URL(settings.getProperty("U8_ORDER_URL")).getPath(), handler(new Answer() {
			public String answer(Map<String, String> p) throws Exception {
				return order(p);
			}
		}));
		server.createContext(authPath + "/device", handler(new Answer() {
			public String answer(Map<String, String> p) throws Exception {
				JSONObject d = new JSONObject(p.get("data"));
				boolean ok = signed(d, d.getString("appId"), d.getString("appVersion"), d.getString("client_info"));
				return new JSONObject().put("code", ok ? 0 : 1).toString();
			}
		}));
		server.createContext(authPath + "/login", handler(new Answer() {
			public String answer(Map<String, String> p) throws Exception {
				return login(new JSONObject(p.get("data")));
			}
		}));
		server.createContext(authPath + "/begin_pay", handler(new Answer() {
			public String answer(Map<String, String> p) throws Exception {
				return beginPay(new JSONObject(p.get("data")));
			}
		}));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private interface Answer {
		String answer(Map<String, String> params) throws Exception;
	}

	private String checkRes(Map<String, String> p) {
		int lib = Integer.parseInt(p.get("lib"));
		int res = Integer.parseInt(p.get("res"));
		boolean needUpdate = lib < newestLib || res < newestRes;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update newestVersion=\"" + newestLib + "," + newestRes
				+ "\" needUpdate=\"" + needUpdate + "\" cdn=\"" + base + "/cdn/\"><file type=\"lib\" url=\"" + base + "/lib/"
				+ newestLib + "/lib" + libName + ".zip\"/></update>";
	}

	private static byte[] libZip(String soName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(soName));
		// The zip entry holds only this short text, not a built native library as a real update
		// server would serve.
		zip.write(("placeholder " + soName).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** The order request of ThirdPay, signed over its fields in their fixed order. */
	private String order(Map<String, String> p) throws Exception {
		String[] fields = {"userID", "productID", "productName", "productDesc", "money", "roleID", "roleName",
				"roleLevel", "serverID", "serverName", "extension"};
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			sb.append(sb.length() > 0 ? "&" : "").append(field).append("=").append(p.get(field));
		}
		if (!p.get("notifyUrl").isEmpty()) {
			sb.append("&notifyUrl=").append(p.get("notifyUrl"));
		}
		sb.append(appKey);
		if (!md5(URLEncoder.encode(sb.toString(), "UTF-8")).equals(p.get("sign"))) {
			return new JSONObject().put("state", 2).toString();
		}
		JSONObject data = new JSONObject().put("orderID", "U8" + System.currentTimeMillis() + orders.incrementAndGet())
				.put("extension", p.get("extension"));
		return new JSONObject().put("state", 1).put("data", data).toString();
	}

	private String login(JSONObject d) throws Exception {
		String account = d.getString("account");
		if (!signed(d, account, d.getString("appId"), d.getString("client_info"), d.getString("partner_id"),
				d.getString("partner_name"))) {
			return new JSONObject().put("code", 101).toString();
		}
		return new JSONObject().put("code", 100).put("userID", String.valueOf(account.hashCode() & 0x7fffffff))
				.put("sdkUserID", account).put("username", "u8_" + account).put("sdkUserName", account)
				.put("token", md5(account + "#" + appKey)).put("extension", "").toString();
	}

	/** Signed over the values of every other field, sorted by key. */
	private String beginPay(JSONObject d) throws Exception {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = d.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("sign")) {
				keys.add(key);
			}
		}
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(d.getString(key)).append("#");
		}
		if (!md5(sb + appKey).equals(d.getString("sign"))) {
			return new JSONObject().put("code", 1).toString();
		}
		return new JSONObject().put("code", 0).put("cp_order", d.getString("cp_order"))
				.put("notify_url", base + "/pay/notify").put("payid", "P" + orders.incrementAndGet())
				.put("extension", d.getString("cp_extension")).put("productId", d.getString("commodity_id")).toString();
	}

	private boolean signed(JSONObject d, String... values) throws Exception {
		return md5(String.join("#", values) + "#" + appKey).equals(d.getString("sign"));
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static HttpHandler handler(final Answer answer) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if (exchange.getRequestMethod().equals("POST")) {
					query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				}
				Map<String, String> params = new HashMap<String, String>();
				for (String pair : (query == null ? "" : query).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				try {
					reply(exchange, "text/plain; charset=utf-8", answer.answer(params).getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					exchange.sendResponseHeaders(400, -1);
					exchange.close();
				}
			}
		};
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
