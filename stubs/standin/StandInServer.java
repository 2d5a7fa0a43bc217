// Stand-in for the app's own backend server (see the class comment): in memory, on loopback only.
package standin;

import com.galriria.common.utils.DESSUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend server, which can't be had here: one small in-memory program
 * on the JDK's HTTP server, listening on loopback only, that answers every path the app calls
 * and never calls out.
 * <ul>
 * <li>Port 8080: android.callservice.example (GlobalVariable.getServerUrl, every
 * /MobileInterface/&lt;Name&gt; of com.galriria.rmi and Launcher's Ping), download.example and
 * android.dialer.example (GET /MobileInterface/FileBreakPointsDownload).</li>
 * <li>Port 80: appwall.callservice.example (GlobalVariable.getAppServer: the app wall paths and
 * the APK files and screenshots it hands out under /apps/).</li>
 * <li>Port 8060: upload.example, the chat upload web socket (UploadServer).</li>
 * </ul>
 * stubs/hosts points those names at 127.0.0.1; the JVM gets it with
 * -Djdk.net.hosts.file=stubs/hosts. Each listener binds to the address its name has there, so a
 * hosts file naming another loopback address (127.0.0.2, ...) gives a second, separate stand-in.
 * <p>
 * A request is a form POST whose field "Data" holds DESSUtil.encryptDES(JSON, "YOUR_DES_KEY");
 * the answer is &lt;response&gt;&lt;DataXML&gt;DES(answer XML)&lt;/DataXML&gt;&lt;/response&gt;,
 * the answer XML carrying the elements and attributes that the app's parser for that path reads.
 * A request without "Data" (SubmitVerifyNumber) has plain form fields and gets the plain XML.
 * <p>
 * Everything comes from what the app sent: registration (Authentication of a new number, with a
 * password or texted in by the phone, or UserFastLogin with a verification code it issued) makes an
 * account, logins check the password (which is also the session key, as the app keeps it),
 * sessions (UserID + SessionKey) are checked, balance and integral come from the account,
 * sign-ins are counted per day, roaming number, SMS signature and caller display are stored and
 * read back, messages and feedback are kept. Each account's IM login exists on the local prosody:
 * the stand-in writes its account file. Orders are refused unless a test or the data file opens orders, and then
 * an order is made but stays unpaid; payment reports and recharge cards are always refused.
 * Nothing is ever paid. What the app has no way to do (read an issued verification code, set a
 * balance, receive an SMS, fill the app wall) is the static API below, for tests; the start
 * command's apps, banner, notes and subscription accounts come from a data file (load).
 * <p>
 * Start: main (serves START_DATA's items, prints the ports and stays up), or in-process start() / stop().
 */
public final class StandInServer {
	static final String DES_KEY = "YOUR_DES_KEY";
	public static final int HTTP_PORT = 8080;
	public static final int APP_WALL_PORT = 80;
	public static final int UPLOAD_PORT = 8060;
	/** The data the start command (main, StartApp) serves: apps, a banner, notes, subscription accounts. */
	public static final Path START_DATA = Paths.get("stubs/standin/start-data.txt");
	/** The local prosody (stubs/prosody): host, port and domain handed out in the Chat answers. */
	static final String IM_HOST = "localhost";
	static final int IM_PORT = 5222;
	static final Path PROSODY_ACCOUNTS = Paths.get("/tmp/savecall-prosody/localhost/accounts");
	static final String SERVER_URL = "http://android.callservice.example:8080";
	static final String APP_WALL_URL = "http://appwall.callservice.example";
	/** The SMS access number that GetMobileScheme tells the phone to text. */
	static final String SMS_PORT = "10690000";
	static final String CALL_TARIFF = "0.10";
	static final int COST_UNIT = 60;
	static final int PAGE_SIZE = 10;
	/** The price lists: recharge amounts in yuan, and monthly combos (item, title, description, yuan, minutes). */
	private static final String[] AMOUNTS = { "10", "30", "50", "100" };
	private static final String[][] PACKAGES = {
			{ "P30", "30 minutes a month", "30 minutes of calls each month", "10", "30" },
			{ "P100", "100 minutes a month", "100 minutes of calls each month", "25", "100" } };

	// Result codes, as the app's callers read them.
	static final int OK = 0;
	/** Any refusal whose caller only tells 0 from the rest (wrong code, no update, unpaid). */
	static final int REFUSED = 1;
	static final int NUMBER_ERROR = 4;
	static final int PASSWORD_ERROR = 7;
	static final int TODAY_OPERATION_LIMIT = 18;
	static final int VERIFY_DUPLICATE = 23;
	/** Not registered, or the session is not valid. */
	static final int AUTH_ERROR = 0x20000001;
	static final int USER_NOT_FOUND = 0x20000008;
	static final int CALLEE_ERROR = 0x30000001;
	static final int BALANCE_NOT_ENOUGH = 0x30000004;
	static final int CARD_INVALID = 0x40000001;
	static final int SIGNED_TODAY = 0x60000018;

	/** Guards all state below; the HTTP and upload threads and the test API take it. */
	static final Object LOCK = new Object();
	static final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	static final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Integer> codeRequests = new HashMap<String, Integer>();
	private static final Map<String, String> smsSerials = new HashMap<String, String>();
	private static final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private static final List<App> apps = new ArrayList<App>();
	/** The app wall's categories by id, in the order of their first app (see addApp). */
	private static final Map<String, String> categories = new LinkedHashMap<String, String>();
	/** The categories the app wall's tabs ask for by id (AppWallMainActivity.onClick): games and essentials. */
	private static final Map<String, String> TAB_CATEGORIES = Map.of("37", "游戏", "38", "必备");
	private static final String GAMES = "37";
	/** Banners of the app wall and game hall: appID, url. */
	private static final List<String[]> banners = new ArrayList<String[]>();
	private static final Map<String, List<String[]>> notes = new HashMap<String, List<String[]>>();
	private static final List<String[]> subscriptions = new ArrayList<String[]>();
	private static final Map<String, Integer> requests = new HashMap<String, Integer>();
	private static String latestVersion;
	private static String latestFileUrl;
	private static String lastCode;
	private static boolean ordersOpen;
	private static int gift;
	private static int nextId;

	private static final SecureRandom random = new SecureRandom();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Map<String, Function<Req, String>> HANDLERS = new HashMap<String, Function<Req, String>>();
	private static HttpServer http;
	private static HttpServer appWall;
	private static UploadServer upload;
	static boolean verbose;

	static {
		HANDLERS.put("Ping", StandInServer::ping);
		HANDLERS.put("UserLogin", StandInServer::userLogin);
		HANDLERS.put("Authentication", StandInServer::authentication);
		HANDLERS.put("UserFastLogin", StandInServer::userFastLogin);
		HANDLERS.put("RequestVerifyNumber", StandInServer::requestVerifyNumber);
		HANDLERS.put("SubmitVerifyNumber", StandInServer::submitVerifyNumber);
		HANDLERS.put("ForgetPassword", StandInServer::forgetPassword);
		HANDLERS.put("GetUserPassword", StandInServer::getUserPassword);
		HANDLERS.put("SetUserPassword", StandInServer::setUserPassword);
		HANDLERS.put("GetUserInfo", StandInServer::getUserInfo);
		HANDLERS.put("GetUserPhone", StandInServer::getUserPhone);
		HANDLERS.put("GetUserChat", StandInServer::getUserChat);
		HANDLERS.put("GetUserBalance", StandInServer::getUserBalance);
		HANDLERS.put("GetUserIntegral", StandInServer::getUserIntegral);
		HANDLERS.put("ActiveSession", StandInServer::activeSession);
		HANDLERS.put("ReceiveMessage", StandInServer::receiveMessage);
		HANDLERS.put("SendMessage", StandInServer::sendMessage);
		HANDLERS.put("CommitCall", StandInServer::commitCall);
		HANDLERS.put("PredirectCall", StandInServer::predirectCall);
		HANDLERS.put("Sign", StandInServer::sign);
		HANDLERS.put("ViewSign", StandInServer::viewSign);
		HANDLERS.put("ViewMonthSign", StandInServer::viewMonthSign);
		HANDLERS.put("GetPackageList", StandInServer::getPackageList);
		HANDLERS.put("GetRechargeAmount", StandInServer::getRechargeAmount);
		HANDLERS.put("AccountRecharge", StandInServer::accountRecharge);
		HANDLERS.put("AlipayOrderRSATrade", StandInServer::alipayOrder);
		HANDLERS.put("UnionpayStandardOrderSubmit", StandInServer::unionpayOrder);
		HANDLERS.put("MobileTelecomSubmit", StandInServer::telecomOrder);
		HANDLERS.put("MobileMarketOrderSubmit", StandInServer::mobileMarketOrder);
		HANDLERS.put("WeChatPayOrderSubmit", StandInServer::weChatOrder);
		HANDLERS.put("MobileTelecomCallBack", StandInServer::telecomCallBack);
		HANDLERS.put("SetRoamingNumber", StandInServer::setRoamingNumber);
		HANDLERS.put("GetRoamingNumber", StandInServer::getRoamingNumber);
		HANDLERS.put("SetSMSSignature", StandInServer::setSmsSignature);
		HANDLERS.put("SetCallDisplay", StandInServer::setCallDisplay);
		HANDLERS.put("GetGlobalNoteInfos", StandInServer::getGlobalNoteInfos);
		HANDLERS.put("GetClientConfig", StandInServer::getClientConfig);
		HANDLERS.put("GetSubscribeList", StandInServer::getSubscribeList);
		HANDLERS.put("GetNationCode", StandInServer::getNationCode);
		HANDLERS.put("GetWeiBoShare", StandInServer::getWeiBoShare);
		HANDLERS.put("AddUserFeedback", StandInServer::addUserFeedback);
		HANDLERS.put("ReportEvaluation", StandInServer::reportEvaluation);
		HANDLERS.put("AutoUpdate", StandInServer::autoUpdate);
		HANDLERS.put("GetGameHomeInfo", StandInServer::getGameHomeInfo);
		HANDLERS.put("GetMobileScheme", StandInServer::getMobileScheme);
		HANDLERS.put("GetMobileResult", StandInServer::getMobileResult);
		// GetMoblieNumberByAccessToken posts to the server's root.
		HANDLERS.put("/", StandInServer::numberByAccessToken);
		HANDLERS.put("GetAppHomeInfo", StandInServer::getAppHomeInfo);
		HANDLERS.put("GetAppCategoryList", StandInServer::getAppCategoryList);
		HANDLERS.put("GetAppListInfo", StandInServer::getAppListInfo);
		HANDLERS.put("GetAppSearchInfo", StandInServer::getAppSearchInfo);
		HANDLERS.put("GetAppRankingList", StandInServer::getAppRankingList);
		HANDLERS.put("GetAppDetailInfo", StandInServer::getAppDetailInfo);
		HANDLERS.put("ReportAppStatus", StandInServer::reportAppStatus);
		reset();
	}

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		load(START_DATA);
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
		System.out.println("server stand-in on " + InetAddress.getByName("android.callservice.example") + ": http " + HTTP_PORT + ", app wall " + APP_WALL_PORT
				+ ", upload socket " + UPLOAD_PORT);
	}

	// ---------------------------------------------------------------- start, stop, test API

	/** Starts the three listeners; does nothing when they already run. */
	public static void start() throws IOException {
		synchronized (LOCK) {
			if (http != null) {
				return;
			}
			UploadServer socket = new UploadServer(new InetSocketAddress(InetAddress.getByName("upload.example"),
					UPLOAD_PORT));
			socket.start();
			try {
				if (!socket.started.await(10, TimeUnit.SECONDS)) {
					throw new IOException("upload socket did not start on port " + UPLOAD_PORT);
				}
				http = listen("android.callservice.example", HTTP_PORT);
				appWall = listen("appwall.callservice.example", APP_WALL_PORT);
			} catch (IOException | InterruptedException | RuntimeException e) {
				stopSocket(socket);
				if (http != null) {
					http.stop(0);
					http = null;
				}
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			upload = socket;
		}
	}

	/** Stops the listeners; the state stays (reset() clears it). */
	public static void stop() {
		synchronized (LOCK) {
			if (http != null) {
				http.stop(0);
				appWall.stop(0);
				stopSocket(upload);
				http = null;
				appWall = null;
				upload = null;
			}
		}
	}

	/** Forgets everything the app sent and everything a test seeded. */
	public static void reset() {
		synchronized (LOCK) {
			for (Map<?, ?> m : Arrays.asList(accounts, files, codes, codeRequests, smsSerials, notes, categories)) {
				m.clear();
			}
			for (List<?> l : Arrays.asList(messages, feedback, calls, orders, reports, apps, banners,
					subscriptions)) {
				l.clear();
			}
			latestVersion = null;
			latestFileUrl = null;
			lastCode = null;
			ordersOpen = false;
			gift = 0;
			nextId = 10001;
		}
	}

	/** How many requests a path (its name after /MobileInterface/) has had since the start. */
	public static int requests(String name) {
		synchronized (LOCK) {
			return requests.getOrDefault(name, 0);
		}
	}

	/** The last verification code issued for a number (as the app sent it), or null. */
	public static String verificationCode(String number) {
		synchronized (LOCK) {
			return codes.get(number(number));
		}
	}

	/** The last verification code the server sent, whatever the number, or null. */
	public static String lastVerificationCode() {
		synchronized (LOCK) {
			return lastCode;
		}
	}

	/** What the server holds for the account of a mobile number, or null. */
	public static Map<String, String> account(String mobile) {
		synchronized (LOCK) {
			Account a = byMobile(number(mobile));
			return a == null ? null : a.snapshot();
		}
	}

	/** Sets an account's balances, in fen (1/100 yuan). */
	public static void setBalance(String mobile, int usable, int given) {
		synchronized (LOCK) {
			Account a = byMobile(number(mobile));
			a.balance = usable;
			a.givenBalance = given;
		}
	}

	public static void setIntegral(String mobile, int integral) {
		synchronized (LOCK) {
			byMobile(number(mobile)).integral = integral;
		}
	}

	/** An SMS reaching the server's SMS access number: GetMobileScheme's text binds its serial to the sender. */
	public static void receiveSms(String from, String content) {
		synchronized (LOCK) {
			int at = content.indexOf("SC#");
			if (at >= 0) {
				smsSerials.put(content.substring(at + 3).trim(), number(from));
			}
		}
	}

	/** Messages sent with SendMessage: from, to, text, time. */
	public static List<Map<String, String>> messages() {
		return copy(messages);
	}

	/** Feedback sent with AddUserFeedback: the fields it carried, without the session's. */
	public static List<Map<String, String>> feedback() {
		return copy(feedback);
	}

	/** Call-back calls asked for with CommitCall: caller, callee. */
	public static List<Map<String, String>> calls() {
		return copy(calls);
	}

	/** Orders made while orders are open, all unpaid: channel, item, UserID, status. */
	public static List<Map<String, String>> orders() {
		return copy(orders);
	}

	/** Reports: app status (StatisticsType, PackageName) and market reviews (type ReportEvaluation, MarketPackage, UserID). */
	public static List<Map<String, String>> reports() {
		return copy(reports);
	}

	/**
	 * Puts an app on the app wall (and in the game hall when game is true); returns its id. Its
	 * category is "37" (games) or "38" (essentials), the ids the app wall's tabs ask for, or the
	 * name of another category, which is numbered in the order of first use.
	 */
	public static int addApp(String category, String packageName, String title, String version, byte[] apk,
			boolean game) {
		synchronized (LOCK) {
			String id = TAB_CATEGORIES.containsKey(category) ? category : null;
			for (Map.Entry<String, String> c : categories.entrySet()) {
				id = id == null && c.getValue().equals(category) ? c.getKey() : id;
			}
			id = id != null ? id : String.valueOf(categories.size() + 1);
			categories.putIfAbsent(id, TAB_CATEGORIES.getOrDefault(id, category));
			App app = new App(apps.size() + 1, id, packageName, title, version, apk, game);
			apps.add(app);
			return app.id;
		}
	}

	/** A screenshot of an app, served as /apps/&lt;id&gt;-&lt;n&gt;.png and listed in its details. */
	public static void addScreenshot(int appId, byte[] image) {
		synchronized (LOCK) {
			app(appId).shots.add(image);
		}
	}

	/** A banner of the app wall and game hall: it opens the app appId, or the page url when one is given. */
	public static void addBanner(int appId, String url) {
		synchronized (LOCK) {
			banners.add(new String[] { String.valueOf(appId), url });
		}
	}

	/** A notice for GetGlobalNoteInfos: type "1" promotions (also GetClientConfig's), "2" help. */
	public static void addNote(String infoType, String title, String text) {
		synchronized (LOCK) {
			notes.computeIfAbsent(infoType, k -> new ArrayList<String[]>()).add(new String[] { title, text });
		}
	}

	public static void addSubscription(String jid, String title, String icon, String description) {
		synchronized (LOCK) {
			subscriptions.add(new String[] { jid, title, icon, description });
		}
	}

	/**
	 * Adds the items of a data file (START_DATA for the start command; the tests seed their own), a
	 * line an item, fields split by '|', '#' starting a comment: app|category|package|title|version
	 * (a category 37 app is a game of the game hall too; each gets a solid-colour screenshot and
	 * 100 kB as its APK), banner|package of the app it opens|url, note|type|title|text,
	 * subscription|jid|title|icon|description, orders|open (orders are made, unpaid: see setOrdersOpen) and
	 * gift|fen (the given balance of each new account).
	 */
	public static void load(Path file) {
		try {
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			synchronized (LOCK) {
				for (String line : lines) {
					String[] f = line.split("\\|", -1);
					switch (line.startsWith("#") ? "#" : f[0].trim()) {
					case "app":
						int id = addApp(f[1], f[2], f[3], f[4], new byte[100000], GAMES.equals(f[1]));
						addScreenshot(id, png(f[2].hashCode()));
						break;
					case "banner":
						for (App app : apps) {
							if (app.packageName.equals(f[1])) {
								addBanner(app.id, f[2]);
							}
						}
						break;
					case "note":
						addNote(f[1], f[2], f[3]);
						break;
					case "subscription":
						addSubscription(f[1], f[2], f[3], f[4]);
						break;
					case "orders":
						setOrdersOpen("open".equals(f[1]));
						break;
					case "gift":
						gift = Integer.parseInt(f[1]);
						break;
					case "#":
					case "":
						break;
					default:
						throw new IOException(file + ": no such item: " + line);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A small image of one colour (rgb), as PNG. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[120 * 200];
		Arrays.fill(pixels, rgb);
		image.setRGB(0, 0, 120, 200, pixels, 0, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A release newer than the app's Version makes AutoUpdate answer with it. */
	public static void setLatestVersion(String version, String fileUrl) {
		synchronized (LOCK) {
			latestVersion = version;
			latestFileUrl = fileUrl;
		}
	}

	/** A roaming number set for the account outside the app (the web site, the service line). */
	public static void setRoamingNumber(String mobile, String roamingNumber) {
		synchronized (LOCK) {
			byMobile(number(mobile)).roamingNumber = number(roamingNumber);
		}
	}

	/** Closed (the default), every order is refused; open, orders are made and stay unpaid. */
	public static void setOrdersOpen(boolean open) {
		synchronized (LOCK) {
			ordersOpen = open;
		}
	}

	/** A file FileBreakPointsDownload serves under sourceId (chat and service message resources). */
	public static void putFile(String sourceId, byte[] data) {
		synchronized (LOCK) {
			StoredFile f = new StoredFile(data.length);
			f.data.write(data, 0, data.length);
			files.put(sourceId, f);
		}
	}

	/** The bytes stored under sourceId (an upload once complete), or null. */
	public static byte[] file(String sourceId) {
		synchronized (LOCK) {
			StoredFile f = files.get(sourceId);
			return f == null || !f.complete() ? null : f.data.toByteArray();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static HttpServer listen(String host, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		return server;
	}

	private static void stopSocket(UploadServer socket) {
		try {
			socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String name = path.startsWith("/MobileInterface/") ? path.substring("/MobileInterface/".length()) : path;
		synchronized (LOCK) {
			requests.merge(name, 1, Integer::sum);
		}
		try {
			if (name.equals("FileBreakPointsDownload")) {
				download(ex);
			} else if (name.startsWith("/apps/")) {
				appFile(ex, name);
			} else if (name.equals("GOTO")) {
				send(ex, 200, "text/html; charset=utf-8", goTo(form(ex.getRequestURI().getRawQuery())));
			} else if (!HANDLERS.containsKey(name)) {
				send(ex, 404, "text/plain", "no such path: " + path);
			} else {
				Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				boolean wrapped = form.containsKey("Data");
				Req req = new Req(wrapped ? Json.parse(DESSUtil.decryptDES(form.get("Data"), DES_KEY)) : form);
				String answer;
				synchronized (LOCK) {
					answer = HANDLERS.get(name).apply(req);
				}
				log(path + " " + req.p + " -> " + answer);
				if (wrapped) {
					answer = new Xml().text("DataXML", DESSUtil.encryptDES(answer, DES_KEY)).done();
				}
				send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer);
			}
		} catch (Exception e) {
			log(path + ": " + e);
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** GET with headers UserID, SessionKey, SourceID (IsCompress: the stand-in keeps no smaller copy) and Range. */
	private static void download(HttpExchange ex) throws IOException {
		Headers h = ex.getRequestHeaders();
		byte[] data;
		synchronized (LOCK) {
			if (session(h.getFirst("UserID"), h.getFirst("SessionKey")) == null) {
				send(ex, 403, "text/plain", "session not valid");
				return;
			}
			data = file(String.valueOf(h.getFirst("SourceID")));
		}
		sendRange(ex, data);
	}

	private static void appFile(HttpExchange ex, String name) throws IOException {
		String url = APP_WALL_URL + name;
		byte[] data = null;
		synchronized (LOCK) {
			for (App app : apps) {
				data = url.equals(app.downUrl()) ? app.apk : data;
				for (int i = 0; i < app.shots.size(); i++) {
					data = url.equals(app.shotUrl(i)) ? app.shots.get(i) : data;
				}
			}
		}
		sendRange(ex, data);
	}

	private static void sendRange(HttpExchange ex, byte[] data) throws IOException {
		if (data == null) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/octet-stream", data);
			return;
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", "range not satisfiable");
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, data.length));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static void log(String line) {
		if (verbose) {
			System.out.println("standin: " + line);
		}
	}

	// ---------------------------------------------------------------- accounts and sessions

	static Account session(String userId, String sessionKey) {
		try {
			Account a = accounts.get(Integer.valueOf(userId.trim()));
			return a != null && a.sessionKey.equals(sessionKey) ? a : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	private static Account byNumber(String number) {
		for (Account a : accounts.values()) {
			if (a.mobile.equals(number) || a.internalNumber.equals(number)) {
				return a;
			}
		}
		return null;
	}

	/** A new account; without a password the server makes one. */
	private static Account newAccount(String mobile, String password) {
		// "8" and the mobile's last 7 digits: stand-ins of parallel runs share one prosody, so their
		// IM users differ by mobile (the id serves when another account has those digits).
		String own = "8" + ("0000000" + mobile).substring(mobile.length());
		Account a = new Account(nextId++, mobile, password.isEmpty() ? digits(8) : password,
				byNumber(own) == null ? own : null);
		a.givenBalance = gift;
		accounts.put(a.id, a);
		return a;
	}

	/**
	 * A phone number as the server keys it: digits only, without China's 0086 / +86 prefix (the
	 * app strips 0086 from mobiles itself); "" when there are too few digits.
	 */
	static String number(String raw) {
		String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (raw.trim().startsWith("+86") || (digits.length() == 13 && digits.startsWith("86"))) {
			digits = digits.substring(2);
		}
		return digits.length() < 3 ? "" : digits;
	}

	/** The prosody account (stubs/prosody) for an account's IM login: its storage file. */
	private static void writeImAccount(Account a) {
		try {
			if (!Files.isDirectory(PROSODY_ACCOUNTS)) {
				Files.createDirectories(PROSODY_ACCOUNTS);
				for (Path p = PROSODY_ACCOUNTS; p.getNameCount() > 1; p = p.getParent()) {
					Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rwxrwxrwx"));
				}
			}
			Files.write(PROSODY_ACCOUNTS.resolve(a.internalNumber + ".dat"),
					("return {\n\t[\"password\"] = \"" + a.imPassword + "\";\n};\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException | UnsupportedOperationException e) {
			log("prosody account " + a.internalNumber + ": " + e);
		}
	}

	// ---------------------------------------------------------------- answers

	/** &lt;result code="n"/&gt;, the form most parsers read. */
	private static String code(int code) {
		return new Xml().leaf("result", "code", code).done();
	}

	/** &lt;result&gt;n&lt;/result&gt;, for the parsers that read the result's text. */
	private static String textCode(int code) {
		return new Xml().text("result", code).done();
	}

	/** UserLogin, Authentication and UserFastLogin: the session, settings, SIP and IM accounts. */
	private static String authAnswer(Account a) {
		Xml x = new Xml().text("result", OK).leaf("user", "id", a.id, "sessionkey", a.sessionKey, "Mobile", a.mobile)
				.leaf("config", "SetCallerDisplay", true, "PreferentialInfo", latestPromotion(), "EnableSignIn", true,
						"VerifiedCallerFlag", a.verified(a.mobile), "SmsSignature", a.smsSignature,
						"DisplayCallerFlag", a.showCaller, "enableIntegralWall", true, "enableReviewing", false,
						"UserRecommend", invitation(a));
		return chat(phone(roaming(x, a), a), a).done();
	}

	/** No DefaultNumber when the account has no roaming number. */
	private static Xml roaming(Xml x, Account a) {
		a.roamingTold = a.roamingNumber;
		x.open("Roaming", "DefaultNumber", a.roamingNumber.isEmpty() ? null : a.roamingNumber);
		for (Map.Entry<String, Boolean> n : a.numbers.entrySet()) {
			x.leaf("Mobile", "Number", n.getKey(), "Verified", n.getValue());
		}
		return x.close();
	}

	/** The SIP account; nothing answers SIP here (the csipsimple stand-in makes no connection). */
	private static Xml phone(Xml x, Account a) {
		return x.open("phone", "SipServer", IM_HOST, "SipPort", 5060, "sipAccount", a.internalNumber, "sipPassword",
				a.sipPassword, "StunServer", "", "EnableICE", 0)
				.leaf("Codec", "Name", "PCMU/8000/1", "Type", "audio", "Priority", 240)
				.leaf("Codec", "Name", "PCMA/8000/1", "Type", "audio", "Priority", 230).close();
	}

	private static Xml chat(Xml x, Account a) {
		writeImAccount(a);
		return x.leaf("Chat", "Server", IM_HOST, "Port", IM_PORT, "Domain", IM_HOST, "Account", a.internalNumber,
				"Password", a.imPassword, "EnableSSL", 0, "EnableGzip", 0);
	}

	private static String latestPromotion() {
		List<String[]> list = notes.get("1");
		return list == null || list.isEmpty() ? null : list.get(list.size() - 1)[1];
	}

	private static String ping(Req r) {
		return code(OK);
	}

	private static String userLogin(Req r) {
		String mobile = number(r.get("Mobile"));
		Account a = byMobile(mobile);
		if (mobile.isEmpty()) {
			return textCode(NUMBER_ERROR);
		} else if (a == null) {
			return textCode(AUTH_ERROR);
		} else if (!a.accepts(r.get("Password"))) {
			return textCode(PASSWORD_ERROR);
		}
		return loggedIn(a, r);
	}

	/** A login (UserLogin, Authentication): keeps the phone's serial (IMSI), if sent, for ForgetPassword. */
	private static String loggedIn(Account a, Req r) {
		a.serial = r.get("IMSI").isEmpty() ? a.serial : r.get("IMSI");
		return authAnswer(a);
	}

	/**
	 * Logs in, or registers a number the server does not know yet with the password sent. Without
	 * a password the number must be the one this phone's serial (IMSI) texted in (GetMobileScheme's
	 * SMS): then it logs in, or registers with a password the server makes.
	 */
	private static String authentication(Req r) {
		String mobile = number(r.get("Mobile"));
		Account a = byMobile(mobile);
		boolean texted = !mobile.isEmpty() && mobile.equals(smsSerials.get(r.get("IMSI")));
		if (mobile.isEmpty() || (r.get("Password").isEmpty() && !texted)) {
			return textCode(mobile.isEmpty() ? NUMBER_ERROR : PASSWORD_ERROR);
		} else if (a == null) {
			a = newAccount(mobile, r.get("Password"));
		} else if (!texted && !a.accepts(r.get("Password"))) {
			return textCode(PASSWORD_ERROR);
		}
		return loggedIn(a, r);
	}

	/**
	 * A third-party login: the number with the verification code the server issued for it, which
	 * verifies the number and makes the account when there is none.
	 */
	private static String userFastLogin(Req r) {
		String mobile = number(r.get("Mobile"));
		if (mobile.isEmpty()) {
			return textCode(NUMBER_ERROR);
		} else if (!r.get("VerifyCode").equals(codes.get(mobile))) {
			return textCode(REFUSED);
		}
		codes.remove(mobile);
		Account a = byMobile(mobile);
		if (a == null) {
			a = newAccount(mobile, r.get("Password"));
		}
		a.numbers.put(mobile, true);
		return authAnswer(a);
	}

	/** Issues a six-digit code for a number (at most 5 a day), which the server would send by SMS or voice. */
	private static String requestVerifyNumber(Req r) {
		String number = number(r.get("Number"));
		Account a = r.user();
		if (number.isEmpty()) {
			return code(NUMBER_ERROR);
		} else if (a != null && a.verified(number)) {
			return code(VERIFY_DUPLICATE);
		} else if (codeRequests.merge(number + "@" + LocalDate.now(), 1, Integer::sum) > 5) {
			return code(TODAY_OPERATION_LIMIT);
		}
		String code = digits(6);
		codes.put(number, code);
		lastCode = code;
		return code(OK);
	}

	/** Plain form fields, plain answer. A right code verifies the number for the session's account. */
	private static String submitVerifyNumber(Req r) {
		String number = number(r.get("Number"));
		if (number.isEmpty() || !r.get("VerifyCode").equals(codes.get(number))) {
			return code(REFUSED);
		}
		codes.remove(number);
		Account a = r.user();
		if (a != null) {
			a.numbers.put(number, true);
		}
		return code(OK);
	}

	/**
	 * Type 2 (the account is shown) when the phone's serial (IMSI) is the one the account last
	 * logged in with; type 1 for another serial: the phone texts it to the SMS access number, and
	 * GetUserPassword then answers once it came from the account's number; without a serial,
	 * type 0, the password goes by SMS to the account's number.
	 */
	private static String forgetPassword(Req r) {
		Account a = byMobile(number(r.get("Mobile")));
		if (a == null) {
			return code(USER_NOT_FOUND);
		} else if (!a.serial.isEmpty() && a.serial.equals(r.get("IMSI"))) {
			return new Xml().leaf("result", "code", OK, "type", 2).leaf("UserInfo", "InternalNumber", a.internalNumber,
					"MobileNumber", a.mobile, "Password", a.password).done();
		} else if (!r.get("IMSI").isEmpty()) {
			return new Xml().leaf("result", "code", OK, "type", 1)
					.leaf("sms", "moport", SMS_PORT, "mocontent", "SC#" + r.get("IMSI"), "mtport", SMS_PORT).done();
		}
		return new Xml().leaf("result", "code", OK, "type", 0).done();
	}

	/** The password for the phone whose serial is the account's, or whose serial the account's number texted. */
	private static String getUserPassword(Req r) {
		Account a = byMobile(number(r.get("Mobile")));
		String serial = r.get("IMSI");
		if (a == null) {
			return code(USER_NOT_FOUND);
		} else if (!(a.serial.equals(serial) || a.mobile.equals(smsSerials.get(serial)))) {
			return code(REFUSED);
		}
		return new Xml().leaf("result", "code", OK, "InternalNumber", a.internalNumber, "MobileNumber", a.mobile,
				"Password", a.password).done();
	}

	/**
	 * The session key is the password (the app keeps the one as the other: SetUserPassword,
	 * ChangePasswordActivity's check, tryAutoLogin, CorrectCaller), so a new password is the new key.
	 */
	private static String setUserPassword(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		} else if (r.get("Password").isEmpty()) {
			return code(PASSWORD_ERROR);
		}
		a.password = r.get("Password");
		a.sessionKey = a.password;
		return new Xml().leaf("result", "code", OK, "sessionkey", a.sessionKey).done();
	}

	/** Which of the numbers (MobileNumbers or InternalNumbers, comma separated) are users. */
	private static String getUserInfo(Req r) {
		if (r.user() == null) {
			return code(AUTH_ERROR);
		}
		boolean internal = r.p.containsKey("InternalNumbers");
		List<String[]> found = new ArrayList<String[]>();
		for (String asked : r.get(internal ? "InternalNumbers" : "MobileNumbers").split(",")) {
			Account b = internal ? byNumber(asked.trim()) : byMobile(number(asked));
			if (b != null && !asked.trim().isEmpty()) {
				found.add(new String[] { asked.trim(), b.internalNumber, b.mobile });
			}
		}
		Xml x = new Xml().open("result", "code", OK, "count", found.size());
		for (String[] f : found) {
			x.leaf("user", "number", f[0], "internalNumber", f[1], "fullnumber", f[2], "imSupport", 1, "directcall", 1);
		}
		return x.done();
	}

	private static String getUserPhone(Req r) {
		Account a = r.user();
		return a == null ? textCode(AUTH_ERROR) : phone(new Xml().text("result", OK), a).done();
	}

	private static String getUserChat(Req r) {
		Account a = r.user();
		return a == null ? textCode(AUTH_ERROR) : chat(new Xml().text("result", OK), a).done();
	}

	private static String getUserBalance(Req r) {
		Account a = r.user();
		return a == null ? code(AUTH_ERROR) : new Xml().leaf("result", "code", OK, "usablebalance", a.balance,
				"givenbalance", a.givenBalance, "ungiveBalance", 0, "OverdraftLimit", 0).done();
	}

	private static String getUserIntegral(Req r) {
		Account a = r.user();
		return a == null ? code(AUTH_ERROR) : new Xml().leaf("result", "code", OK, "integral", a.integral).done();
	}

	/** The heartbeat: next beat in 30 minutes, and ReceiveMessage when messages wait. */
	private static String activeSession(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		Xml x = new Xml().leaf("result", "code", OK, "next", 1800, "UseLongConn", 0, "Runing", true)
				.leaf("config", "PreferentialInfo", latestPromotion(), "SetCallerDisplay", true, "EnableSignIn", true,
						"UserRecommend", invitation(a));
		if (!a.inbox.isEmpty()) {
			x.text("action", "ReceiveMessage");
		}
		if (!a.roamingNumber.equals(a.roamingTold)) {
			x.text("action", "GetRoamingNumber");
		}
		return x.done();
	}

	/** The messages sent to the account's number since the last call. */
	private static String receiveMessage(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		Xml x = new Xml().open("result", "code", OK, "count", a.inbox.size());
		for (Map<String, String> m : a.inbox) {
			// ReceiveMessage keeps only the last piece of text the parser hands over.
			x.cdata("message", m.get("text"), "number", m.get("from"), "datetime", m.get("time"));
		}
		a.inbox.clear();
		return x.done();
	}

	/** Keeps the message for each number (RecvNumber, comma separated); a user's number gets it in its inbox. */
	private static String sendMessage(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		String[] to = r.get("RecvNumber").split(",");
		Xml x = new Xml().open("result", "code", OK, "count", Arrays.stream(to).filter(n -> !number(n).isEmpty()).count());
		for (String raw : to) {
			String n = number(raw);
			if (!n.isEmpty()) {
				Map<String, String> m = rec("from", a.mobile, "to", n, "text", r.get("MessageText"), "time",
						LocalDateTime.now().format(TIME));
				messages.add(m);
				Account b = byMobile(n);
				if (b != null) {
					b.inbox.add(m);
				}
			}
			x.text("mobile", raw.trim(), "status", n.isEmpty() ? 1 : 0, "sentfee", 0);
		}
		return x.done();
	}

	/** A call-back call: kept, answered with the calling number shown and the tariff, if the balance allows. */
	private static String commitCall(Req r) {
		Account a = r.user();
		String callee = number(r.get("Callee"));
		if (a == null) {
			return code(AUTH_ERROR);
		} else if (callee.isEmpty()) {
			return code(CALLEE_ERROR);
		} else if (a.balance + a.givenBalance <= 0) {
			return code(BALANCE_NOT_ENOUGH);
		}
		String caller = a.roamingNumber.isEmpty() ? a.mobile : a.roamingNumber;
		calls.add(rec("caller", caller, "callee", callee));
		return new Xml().leaf("result", "code", OK, "CallerNum", caller, "ShowCaller", a.showCaller, "CallTariff",
				CALL_TARIFF, "CostUnit", COST_UNIT, "isMember", false, "AutoAnswer", false).done();
	}

	/** A direct (SIP) call: free to another user (its internal number), else tariffed like call-back. */
	private static String predirectCall(Req r) {
		Account a = r.user();
		String callee = number(r.get("Callee"));
		Account b = byNumber(callee);
		if (a == null) {
			return code(AUTH_ERROR);
		} else if (callee.isEmpty()) {
			return code(CALLEE_ERROR);
		} else if (b == null && a.balance + a.givenBalance <= 0) {
			return code(BALANCE_NOT_ENOUGH);
		}
		return new Xml().leaf("result", "code", OK, "internalNumber", b == null ? null : b.internalNumber,
				"ShowCaller", a.showCaller, "CallTariff", b == null ? CALL_TARIFF : "0", "CostUnit", COST_UNIT,
				"isMember", false).done();
	}

	/** One sign-in a day: day = days signed in all, effectDay = days in a row, beginTime = first of those. */
	private static String sign(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		} else if (!a.signIns.add(LocalDate.now())) {
			return code(SIGNED_TODAY);
		}
		return signState(a, false);
	}

	private static String viewSign(Req r) {
		Account a = r.user();
		return a == null ? code(AUTH_ERROR) : signState(a, true);
	}

	private static String signState(Account a, boolean withStatus) {
		LocalDate day = a.signIns.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
		int streak = 0;
		for (; a.signIns.contains(day); day = day.minusDays(1)) {
			streak++;
		}
		Xml x = new Xml().open("result", "code", OK).text("day", a.signIns.size()).text("effectDay", streak)
				.text("beginTime", streak == 0 ? "" : day.plusDays(1).toString());
		if (withStatus) {
			x.text("status", a.signIns.contains(LocalDate.now()));
		}
		return x.done();
	}

	/** The days of Year-Month signed in, each as &lt;info day="d"&gt;0&lt;/info&gt; (0 = signed). */
	private static String viewMonthSign(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		Xml x = new Xml().open("result", "code", OK);
		for (LocalDate d : a.signIns) {
			if (d.getYear() == r.num("Year") && d.getMonthValue() == r.num("Month")) {
				x.text("info", 0, "day", d.getDayOfMonth());
			}
		}
		return x.done();
	}

	/** The monthly combos; none is ever bought, so residual stays empty. */
	private static String getPackageList(Req r) {
		Xml x = new Xml().open("result", "code", OK);
		for (String[] p : PACKAGES) {
			x.open("package", "item", p[0], "icon", "", "title", p[1], "desc", p[2], "amount", p[3], "residual", "",
					"unit", p[4], "disabled", 0);
			payChannels(x, p[0], "alipay_client", "alipay_wap", "unionpay").close();
		}
		return x.done();
	}

	private static String getRechargeAmount(Req r) {
		Xml x = new Xml().open("result", "code", OK, "enableRechargeCard", 1);
		for (int i = 0; i < AMOUNTS.length; i++) {
			String yuan = AMOUNTS[i];
			x.open("amount", "priority", i + 1, "value", yuan, "title", yuan + " yuan", "description",
					"Adds " + yuan + " yuan to the balance", "currency", "CNY", "icon", "");
			payChannels(x, yuan, "alipay_client", "alipay_wap", "unionpay", "mmiap", "telecomiap").close();
		}
		return x.done();
	}

	private static Xml payChannels(Xml x, String item, String... names) {
		for (String name : names) {
			x.leaf("payChannel", "name", name, "payCode", name + "-" + item);
		}
		return x;
	}

	/** A recharge card: the stand-in has none, so every card is invalid. */
	private static String accountRecharge(Req r) {
		return textCode(r.user() == null ? AUTH_ERROR : CARD_INVALID);
	}

	/** Refused while orders are closed; else a new unpaid order, whose number it returns. */
	private static String newOrder(Req r, String channel) {
		Account a = r.user();
		if (a == null || !ordersOpen) {
			return null;
		}
		String orderNo = "SC" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
				+ (orders.size() + 1);
		orders.add(rec("channel", channel, "item", r.get("ItemName"), "UserID", String.valueOf(a.id), "status",
				"unpaid"));
		return orderNo;
	}

	private static String refused(Req r) {
		return code(r.user() == null ? AUTH_ERROR : REFUSED);
	}

	/** The Alipay order string (the order's number: nothing reads more of it); the stand-in holds no merchant key, so the sign is none. */
	private static String alipayOrder(Req r) {
		String no = newOrder(r, "alipay");
		return no == null ? refused(r) : new Xml().open("result", "code", OK)
				.text("content", "out_trade_no=\"" + no + "\"").text("sign", "none").done();
	}

	private static String unionpayOrder(Req r) {
		String no = newOrder(r, "unionpay");
		return no == null ? refused(r) : new Xml().open("result", "code", OK).text("tn", no).done();
	}

	private static String telecomOrder(Req r) {
		String no = newOrder(r, "telecom");
		return no == null ? refused(r) : new Xml().open("result", "code", OK).text("appID", "standin-telecom")
				.text("appSecret", "none").text("orderNo", no).done();
	}

	private static String mobileMarketOrder(Req r) {
		String no = newOrder(r, "mm");
		return no == null ? refused(r) : new Xml().open("result", "code", OK).text("appkey", "none")
				.text("appID", "standin-mm").text("orderNo", no).done();
	}

	private static String weChatOrder(Req r) {
		String no = newOrder(r, "wechat");
		return no == null ? refused(r) : new Xml().open("result", "code", OK).text("prepayid", no)
				.text("timeStamp", System.currentTimeMillis() / 1000).text("nonceStr", hex(8))
				.text("packageValue", "Sign=WXPay").text("Sign", "none").done();
	}

	/** A payment the telecom SDK reports: the stand-in can't confirm it, so it stays unpaid. */
	private static String telecomCallBack(Req r) {
		return refused(r);
	}

	/** OperateType 1 sets RoamingNumber as the number calls come from, 0 clears it. */
	private static String setRoamingNumber(Req r) {
		Account a = r.user();
		String number = number(r.get("RoamingNumber"));
		if (a == null) {
			return code(AUTH_ERROR);
		} else if ("0".equals(r.get("OperateType"))) {
			a.roamingNumber = "";
		} else if (number.isEmpty()) {
			return code(NUMBER_ERROR);
		} else {
			a.roamingNumber = number;
			a.numbers.putIfAbsent(number, false);
		}
		return roaming(new Xml().leaf("result", "code", OK), a).done();
	}

	private static String getRoamingNumber(Req r) {
		Account a = r.user();
		return a == null ? code(AUTH_ERROR) : roaming(new Xml().leaf("result", "code", OK), a).done();
	}

	private static String setSmsSignature(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		a.smsSignature = r.get("Signature");
		return code(OK);
	}

	/** ShowCaller "1" or "0"; without it the setting turns over. */
	private static String setCallDisplay(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		a.showCaller = r.p.containsKey("ShowCaller") ? "1".equals(r.get("ShowCaller")) : !a.showCaller;
		return code(OK);
	}

	private static String getGlobalNoteInfos(Req r) {
		List<String[]> list = notes.getOrDefault(r.get("InfoType"), new ArrayList<String[]>());
		Xml x = new Xml().open("result", "code", OK, "count", list.size());
		for (String[] n : list) {
			x.text("info", n[1], "title", n[0]);
		}
		return x.done();
	}

	/** The promotions (notes of type 1) as the notice dialog's list. */
	private static String getClientConfig(Req r) {
		List<String[]> list = notes.getOrDefault("1", new ArrayList<String[]>());
		StringBuilder all = new StringBuilder();
		for (String[] n : list) {
			all.append(n[0]).append('\n').append(n[1]).append('\n');
		}
		Xml x = new Xml().leaf("result", "code", OK).open("preferentialInfos", "md5", md5(all.toString()), "url", "",
				"activity", "");
		for (String[] n : list) {
			x.leaf("preferentialInfo", "title", n[0], "content", n[1]);
		}
		return x.done();
	}

	private static String getSubscribeList(Req r) {
		Xml x = new Xml().leaf("result", "code", OK);
		for (String[] s : subscriptions) {
			x.leaf("subscribe", "jid", s[0], "title", s[1], "icon", s[2], "description", s[3]);
		}
		return x.done();
	}

	/** The nation code of the phone's locale (Locale, e.g. zh_CN), China's when unknown. */
	private static String getNationCode(Req r) {
		String locale = r.get("Locale");
		String country = locale.length() >= 5 ? locale.substring(locale.length() - 2).toUpperCase() : "";
		Map<String, String> codesByCountry = Map.of("HK", "00852", "MO", "00853", "TW", "00886", "US", "001", "CA",
				"001", "GB", "0044", "SG", "0065", "JP", "0081", "KR", "0082");
		return new Xml().leaf("result", "code", OK).leaf("Nation", "Code", codesByCountry.getOrDefault(country, "0086"))
				.done();
	}

	/** The invitation: a text and the link that names the inviting user. */
	private static String getWeiBoShare(Req r) {
		Account a = r.user();
		if (a == null) {
			return code(AUTH_ERROR);
		}
		return new Xml().leaf("result", "code", OK).leaf("Share", "Content", invitation(a), "URL", inviteUrl(a),
				"ImgURL", "").done();
	}

	/** The invitation text (login's UserRecommend, GetWeiBoShare's Content) with the link naming the inviting user. */
	private static String invitation(Account a) {
		return "Call with me for less: " + inviteUrl(a);
	}

	private static String inviteUrl(Account a) {
		return SERVER_URL + "/MobileInterface/GOTO?Page=Invite&ReferrerID=" + a.id;
	}

	private static String addUserFeedback(Req r) {
		Map<String, String> f = new LinkedHashMap<String, String>(r.p);
		f.keySet().removeAll(Arrays.asList("UserID", "SessionKey", "Version", "Locale", "ClientType"));
		feedback.add(f);
		return code(OK);
	}

	private static String reportEvaluation(Req r) {
		reports.add(rec("type", "ReportEvaluation", "MarketPackage", r.get("MarketPackage"), "UserID", r.get("UserID")));
		return code(OK);
	}

	/** Result 0 with the release when a test set one newer than the app's Version; else no update. */
	private static String autoUpdate(Req r) {
		if (latestVersion == null || compareVersions(latestVersion, r.get("Version")) <= 0) {
			return textCode(REFUSED);
		}
		String name = latestFileUrl.substring(latestFileUrl.lastIndexOf('/') + 1);
		return new Xml().text("result", OK).leaf("update", "version", latestVersion, "silent", false, "fileurl",
				latestFileUrl, "filename", name, "fileext", "apk", "filesize", 0).done();
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String getGameHomeInfo(Req r) {
		List<App> games = new ArrayList<App>();
		for (App app : apps) {
			if (app.game) {
				games.add(app);
			}
		}
		return banners(appList(page(games, r.num("page")))).done();
	}

	/** The number and text the phone texts so the server learns its number (see receiveSms). */
	private static String getMobileScheme(Req r) {
		String serial = r.get("SerialNumber");
		return serial.isEmpty() ? code(REFUSED)
				: new Xml().leaf("result", "code", OK, "number", SMS_PORT, "content", "SC#" + serial).done();
	}

	private static String getMobileResult(Req r) {
		String mobile = smsSerials.get(r.get("SerialNumber"));
		return mobile == null ? code(REFUSED) : new Xml().leaf("result", "code", OK, "mobile", mobile).done();
	}

	/** The operator one-tap sign-in gives no token here, so no token has a number. */
	private static String numberByAccessToken(Req r) {
		return code(REFUSED);
	}

	// ---------------------------------------------------------------- app wall

	/** Each category with up to four of its apps. */
	private static String getAppHomeInfo(Req r) {
		Xml x = banners(new Xml().leaf("result", "code", OK));
		for (Map.Entry<String, String> c : categories.entrySet()) {
			List<App> list = inCategory(c.getKey());
			if (!list.isEmpty()) {
				x.open("appinfo", "categoryID", c.getKey(), "categoryName", c.getValue());
				appInfos(x, list.subList(0, Math.min(4, list.size()))).close();
			}
		}
		return x.done();
	}

	private static String getAppCategoryList(Req r) {
		Xml x = new Xml().leaf("result", "code", OK);
		for (Map.Entry<String, String> c : categories.entrySet()) {
			x.leaf("info", "categoryID", c.getKey(), "categoryName", c.getValue(), "categoryIcon", "");
		}
		return x.done();
	}

	private static String getAppListInfo(Req r) {
		return appList(page(inCategory(r.get("Category")), r.num("PageNumber"))).done();
	}

	/** By SearchKey (title or package name) or, from DisplayMoreActivity, by categoryID. */
	private static String getAppSearchInfo(Req r) {
		String key = r.get("SearchKey").toLowerCase();
		if (key.isEmpty()) {
			return appList(page(inCategory(r.get("categoryID")), r.num("PageNumber"))).done();
		}
		List<App> found = new ArrayList<App>();
		for (App app : apps) {
			if (app.title.toLowerCase().contains(key) || app.packageName.toLowerCase().contains(key)) {
				app.searches++;
				found.add(app);
			}
		}
		return appList(page(found, r.num("PageNumber"))).done();
	}

	/** RankingType 1 most liked, 2 newest, 3 most searched, 4 most downloaded. */
	private static String getAppRankingList(Req r) {
		List<App> list = new ArrayList<App>(apps);
		Comparator<App> order;
		switch (r.get("RankingType")) {
		case "1": order = Comparator.comparingInt(a -> -a.likes); break;
		case "3": order = Comparator.comparingInt(a -> -a.searches); break;
		case "4": order = Comparator.comparingInt(a -> -a.downloads); break;
		default: order = Comparator.comparingInt(a -> -a.id);
		}
		list.sort(order);
		return appList(page(list, r.num("PageNumber"))).done();
	}

	private static String getAppDetailInfo(Req r) {
		App app = app(r.num("AppID"));
		if (app == null) {
			return code(REFUSED);
		}
		Xml x = new Xml().open("result", "code", OK).text("title", app.title).text("packageName", app.packageName)
				.text("appId", app.id).text("downUrl", app.downUrl()).text("icon", "").text("size", app.apk.length)
				.text("integral", 0).text("count", app.downloads).text("countType", 4)
				.text("categoryName", categories.get(app.category)).text("description", app.title + " " + app.version)
				.text("likeCount", app.likes);
		for (int i = 0; i < app.shots.size(); i++) {
			x.text("url", app.shotUrl(i));
		}
		return x.done();
	}

	/** StatisticsType Down, Install or Like of AppID / PackageName (downloads and likes counted); Like answers the new likeCount. */
	private static String reportAppStatus(Req r) {
		String type = r.get("StatisticsType");
		reports.add(rec("StatisticsType", type, "PackageName", r.get("PackageName")));
		App app = app(r.num("AppID"));
		for (App each : apps) {
			if (app == null && each.packageName.equals(r.get("PackageName"))) {
				app = each;
			}
		}
		if (app != null) {
			app.downloads += "Down".equals(type) ? 1 : 0;
			app.likes += "Like".equals(type) ? 1 : 0;
		}
		return new Xml().leaf("result", "code", OK, "likeCount", "Like".equals(type) ? (app == null ? 0 : app.likes)
				: null).done();
	}

	private static Xml appList(List<App> list) {
		return appInfos(new Xml().leaf("result", "code", OK), list);
	}

	/** One info element per app, with the attributes every list parser of the app wall and game hall reads; its count is the downloads (countType 4). */
	private static Xml appInfos(Xml x, List<App> list) {
		for (App app : list) {
			x.leaf("info", "id", app.id, "appID", app.id, "packageName", app.packageName, "title", app.title,
					"version", app.version, "downUrl", app.downUrl(), "integral", 0, "introduction", app.title, "icon",
					"", "size", app.apk.length, "count", app.downloads, "countType", 4, "givenInfo", "");
		}
		return x;
	}

	private static Xml banners(Xml x) {
		for (String[] b : banners) {
			x.leaf("scrolldetail", "appID", b[0], "img", "", "url", b[1]);
		}
		return x;
	}

	private static List<App> inCategory(String categoryId) {
		List<App> list = new ArrayList<App>();
		for (App app : apps) {
			if (app.category.equals(categoryId)) {
				list.add(app);
			}
		}
		return list;
	}

	/** Page 1 (or 0) is the first. */
	private static List<App> page(List<App> list, int page) {
		int from = Math.max(0, page - 1) * PAGE_SIZE;
		return from >= list.size() ? new ArrayList<App>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private static App app(int id) {
		return id >= 1 && id <= apps.size() ? apps.get(id - 1) : null;
	}

	/** The pages the app opens in a browser (WebNavigator): what there is to show of them here. */
	private static String goTo(Map<String, String> q) {
		String page = q.getOrDefault("Page", "");
		String text;
		synchronized (LOCK) {
			Account a = session(q.get("UserID"), q.get("SessionKey"));
			if (page.startsWith("WAP") && (page.contains("Payment") || page.contains("Package"))) {
				text = "Payment is not available here; nothing was charged.";
			} else if (a != null) {
				text = "Account " + a.mobile + ", balance " + a.balance / 100.0 + " yuan, integral " + a.integral + ".";
			} else {
				text = "Not signed in.";
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.esc(page) + "</title></head><body><h1>"
				+ Xml.esc(page) + "</h1><p>" + Xml.esc(text) + "</p></body></html>";
	}

	// ---------------------------------------------------------------- small helpers

	private static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		synchronized (LOCK) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : list) {
				out.add(new LinkedHashMap<String, String>(m));
			}
			return out;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- state types

	/** One request's fields: the decrypted JSON, or the plain form. */
	static final class Req {
		final Map<String, String> p;

		Req(Map<String, String> p) {
			this.p = p;
		}

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key) {
			return toInt(get(key));
		}

		/** The account of the request's UserID and SessionKey, or null. */
		Account user() {
			return session(get("UserID"), get("SessionKey"));
		}
	}

	static final class Account {
		final int id;
		final String mobile;
		/** Also the SIP account and the IM (prosody) user name. */
		final String internalNumber;
		final String imPassword = hex(8);
		final String sipPassword = hex(8);
		String password;
		/** The password, as SetUserPassword's answer tells the app. */
		String sessionKey;
		/** The phone's serial (IMSI) of the last login. */
		String serial = "";
		String roamingNumber = "";
		/** The roaming number the app was last told; a change made elsewhere makes ActiveSession ask it to fetch it. */
		String roamingTold = "";
		String smsSignature = "";
		boolean showCaller = true;
		int balance;
		int givenBalance;
		int integral;
		/** Its own and its roaming numbers, each with whether a verification code confirmed it. */
		final Map<String, Boolean> numbers = new LinkedHashMap<String, Boolean>();
		final TreeSet<LocalDate> signIns = new TreeSet<LocalDate>();
		final List<Map<String, String>> inbox = new ArrayList<Map<String, String>>();

		Account(int id, String mobile, String password, String internalNumber) {
			this.id = id;
			this.mobile = mobile;
			this.password = password;
			this.sessionKey = password;
			this.internalNumber = internalNumber != null ? internalNumber : String.valueOf(80000000 + id);
			numbers.put(mobile, false);
		}

		boolean accepts(String given) {
			return !given.isEmpty() && given.equals(password);
		}

		boolean verified(String number) {
			return Boolean.TRUE.equals(numbers.get(number));
		}

		Map<String, String> snapshot() {
			return rec("UserID", String.valueOf(id), "InternalNumber", internalNumber, "Password", password,
					"SessionKey", sessionKey, "RoamingNumber", roamingNumber, "SmsSignature", smsSignature,
					"ShowCaller", String.valueOf(showCaller), "UsableBalance", String.valueOf(balance), "SignIns",
					signIns.toString(), "Numbers", numbers.toString());
		}
	}

	/** An uploaded (or test-put) file: complete once it holds size bytes. */
	static final class StoredFile {
		final long size;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();

		StoredFile(long size) {
			this.size = size;
		}

		boolean complete() {
			return data.size() >= size;
		}
	}

	private static final class App {
		final int id;
		/** Its category's id. */
		final String category;
		final String packageName;
		final String title;
		final String version;
		final byte[] apk;
		final boolean game;
		int downloads;
		int likes;
		int searches;
		final List<byte[]> shots = new ArrayList<byte[]>();

		App(int id, String category, String packageName, String title, String version, byte[] apk, boolean game) {
			this.id = id;
			this.category = category;
			this.packageName = packageName;
			this.title = title;
			this.version = version;
			this.apk = apk;
			this.game = game;
		}

		String downUrl() {
			return APP_WALL_URL + "/apps/" + id + ".apk";
		}

		String shotUrl(int i) {
			return APP_WALL_URL + "/apps/" + id + "-" + (i + 1) + ".png";
		}
	}
}
