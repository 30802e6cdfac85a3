/*
 * Stand-in for the app's backend server (https://api.server.example:7007/<method>): takes the
 * form-encoded POSTs the app's network/RestMethods sends and answers JSON from an in-memory Store.
 * It listens on the address api.server.example resolves to, which -Djdk.net.hosts.file=stubs/hosts
 * sets to this machine, with the certificate for api.server.example in stubs/backend.p12, which the
 * tests' JVM trusts (-Djavax.net.ssl.trustStore in pom.xml).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	public static final String HOST = "api.server.example";
	public static final int PORT = 7007;
	private static final String KEY_STORE = "stubs/backend.p12";
	private static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();

	private static final Store STORE = new Store();
	private static final Map<String, Function<Map<String, String>, Map<String, Object>>> METHODS = new HashMap<>();
	private static HttpsServer sServer;
	/* Methods answered as failing, by the HTTP status to answer them with. */
	private static final Map<String, Integer> FAILING = new java.util.concurrent.ConcurrentHashMap<>();

	static {
		METHODS.put("authenticateUser", STORE::authenticateUser);
		METHODS.put("login3", STORE::login3);
		METHODS.put("updateUser", STORE::updateUser);
		METHODS.put("setUserProfile", STORE::updateUser);
		METHODS.put("updateUserAccount", STORE::updateUserAccount);
		METHODS.put("updateUserActivity", STORE::updateUserActivity);
		METHODS.put("updateUserActivity2", STORE::updateUserActivity);
		METHODS.put("findUsers", STORE::findUsers);
		METHODS.put("findUserContacts", STORE::findUserContacts);
		METHODS.put("setUserContact", STORE::setUserContact);
		METHODS.put("removeContact", STORE::removeContact);
		METHODS.put("fetchUserContactsCount", STORE::fetchUserContactsCount);
		METHODS.put("findUserByID", STORE::findUserByID);
		METHODS.put("logout", STORE::logout);
		METHODS.put("reportAbuse", STORE::reportAbuse);
		METHODS.put("sendPushNotification", STORE::sendPushNotification);
		METHODS.put("sendVoipPushNotification", STORE::sendVoipPushNotification);
		METHODS.put("logMessage", STORE::logMessage);
	}

	/** Starts the server on api.server.example:7007 once per JVM; its threads are daemons. */
	public static synchronized void startOnce() throws IOException {
		if (sServer != null)
			return;
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread inherits daemon status from the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		sServer = server;
	}

	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_STORE_PASSWORD);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEY_STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Forgets every user, contact, report and push, and answers every method again. */
	public static void reset() {
		STORE.clear();
		FAILING.clear();
	}

	/**
	 * Answers the method as a failing server does, with that HTTP status and a "Message", or for
	 * 200 with status false and a "description"; 0 answers it as usual again.
	 */
	public static void failing(String method, int code) {
		if (code == 0)
			FAILING.remove(method);
		else
			FAILING.put(method, code);
	}

	/** Pushes sent to a user, each under the data keys the app's NotificationController reads. */
	public static List<Map<String, String>> pushNotifications(long receiverId) {
		synchronized (STORE) {
			return new ArrayList<>(STORE.pushes.getOrDefault(receiverId, Collections.emptyList()));
		}
	}

	/** Abuse reports received, each {reporter's id, abuser's id, description}. */
	public static List<String[]> abuseReports() {
		synchronized (STORE) {
			return new ArrayList<>(STORE.abuseReports);
		}
	}

	/** Number of VoIP pushes sent to a user. */
	public static int voipPushNotifications(long receiverId) {
		synchronized (STORE) {
			return STORE.voipPushes.getOrDefault(receiverId, 0);
		}
	}

	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("Backend stand-in listening on " + InetAddress.getByName(HOST) + ":" + PORT);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Function<Map<String, String>, Map<String, Object>> method = METHODS.get(exchange.getRequestURI().getPath().substring(1));
		Map<String, Object> error = new HashMap<>();
		String json;
		int code = 200;
		Integer failure = FAILING.get(exchange.getRequestURI().getPath().substring(1));
		if (failure != null) {
			code = failure;
			json = code == 200 ? "{\"status\":false,\"description\":\"Server failure\"}" : "{\"Message\":\"Server failure\"}";
		} else if (method == null) {
			code = 404;
			error.put("Message", "Unknown method " + exchange.getRequestURI().getPath());
			json = new Gson().toJson(error);
		} else {
			Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				synchronized (STORE) {
					json = new Gson().toJson(method.apply(params));
				}
			} catch (RuntimeException e) {
				code = 400;
				error.put("Message", "Bad request: " + e);
				json = new Gson().toJson(error);
			}
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/* The app writes a Java null as the text "null"; such values count as not sent. */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!"null".equals(value))
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
		}
		return params;
	}

}
