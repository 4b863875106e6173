package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's book server, which cannot be had: a small HTTP server on 127.0.0.1
 * speaking the protocol the app's code sends and parses, doing the work from its own data, the
 * catalog folder stubs/catalog (or the folder named by -Dbookserver.catalog), with its users in
 * memory. The app is pointed at it by the setting server_host = host() in group
 * uclient_framework_cfg.
 *
 * <p>Paths served (GET or empty-body POST; parameters not named here are ignored, such as needmenu,
 * and borqsPassport everywhere but s/moduser):
 * <ul>
 * <li>/book/front/books.action - the store page (WebView), buttons calling bqsplugin.invoke</li>
 * <li>/book/filedown/?id=N - the book as a zip: property.xml, 1.txt..n.txt</li>
 * <li>/book/front/downloadproperty.action?id=N - the chapter list</li>
 * <li>/book/front/downloadbookitem.action?id=N&amp;bookitem=n - a chapter's text</li>
 * <li>/book/front/icon.action?width=W&amp;height=H&amp;id=N - the cover, a solid-colour PNG</li>
 * <li>/book/front/UpdateItemList.action?data=id:count,... - newer chapters of serial books</li>
 * <li>/book/front/AddHotFromClient.action?data=id:count,... - read statistics, counted</li>
 * <li>/mservices/phone/clientVersion.action - the version on offer; its url serves the APK</li>
 * <li>/mservices/phone/secure/logon.action - 401 with a Basic challenge, or the account</li>
 * <li>/mservices/phone/reginnsp.action?imsi=, regmsp.action?user=, regreqsms.action?user=,
 * regact.action?user=&amp;vcode=, s/moduser.action?user=&amp;passwd= (user by borqsPassport)</li>
 * <li>/phone/services - the function entries (the account and version paths above)</li>
 * <li>/ad_cfg/android_book/&lt;id&gt;.xml - the ad configuration:
 * &lt;admob&gt;&lt;flag&gt;1&lt;/flag&gt;&lt;config&gt;admob:50,youmi:50,showAd:1&lt;/config&gt;&lt;/admob&gt;</li>
 * <li>/phone/hostlist.html - a plain backup-host page (no encoded list in it)</li>
 * </ul>
 * Every response carries X-Powered-By with the value AbstractHttpHandler and DownloadTask require
 * of their own host, and a Content-Length.
 *
 * <p>Hooks for tests, setting up or reading the server's own state: {@link #addUser},
 * {@link #password}, {@link #issuedCode}, {@link #offerVersion}, {@link #appendChapter},
 * {@link #readCount}, {@link #setAdConfig}, {@link #holdDownloads}, {@link #cutNextLogon}, {@link #hostListUrl},
 * {@link #reset}.
 */
public final class BookServer {
	/** The marker the app's HTTP clients require on responses from their own host. */
	static final String POWERED_BY = "Borqs";
	static final String LOGON = "/mservices/phone/secure/logon.action";
	static final String REGINNSP = "/mservices/phone/reginnsp.action";
	static final String REGMSP = "/mservices/phone/regmsp.action";
	static final String REGREQSMS = "/mservices/phone/regreqsms.action";
	static final String REGACT = "/mservices/phone/regact.action";
	static final String MODUSER = "/mservices/phone/s/moduser.action";
	static final String CLIENT_VERSION = "/mservices/phone/clientVersion.action";
	static final String APK = "/mservices/phone/client.apk";
	static final String HOST_LIST = "/phone/hostlist.html";
	static final String AD_CFG = "/ad_cfg/android_book/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Path catalogDir;
	private volatile Catalog catalog;
	private volatile Accounts accounts;
	private Map<String, Integer> readCounts;
	private String version;
	private String versionDesc;
	private String adFlag;
	private String adConfig;
	private volatile CountDownLatch downloadGate;
	private volatile boolean cutLogon;

	private BookServer(int port, Path catalogDir) throws IOException {
		this.catalogDir = catalogDir;
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bookserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static BookServer start() throws IOException {
		return new BookServer(0, findCatalog());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:&lt;port&gt;", the value for server_host. */
	public String host() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server by itself: optional port (default: a free one); prints its host; runs until killed. */
	public static void main(String[] args) throws Exception {
		BookServer s = new BookServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, findCatalog());
		System.out.println(s.host());
		new CountDownLatch(1).await();
	}

	// ---- hooks for tests ----

	/** Back to the start: the catalog as on disk, no users, no statistics, version 1.0, ads on. */
	public synchronized void reset() throws IOException {
		catalog = Catalog.load(catalogDir);
		accounts = new Accounts();
		readCounts = new HashMap<String, Integer>();
		version = "1.0";
		versionDesc = "";
		adFlag = "1";
		adConfig = "admob:50,youmi:50,showAd:1";
		downloadGate = null;
		cutLogon = false;
	}

	/** Adds a registered user. */
	public void addUser(String name, String password) {
		accounts.addUser(name, password);
	}

	/** The password the server holds for a user, or null if there is no such user. */
	public String password(String name) {
		return accounts.password(name);
	}

	/** The activation code issued to a registration of this user name (the SMS the user reads), or null. */
	public String issuedCode(String name) {
		return accounts.issuedCode(name);
	}

	/** Sets the client version clientVersion.action offers (from the start "1.0") and its description. */
	public synchronized void offerVersion(String version, String desc) {
		this.version = version;
		this.versionDesc = desc;
	}

	/** Adds a chapter to a book of the catalog (as a serial's author would); returns its number. */
	public int appendChapter(String bookId, String title, String text) {
		return catalog.appendChapter(bookId, title, text);
	}

	/** The reads of a book counted from AddHotFromClient.action. */
	public synchronized int readCount(String bookId) {
		Integer n = readCounts.get(bookId);
		return n == null ? 0 : n;
	}

	/** Sets the ad flag ("1" on, "0" off) and the ad configuration ("network:weight,...") served. */
	public synchronized void setAdConfig(String flag, String config) {
		adFlag = flag;
		adConfig = config;
	}

	/** Holds the answers to book downloads (a transfer under way) until the returned latch is counted down. */
	public CountDownLatch holdDownloads() {
		return downloadGate = new CountDownLatch(1);
	}

	/** Breaks off the next accepted logon's answer halfway, as a transfer cut short would end. */
	public void cutNextLogon() {
		cutLogon = true;
	}

	/** The address of the plain backup-host page, for back_host_urls. */
	public String hostListUrl() {
		return "http://" + host() + HOST_LIST;
	}

	// ---- the protocol ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			ex.getRequestBody().readAllBytes();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			Catalog.Book book = catalog.book(q.get("id"));
			switch (path) {
			case "/book/front/books.action":
				send(ex, 200, "text/html; charset=UTF-8", catalog.storePage());
				break;
			case "/book/filedown/":
			case "/book/filedown":
				if (book == null) {
					notFound(ex);
				} else {
					CountDownLatch gate = downloadGate;
					if (gate != null) {
						try {
							gate.await(20, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							return;
						}
					}
					send(ex, 200, "application/zip", catalog.zip(book));
				}
				break;
			case "/book/front/downloadproperty.action":
				if (book == null) {
					notFound(ex);
				} else {
					send(ex, 200, "text/xml; charset=UTF-8", catalog.propertyXml(book));
				}
				break;
			case "/book/front/downloadbookitem.action": {
				String text = book == null ? null : catalog.chapter(book, number(q.get("bookitem"), 0));
				if (text == null) {
					notFound(ex);
				} else {
					send(ex, 200, "text/plain; charset=UTF-8", text);
				}
				break;
			}
			case "/book/front/icon.action":
				if (book == null) {
					notFound(ex);
				} else {
					int w = Math.min(number(q.get("width"), 66), 1000);
					int h = Math.min(number(q.get("height"), 82), 1000);
					send(ex, 200, "image/png", Catalog.png(w > 0 ? w : 66, h > 0 ? h : 82, book.colour));
				}
				break;
			case "/book/front/UpdateItemList.action":
				send(ex, 200, "text/xml; charset=UTF-8", catalog.serialXml(q.get("data")));
				break;
			case "/book/front/AddHotFromClient.action":
				count(q.get("data"));
				send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status>0</status></result>\n");
				break;
			case CLIENT_VERSION:
				send(ex, 200, "text/xml; charset=UTF-8", versionXml());
				break;
			case APK:
				send(ex, 200, "application/vnd.android.package-archive", apk(q.get("version")));
				break;
			case LOGON: {
				String account = accounts.logon(ex.getRequestHeaders().getFirst("Authorization"));
				if (account == null) {
					challenge(ex);
				} else {
					send(ex, 200, "text/xml; charset=UTF-8", cutLogon ? account.substring(0, account.length() / 2) : account);
					cutLogon = false;
				}
				break;
			}
			case REGINNSP:
				send(ex, 200, "text/xml; charset=UTF-8", accounts.autoRegister(q.get("imsi")));
				break;
			case REGMSP:
				send(ex, 200, "text/xml; charset=UTF-8", accounts.register(q.get("user")));
				break;
			case REGREQSMS:
				send(ex, 200, "text/xml; charset=UTF-8", accounts.requestSms(q.get("user")));
				break;
			case REGACT:
				send(ex, 200, "text/xml; charset=UTF-8", accounts.activate(q.get("user"), q.get("vcode")));
				break;
			case MODUSER: {
				String answer = accounts.modify(q.get("borqsPassport"), q.get("user"), q.get("passwd"));
				if (answer == null) {
					challenge(ex);
				} else {
					send(ex, 200, "text/xml; charset=UTF-8", answer);
				}
				break;
			}
			case "/phone/services":
				send(ex, 200, "text/xml; charset=UTF-8", functionEntries());
				break;
			case HOST_LIST:
				send(ex, 200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Hosts</title></head>"
						+ "<body><p>Book server hosts:</p><p>" + host() + "</p></body></html>\n");
				break;
			default:
				if (path.startsWith(AD_CFG) && path.endsWith(".xml")) {
					send(ex, 200, "text/xml; charset=UTF-8", adXml());
				} else {
					notFound(ex);
				}
			}
		} catch (RuntimeException | IOException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		}
	}

	/** The function entries: each name the app looks up with the path this server answers it at. */
	private static String functionEntries() {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("logon", LOGON);
		entries.put("reginnsp", REGINNSP);
		entries.put("regmsp", REGMSP);
		entries.put("regreqsms", REGREQSMS);
		entries.put("regact", REGACT);
		entries.put("moduser", MODUSER);
		entries.put("clientversion", CLIENT_VERSION);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>");
		for (Map.Entry<String, String> e : entries.entrySet()) {
			sb.append("<item><title>").append(e.getKey()).append("</title><entry>").append(e.getValue()).append("</entry></item>");
		}
		return sb.append("</root>\n").toString();
	}

	/** The version on offer, in the flat form XmlParser.parseVersionXml reads; its url serves the APK. */
	private synchronized String versionXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client><version>" + Catalog.html(version) + "</version><url>http://"
				+ host() + APK + "?version=" + URLEncoder.encode(version, StandardCharsets.UTF_8) + "</url><desc>" + Catalog.html(versionDesc) + "</desc></client>\n";
	}

	private synchronized String adXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<admob><flag>" + Catalog.html(adFlag) + "</flag><config>"
				+ Catalog.html(adConfig) + "</config></admob>\n";
	}

	/** The APK of a version: a zip archive naming its version. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}

	/** Adds "id:count,..." to the read statistics of the catalog's books. */
	private synchronized void count(String data) {
		for (String pair : data == null ? new String[0] : data.split(",")) {
			String[] f = pair.split(":");
			if (f.length == 2 && catalog.book(f[0].trim()) != null && f[1].trim().matches("\\d{1,9}")) {
				readCounts.merge(f[0].trim(), Integer.parseInt(f[1].trim()), Integer::sum);
			}
		}
	}

	private static void challenge(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"book\"");
		send(ex, 401, "text/plain; charset=UTF-8", "Unauthorized");
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=UTF-8", "Not found");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("X-Powered-By", POWERED_BY);
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 sends Content-Length: 0 and no body (0 would mean chunked).
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static int number(String s, int otherwise) {
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : otherwise;
	}

	private static Path findCatalog() throws IOException {
		String named = System.getProperty("bookserver.catalog");
		if (named != null) {
			return Paths.get(named);
		}
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			if (Files.isRegularFile(dir.resolve("stubs/catalog/catalog.txt"))) {
				return dir.resolve("stubs/catalog");
			}
		}
		throw new FileNotFoundException("stubs/catalog not found; name it with -Dbookserver.catalog");
	}
}
