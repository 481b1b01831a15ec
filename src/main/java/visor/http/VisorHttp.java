/*
 * Every fleet-server call goes through post. post tries the main server's address and falls back
 * to the secondary only when the main host cannot be reached or resolved. send opens a form POST,
 * attaches the stored session cookie except on login, writes the body as UTF-8 and rejects any
 * status but 200 through check. The callers then read the reply as bytes, or as text decoded with
 * its declared charset. requestLogin is the only method that stores a cookie in Session; the other
 * server calls send it back.
 */
package visor.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import fenravio.program.model.Settings;

/**
 * HTTP client for the fleet server. Every page is an HTTP POST of the caller's form-encoded
 * parameters to the main server, or to the secondary one when the main one cannot be reached.
 * The login keeps the session cookie in {@link Session}; every other page sends it back. The
 * connections follow the JVM's proxy settings. Methods are static and keep no state of their own
 * besides the credentials, so they may be called from several threads at once.
 */
public final class VisorHttp {

	/** URL-encoded user name, set before {@link #requestLogin(String)}. */
	public static String user;
	/** Clear password, set before {@link #requestLogin(String)}. */
	public static String password;

	private VisorHttp() {
	}

	/**
	 * Posts params to the page and returns the reply text.
	 */
	public static String request(String page, String params) throws IOException {
		return text(post(page, params, false));
	}

	/**
	 * Logs in with {@link #user} and {@link #password} plus params, and keeps the session cookie.
	 * GeneralSecurityException is declared for secure connections whose set-up fails.
	 */
	public static String requestLogin(String params) throws IOException, GeneralSecurityException {
		// user is inserted as is, while the password is URL-encoded here and a null password
		// counts as empty. With user demo, password "a b" and params v=1, the body is
		// usuario=demo&z=a+b&v=1.
		String body = "usuario=" + user + "&z=" + URLEncoder.encode(password == null ? "" : password, "UTF-8") + "&" + params;
		HttpURLConnection conn = post(pageServer.LOGIN, body, true);
		// The cookie is taken from the connection before the reply body is read.
		Session.getInstance().set(conn);
		return text(conn);
	}

	/**
	 * Posts params (may be null) to the page and returns the reply bytes, an image.
	 */
	public static byte[] requestGraphic(String page, String params) throws IOException {
		return bytes(post(page, params, false));
	}

	/**
	 * GET of an absolute address outside the fleet server.
	 */
	public static String externalRequest(String url) throws IOException {
		// A plain GET with no session cookie and no fallback server.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		check(conn, url);
		return text(conn);
	}

	/**
	 * Tries the main server, then the secondary one if the main one cannot be reached.
	 */
	private static HttpURLConnection post(String page, String params, boolean login) throws IOException {
		Settings settings = Settings.getInstance();
		try {
			// Only these two exceptions switch servers; an error status or any other failure from
			// the main server is passed on without trying the secondary.
			return send(settings.getMasterServer() + page, params, login);
		} catch (ConnectException | UnknownHostException e) {
			String slave = settings.getSlaveServer();
			// With no secondary configured, the original exception is rethrown.
			if (slave == null || slave.trim().isEmpty()) {
				throw e;
			}
			return send(slave + page, params, login);
		}
	}

	private static HttpURLConnection send(String url, String params, boolean login) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String cookie = Session.getInstance().get();
		// The login request carries no earlier session cookie.
		if (!login && cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = conn.getOutputStream()) {
			// A null params sends an empty body.
			out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
		}
		// The login body holds the password, so only its address is logged on failure.
		check(conn, login ? url : url + "?" + params);
		return conn;
	}

	private static void check(HttpURLConnection conn, String request) throws IOException {
		int code = conn.getResponseCode();
		// Any status other than 200, including other 2xx codes, becomes a DataDownloaderException
		// naming the request.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new DataDownloaderException(request, code);
		}
	}

	private static byte[] bytes(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Decodes the reply with the charset of its Content-Type, UTF-8 when it names none.
	 */
	private static String text(HttpURLConnection conn) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		String type = conn.getContentType();
		int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		// For text/html; charset="ISO-8859-1"; x=y the name after charset= is cut at the semicolon
		// and stripped of quotes, giving ISO-8859-1. An unknown name makes Charset.forName throw.
		if (i >= 0) {
			charset = Charset.forName(type.substring(i + 8).split(";")[0].replace("\"", "").trim());
		}
		return new String(bytes(conn), charset);
	}
}
