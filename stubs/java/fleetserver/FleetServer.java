// Stand-in for the fleet web server (not part of the program). It answers the pages the program asks
// for, from stubs/fleet-data.json and state kept in memory, and the address search the program sends
// to its fixed search service (received here as an HTTP proxy request, path /search).
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import fleetserver.FleetData.Company;
import fleetserver.FleetData.Fix;
import fleetserver.FleetData.User;
import fleetserver.FleetData.Vehicle;

/**
 * Fleet web server stand-in on 127.0.0.1. Start it with
 * {@code java -cp target/visor.jar fleetserver.FleetServer <port> [dataFile]}, or from a test with
 * {@link #start(int, Path)}.
 */
public class FleetServer {

	private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	private static final DateTimeFormatter UTC14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter UTC_FH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final String EMPTY = "|\\.FIN.0.FIN.";
	private static final String END = ".FIN.1.FIN.";

	private final HttpServer http;
	private final FleetData data;
	/** Epoch seconds of the server's start; positions run from two hours before it, every minute. */
	private final long started, origin;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> sessions = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong(5000);
	private final List<Sent> messages = new ArrayList<>(), itineraries = new ArrayList<>();
	private final List<Received> inbox = new ArrayList<>();

	/** A message or itinerary sent to a vehicle. */
	private static class Sent {
		long id, at, statusAt;
		int status, polls;
		Vehicle vehicle;
		Company company;
		String text, user;
	}

	/** A message from a terminal. */
	private static class Received {
		long at;
		boolean unread;
		Vehicle vehicle;
		Company company;
		String text;
	}

	private FleetServer(int port, FleetData data) throws IOException {
		this.data = data;
		started = System.currentTimeMillis() / 1000;
		origin = started / 60 * 60 - 7200;
		for (FleetData.Incoming in : data.inbox) {
			Received r = new Received();
			r.vehicle = vehicle(in.vehicle);
			r.company = companyOf(r.vehicle);
			r.at = started + in.offset;
			r.unread = in.unread == 1;
			r.text = in.text;
			inbox.add(r);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server on 127.0.0.1 ({@code port} 0 picks a free port) serving the given data file. */
	public static FleetServer start(int port, Path dataFile) throws IOException {
		FleetData data = new Gson().fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), FleetData.class);
		return new FleetServer(port, data);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		FleetServer s = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/fleet-data.json"));
		System.out.println("Fleet server stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<>();
			params(ex.getRequestURI().getRawQuery(), p);
			params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String page = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (page.equals("search")) {
				reply(ex, 200, "text/xml; charset=UTF-8", search(p));
				return;
			}
			if (page.equals("login.json")) {
				login(ex, p);
				return;
			}
			User u = sessions.get(cookie(ex));
			if (u == null) {
				reply(ex, 403, "text/plain; charset=UTF-8", "Forbidden");
				return;
			}
			String text;
			switch (page) {
				case "vehiculos.json": text = vehicles(u, p); break;
				case "monitor.json": text = monitor(u, p); break;
				case "recorrido_extendido.json": text = route(u, p, 60); break;
				case "recorrido_resumido.json": text = route(u, p, 300); break;
				case "avisos_web.json": text = notices(); break;
				case "canbus_out.asp": text = canbus(u, p); break;
				case "mensajes_gps_out.asp": text = send(u, p, "msg", messages); break;
				case "itinerarios_gps_out.asp": text = send(u, p, "wp", itineraries); break;
				case "mensaje_comprobar_estado.asp": text = poll(p, messages, 4); break;
				case "itinerario_comprobar_estado.asp": text = poll(p, itineraries, 2); break;
				case "mensajes_gps_recibidos.asp": text = received(u, p); break;
				case "mensajes_gps_enviados.asp": text = dispatched(u, p); break;
				case "obtener_itinerarios.asp": text = history(u, p); break;
				case "itinerarios_favoritos_in.asp": text = saveFavourite(u, p); break;
				case "itinerarios_favoritos_out.asp": text = favourites(u, p); break;
				case "visor_ibuttons.asp": text = ibuttons(u, p); break;
				case "tacogest/estado_vehiculos_visor.asp":
					reply(ex, 200, "text/xml; charset=UTF-8", tachograph(u, p));
					return;
				case "grafica/grafica_tacografo_conductores.asp":
					reply(ex, 200, "image/png", graph(u, p));
					return;
				case "visor_leyenda.asp":
					reply(ex, 200, "image/png", legend());
					return;
				default:
					reply(ex, 404, "text/plain; charset=UTF-8", "Not found");
					return;
			}
			reply(ex, 200, page.endsWith(".json") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8", text);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void params(String s, Map<String, String> into) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : header.split(";"))
				if (c.trim().startsWith("SID="))
					return c.trim().substring(4);
		return "";
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- look-ups and formats

	private long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Time of the last stored position (every {@code step} seconds from the origin) at or before now. */
	private long lastMark(int step) {
		return origin + (now() - origin) / step * step;
	}

	private List<Company> companies(User u) {
		List<Company> list = new ArrayList<>();
		for (Company c : data.companies)
			if (u.companies == null ? u.root == 1 : u.companies.contains(c.id))
				list.add(c);
		return list;
	}

	/** The user's company named by {@code empresa_id}; all of them if it is missing or names no company. */
	private List<Company> companies(User u, Map<String, String> p) {
		List<Company> mine = companies(u);
		for (Company c : data.companies)
			if (String.valueOf(c.id).equals(p.get("empresa_id")))
				return mine.contains(c) ? List.of(c) : List.of();
		return mine;
	}

	private Vehicle vehicle(int id) {
		for (Company c : data.companies)
			for (Vehicle v : c.vehicles)
				if (v.id == id)
					return v;
		return null;
	}

	private Company companyOf(Vehicle v) {
		for (Company c : data.companies)
			if (c.vehicles.contains(v))
				return c;
		return null;
	}

	/** The vehicle named by {@code vehiculo_id} if it belongs to one of the user's companies. */
	private Vehicle vehicle(User u, Map<String, String> p) {
		for (Company c : companies(u))
			for (Vehicle v : c.vehicles)
				if (String.valueOf(v.id).equals(p.get("vehiculo_id")))
					return v;
		return null;
	}

	private static String local(long epoch) {
		return LOCAL.format(Instant.ofEpochSecond(epoch).atZone(ZoneId.systemDefault()));
	}

	/** A client date: 14 digits in UTC, or dd/MM/yyyy HH:mm:ss in local time; null if neither. */
	private static Long time(String s) {
		try {
			if (s != null && s.matches("\\d{14}"))
				return LocalDateTime.parse(s, UTC14).toEpochSecond(ZoneOffset.UTC);
			if (s != null)
				return LocalDateTime.parse(s.trim(), LOCAL).atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (RuntimeException e) {
			// falls through
		}
		return null;
	}

	/** Stored position times (every {@code step} s) inside [from, to], capped at now. */
	private List<Long> marks(Long from, Long to, int step) {
		List<Long> list = new ArrayList<>();
		if (from == null || to == null)
			return list;
		long first = Math.max(from, origin);
		long t = origin + (first - origin + step - 1) / step * step;
		for (long last = Math.min(to, now()); t <= last; t += step)
			list.add(t);
		return list;
	}

	// ---------------------------------------------------------------- JSON pages

	private void login(HttpExchange ex, Map<String, String> p) throws IOException {
		String name = p.getOrDefault("usuario", "").replace("\\'", "'").replace("\\\\", "\\");
		User u = null;
		for (User c : data.users)
			if (c.login.equalsIgnoreCase(name) && c.password.equals(p.get("z")))
				u = c;
		if (u == null) {
			reply(ex, 200, "application/json; charset=UTF-8", "0");
			return;
		}
		List<Company> mine = companies(u);
		JsonObject datos = new JsonObject();
		datos.addProperty("nueva_version", newer(data.version, p.get("version")) ? 1 : 0);
		datos.addProperty("es_root", u.root);
		JsonObject login = new JsonObject();
		login.addProperty("usuario_id", u.id);
		login.addProperty("empresa_id", mine.isEmpty() ? 0 : mine.get(0).id);
		login.addProperty("clave", "");
		login.addProperty("login", u.login);
		login.addProperty("password", "");
		login.addProperty("permiso_ws", 1);
		JsonArray empresas = new JsonArray();
		for (Company c : mine) {
			JsonObject e = new JsonObject();
			e.addProperty("empresa_id", c.id);
			e.addProperty("nombre", c.name);
			empresas.add(e);
		}
		JsonObject o = new JsonObject();
		o.add("datos", datos);
		o.add("login", login);
		o.add("empresas", empresas);
		byte[] sid = new byte[16];
		random.nextBytes(sid);
		String id = new java.math.BigInteger(1, sid).toString(16);
		sessions.put(id, u);
		ex.getResponseHeaders().set("Set-Cookie", "SID=" + id + "; Path=/");
		reply(ex, 200, "application/json; charset=UTF-8", o.toString());
	}

	/** True if {@code offered} is a later dotted version than {@code client}; false if the client's has no number. */
	static boolean newer(String offered, String client) {
		if (offered == null || client == null || !client.matches("\\D*\\d.*"))
			return false;
		String[] a = offered.replaceAll("^\\D+", "").split("\\D+"), b = client.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	private String vehicles(User u, Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (Company c : companies(u, p))
			for (Vehicle v : c.vehicles) {
				JsonObject o = new JsonObject();
				o.addProperty("localizable_id", v.id);
				o.addProperty("matricula", v.plate);
				o.addProperty("color_halo", v.halo == null ? "" : v.halo);
				o.addProperty("ult_ts_pos", lastMark(60));
				o.addProperty("ult_ts_mon", now());
				o.addProperty("ult_ts_hist", lastMark(300));
				o.addProperty("tipo_vehiculo", v.type);
				o.addProperty("tipo_halo", v.haloType);
				o.addProperty("tacografo", v.tachograph);
				o.addProperty("terminal_datos", v.terminal);
				o.addProperty("canbus", v.canbus);
				list.add(o);
			}
		JsonObject o = new JsonObject();
		o.add("vehiculos", list);
		return o.toString();
	}

	private String monitor(User u, Map<String, String> p) {
		JsonArray list = new JsonArray();
		long now = now();
		for (Company c : companies(u, p))
			for (Vehicle v : c.vehicles) {
				Fix f = v.at(now, origin);
				JsonObject o = new JsonObject();
				o.addProperty("localizable_id", v.id);
				o.addProperty("matricula", v.plate);
				o.addProperty("ult_ts_mon", now);
				o.addProperty("ult_lat_mon", f.lat);
				o.addProperty("ult_lon_mon", f.lon);
				o.addProperty("alertas_nuevas", v.alerts);
				o.addProperty("ult_fix_mon", 1);
				o.addProperty("ult_vel_mon", f.speed);
				o.addProperty("ult_course_mon", f.course);
				o.addProperty("ult_hdop_mon", 1);
				o.addProperty("ult_conectado", 1);
				o.addProperty("ult_contacto", f.moving ? 1 : 0);
				o.addProperty("info", f.moving ? "En ruta" : "Detenido");
				o.addProperty("ult_ts_cambio_contacto", f.since);
				o.addProperty("sensores", f.sensors);
				list.add(o);
			}
		JsonObject o = new JsonObject();
		o.add("vehiculos", list);
		return o.toString();
	}

	/** Positions every {@code step} seconds in the closed UTC window; both pages use the same member. */
	private String route(User u, Map<String, String> p, int step) {
		JsonArray list = new JsonArray();
		Vehicle v = vehicle(u, p);
		double start = -1;
		for (long t : v == null ? List.<Long>of() : marks(time(p.get("fh_ini")), time(p.get("fh_fin")), step)) {
			Fix f = v.at(t, origin);
			if (start < 0)
				start = f.metres;
			JsonObject o = new JsonObject();
			o.addProperty("fh", UTC_FH.format(Instant.ofEpochSecond(t)));
			o.addProperty("lat", f.lat);
			o.addProperty("lon", f.lon);
			o.addProperty("velocidad", f.speed);
			o.addProperty("course", f.course);
			o.addProperty("contacto", f.moving ? 1 : 0);
			o.addProperty("distancia", (int) (f.metres - start));
			o.addProperty("fix", 1);
			o.addProperty("sensores", f.sensors);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("recorrido_extendido", list);
		return o.toString();
	}

	private String notices() {
		return new Gson().toJson(Map.of("avisos", data.notices));
	}

	// ---------------------------------------------------------------- text pages

	/** CAN samples every minute inside a window given as local calendar fields. */
	private String canbus(User u, Map<String, String> p) {
		Vehicle v = vehicle(u, p);
		if (v == null || v.canbus != 1)
			return "";
		StringBuilder r = new StringBuilder();
		for (long t : marks(canTime(p, "ini"), canTime(p, "fin"), 60)) {
			Fix f = v.at(t, origin);
			double km = 150000 + f.metres / 1000, litres = 40000 + f.metres / 1000 * 0.3;
			r.append("#_").append(v.id).append("|\\").append(v.plate).append("|\\").append(local(t)).append("|\\")
					.append(f.speed).append("|\\").append(95 - (int) ((litres % 280) / 4)).append("|\\")
					.append(f.moving ? 900 + f.speed * 20 : 0).append("|\\").append(12000 + f.driveSec / 3600).append("|\\")
					.append(f.moving ? 88 : 60).append("|\\").append((long) litres).append("|\\")
					.append(String.format(Locale.GERMANY, "%.1f|\\%.2f|\\%.1f|\\%.1f|\\", km, litres,
							f.speed * 0.3, f.moving ? 1 / 0.3 : 0.0));
		}
		return r.length() == 0 ? "" : r.append(END).toString();
	}

	private static Long canTime(Map<String, String> p, String end) {
		try {
			return LocalDateTime.of(Integer.parseInt(p.get("anho_" + end)), Integer.parseInt(p.get("mes_" + end)),
					Integer.parseInt(p.get("dia_" + end)), Integer.parseInt(p.get("hora_" + end)),
					Integer.parseInt(p.get("minutos_" + end))).atZone(ZoneId.systemDefault()).toEpochSecond();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Stores a message ({@code msg}) or itinerary ({@code wp}) for a vehicle; replies its id. */
	private String send(User u, Map<String, String> p, String key, List<Sent> into) {
		Vehicle v = vehicle(u, p);
		String text = p.get(key);
		if (v == null || text == null || text.isEmpty())
			return "FIN.0.FIN";
		Sent s = new Sent();
		s.id = ids.incrementAndGet();
		s.at = now();
		s.vehicle = v;
		s.company = companyOf(v);
		s.text = text;
		s.user = u.login;
		synchronized (into) {
			into.add(s);
		}
		return String.valueOf(s.id);
	}

	/**
	 * Each poll moves the status on: the first one answers an intermediate code (2 for a message,
	 * 1 for an itinerary), later ones {@code done}, the delivered code (4 for a message, 2 for an
	 * itinerary). An unknown id answers 5, "unconfirmed".
	 */
	private String poll(Map<String, String> p, List<Sent> from, int done) {
		synchronized (from) {
			for (Sent s : from)
				if (String.valueOf(s.id).equals(p.get("id"))) {
					if (s.status != done && ++s.polls > 1) {
						s.status = done;
						s.statusAt = now();
					} else if (s.status != done)
						s.status = done == 4 ? 2 : 1;
					return String.valueOf(s.status);
				}
		}
		return "5";
	}

	private boolean matches(List<Company> cs, Map<String, String> p, Company c, Vehicle v) {
		return cs.contains(c) && (!p.containsKey("vehiculo_id") || String.valueOf(v.id).equals(p.get("vehiculo_id")));
	}

	/** Inbox: messages already arrived inside [fh_ini, fh_fin); {@code marcar_leidos=1} marks them read. */
	private String received(User u, Map<String, String> p) {
		List<Company> cs = companies(u, p);
		Long from = time(p.get("fh_ini")), to = time(p.get("fh_fin"));
		long now = now();
		StringBuilder r = new StringBuilder();
		synchronized (inbox) {
			for (Received m : inbox)
				if (matches(cs, p, m.company, m.vehicle) && m.at <= now && (from == null || m.at >= from) && (to == null || m.at < to)) {
					if ("1".equals(p.get("marcar_leidos")))
						m.unread = false;
					r.append("#_").append(m.unread ? 1 : 0).append("|\\").append(local(m.at)).append("|\\")
							.append(m.vehicle.plate).append("|\\").append(m.text).append("|\\");
				}
		}
		return r.length() == 0 ? EMPTY : r.append(END).toString();
	}

	/**
	 * Sent box from fh_ini on. fh_fin is not applied: after a send the client reloads with the window
	 * end of when its mail window was opened, and the message just sent must show.
	 */
	private String dispatched(User u, Map<String, String> p) {
		List<Company> cs = companies(u, p);
		Long from = time(p.get("fh_ini"));
		StringBuilder r = new StringBuilder();
		synchronized (messages) {
			for (Sent s : messages)
				if (matches(cs, p, s.company, s.vehicle) && (from == null || s.at >= from))
					r.append("#_").append(local(s.at)).append("|\\").append(s.vehicle.plate).append("|\\").append(s.user)
							.append("|\\").append(s.text).append("|\\").append(s.status).append("|\\")
							.append(s.statusAt == 0 ? "" : local(s.statusAt)).append("|\\");
		}
		return r.length() == 0 ? EMPTY : r.append(END).toString();
	}

	/** Itineraries sent inside [fh_ini, fh_fin] (when filtrar_fh=1). */
	private String history(User u, Map<String, String> p) {
		List<Company> cs = companies(u, p);
		boolean filter = "1".equals(p.get("filtrar_fh"));
		Long from = time(p.get("fh_ini")), to = time(p.get("fh_fin"));
		StringBuilder r = new StringBuilder();
		synchronized (itineraries) {
			for (Sent s : itineraries)
				if (matches(cs, p, s.company, s.vehicle)
						&& (!filter || (from == null || s.at >= from) && (to == null || s.at <= to)))
					r.append("#_").append(s.vehicle.id).append("|\\").append(s.vehicle.model).append(' ')
							.append(s.vehicle.plate).append("|\\").append(s.vehicle.driver).append("|\\").append(local(s.at))
							.append("|\\").append(s.text).append("|\\").append(s.status).append("|\\");
		}
		return r.length() == 0 ? EMPTY : r.append(END).toString();
	}

	/** op=1 saves (new, or over {@code it_id}) and replies the id; op=2 deletes the ids of {@code v_it_id}. */
	private String saveFavourite(User u, Map<String, String> p) {
		List<Company> cs = companies(u, p);
		if (!p.containsKey("empresa_id") || cs.size() != 1)
			return "-1";
		List<FleetData.Favourite> favs = cs.get(0).favourites;
		synchronized (favs) {
			if ("2".equals(p.get("op"))) {
				List<String> gone = List.of(p.getOrDefault("v_it_id", "").split(";"));
				int before = favs.size();
				favs.removeIf(f -> gone.contains(String.valueOf(f.id)));
				return String.valueOf(before - favs.size());
			}
			String wp = p.getOrDefault("wp", "").replaceAll("^'|'$", "");
			if (!"1".equals(p.get("op")) || !wp.startsWith("WP:") || !wp.contains("#"))
				return "-1";
			for (FleetData.Favourite f : favs)
				if (String.valueOf(f.id).equals(p.get("it_id"))) {
					f.wp = wp;
					return String.valueOf(f.id);
				}
			FleetData.Favourite f = new FleetData.Favourite();
			f.id = ids.incrementAndGet();
			f.wp = wp;
			favs.add(f);
			return String.valueOf(f.id);
		}
	}

	private String favourites(User u, Map<String, String> p) {
		StringBuilder r = new StringBuilder();
		for (Company c : companies(u, p))
			synchronized (c.favourites) {
				for (FleetData.Favourite f : c.favourites)
					r.append("#_").append(f.id).append("|\\").append(f.wp).append("|\\");
			}
		return r.length() == 0 ? EMPTY : r.append(END).toString();
	}

	private String ibuttons(User u, Map<String, String> p) {
		StringBuilder r = new StringBuilder();
		for (Company c : companies(u, p))
			for (FleetData.Ibutton b : c.ibuttons)
				r.append("#_").append(b.id).append("|\\").append(b.name).append("|\\")
						.append(local(now() - b.minutesAgo * 60L)).append("|\\").append(b.lat).append("|\\")
						.append(b.lon).append("|\\").append(b.visible).append("|\\a|\\");
		return r.length() == 0 ? EMPTY : r.append(END).toString();
	}

	// ---------------------------------------------------------------- XML pages

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void element(StringBuilder r, String name, Object value) {
		r.append('<').append(name).append('>').append(xml(String.valueOf(value))).append("</").append(name).append('>');
	}

	/** Driving-time state of a vehicle's drivers; the main driver's state follows the vehicle. */
	private String tachograph(User u, Map<String, String> p) {
		Vehicle v = vehicle(u, p);
		StringBuilder r = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		r.append("<tacogest_estado total=\"").append(v == null ? 0 : v.drivers.size()).append("\" idioma=\"es\"><vehiculo>");
		if (v != null) {
			boolean moving = v.at(now(), origin).moving;
			element(r, "vehiculo_id", v.id);
			element(r, "vehiculo_matricula", v.plate);
			element(r, "vehiculo_conduccion", v.driving);
			element(r, "vehiculo_parada", v.stopAt);
			for (FleetData.Driver d : v.drivers) {
				r.append("<conductor><error activo=\"0\"></error>");
				element(r, "conductor_id", d.id);
				element(r, "conductor_nombre", d.name);
				element(r, "conductor_principal", d.main);
				element(r, "estado", d.main == 1 ? (moving ? "Conduciendo" : "Descanso") : d.state);
				element(r, "pausa", d.pause);
				element(r, "diario", d.daily);
				element(r, "diario_9horas", d.daily9);
				element(r, "diario_10horas", d.daily10);
				r.append("<diario_conduccion exceso=\"").append(d.dailyExcess).append("\">").append(xml(d.dailyDriving)).append("</diario_conduccion>");
				element(r, "semanal", d.weekly);
				r.append("<semanal_conduccion exceso=\"").append(d.weeklyExcess).append("\">").append(xml(d.weeklyDriving)).append("</semanal_conduccion>");
				r.append("<semanal_deudas total=\"").append(d.debts.size()).append("\">");
				for (String debt : d.debts)
					element(r, "deuda", debt);
				r.append("</semanal_deudas>");
				element(r, "conduccion_equipo", d.team);
				r.append("<conductor_equipo id=\"").append(d.teamId).append("\"></conductor_equipo></conductor>");
			}
		}
		return r.append("</vehiculo></tacogest_estado>").toString();
	}

	/** Address search: the places whose text holds every word of {@code q}. */
	private String search(Map<String, String> p) {
		String[] words = fold(p.getOrDefault("q", "").replace("\\", "")).split("[^\\p{L}\\p{N}]+");
		int limit = 10;
		try {
			limit = Integer.parseInt(p.get("limit"));
		} catch (RuntimeException e) {
			// default
		}
		StringBuilder r = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchresults>");
		for (FleetData.Place pl : data.places) {
			String text = fold(String.join(" ", pl.displayName, pl.road, pl.suburb, pl.city, pl.postcode, pl.state));
			boolean all = words.length > 0 && !String.join("", words).isEmpty();
			for (String w : words)
				all &= w.isEmpty() || text.contains(w);
			if (!all || limit-- <= 0)
				continue;
			r.append("<place lat=\"").append(pl.lat).append("\" lon=\"").append(pl.lon).append("\" display_name=\"")
					.append(xml(pl.displayName)).append("\" class=\"").append(xml(pl.clase)).append("\" type=\"")
					.append(xml(pl.type)).append("\">");
			String[][] parts = {{"road", pl.road}, {"suburb", pl.suburb}, {"city", pl.city}, {"county", pl.county},
					{"state", pl.state}, {"postcode", pl.postcode}, {"country", pl.country}};
			for (String[] e : parts)
				if (e[1] != null)
					element(r, e[0], e[1]);
			r.append("</place>");
		}
		return r.append("</searchresults>").toString();
	}

	private static String fold(String s) {
		return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	// ---------------------------------------------------------------- images

	private static final Color DRIVING = new Color(60, 170, 60), REST = new Color(70, 110, 200), SPEED = Color.RED;

	/** Activity bands and speed over the asked period (vehiculo_id, fh_ini, fh_fin as for routes). */
	private byte[] graph(User u, Map<String, String> p) throws IOException {
		int w = 760, h = 260, left = 40, top = 30, right = w - 10, bottom = h - 30;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		Vehicle v = vehicle(u, p);
		Long from = time(p.get("fh_ini")), to = time(p.get("fh_fin"));
		List<Long> marks = v == null ? List.of() : marks(from, to, 60);
		if (marks.isEmpty()) {
			g.drawString("Sin datos para el periodo indicado", left, h / 2);
			return png(img);
		}
		g.drawString(v.plate + "  " + local(from) + " - " + local(to), left, 18);
		g.drawRect(left, top, right - left, bottom - top);
		for (int kmh = 0; kmh <= 120; kmh += 30)
			g.drawString(String.valueOf(kmh), 5, bottom - (bottom - top - 20) * kmh / 120 + 4);
		g.drawString(local(from).substring(11, 16), left, h - 10);
		g.drawString(local(to).substring(11, 16), right - 35, h - 10);
		double span = Math.max(1, to - from);
		int px = -1, py = -1;
		g.setStroke(new BasicStroke(1.5f));
		for (long t : marks) {
			Fix f = v.at(t, origin);
			int x = left + (int) ((t - from) / span * (right - left));
			int y = bottom - (bottom - top - 20) * Math.min(f.speed, 120) / 120;
			g.setColor(f.moving ? DRIVING : REST);
			g.fillRect(x, top + 1, Math.max(1, (int) (60 / span * (right - left)) + 1), 14);
			g.setColor(SPEED);
			if (px >= 0)
				g.drawLine(px, py, x, y);
			px = x;
			py = y;
		}
		return png(img);
	}

	private byte[] legend() throws IOException {
		BufferedImage img = new BufferedImage(400, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 30);
		Object[][] keys = {{DRIVING, "Conducción"}, {REST, "Descanso"}, {SPEED, "Velocidad (km/h)"}};
		for (int i = 0; i < keys.length; i++) {
			g.setColor((Color) keys[i][0]);
			g.fillRect(8 + i * 125, 9, 14, 12);
			g.setColor(Color.BLACK);
			g.drawString((String) keys[i][1], 27 + i * 125, 20);
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
