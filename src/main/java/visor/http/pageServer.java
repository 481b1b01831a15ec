/*
 * Names the server pages the client requests, each held as a constant string. Most are bare page
 * names that a caller must join to a base address; SEARCH_NOMINATIM alone is a full URL. JSON and
 * ASP pages are mixed, so the reply format depends on the page chosen.
 */
package visor.http;

/**
 * Page server use in connections, strings, URLs
 */
public final class pageServer {
	public static final String LOGIN = "login.json"; 
	public static final String VEHICULOS = "vehiculos.json"; 
	public static final String MONITOR	= "monitor.json";
	public static final String RECORRIDO_EXTENDIDO = "recorrido_extendido.json";
	public static final String RECORRIDO_RESUMIDO = "recorrido_resumido.json";
	public static final String IBUTTONS	= "visor_ibuttons.asp";
	public static final String MESSAGES_IN = "mensajes_gps_recibidos.asp";
	public static final String MESSAGES_SENDED = "mensajes_gps_enviados.asp";
	public static final String MESSAGES_OUT = "mensajes_gps_out.asp";
	public static final String CHECK_MESSAGE_SENDED	= "mensaje_comprobar_estado.asp";
	public static final String ITINERARIO_OUT = "itinerarios_gps_out.asp";
	public static final String CHECK_ITINERARIO_SENDED = "itinerario_comprobar_estado.asp";
	public static final String LOAD_HISTORICAL_ITINERARY = "obtener_itinerarios.asp";
	public static final String MARK_FAVORITES_ITINERARY = "itinerarios_favoritos_in.asp";
	public static final String LOAD_FAVORITES_ITINERARY = "itinerarios_favoritos_out.asp";
	public static final String LOAD_CANBUS = "canbus_out.asp";
	/**
	 * Unlike the other constants, this one is already a full URL with its scheme and host.
	 */
	public static final String SEARCH_NOMINATIM = "http://nominatim.openStreetmap.org/search";
	/**
	 * These two pages sit in a tacogest subfolder, so their paths carry a slash.
	 */
	public static final String LOAD_STATE_VEHICLES_TACOGEST = "tacogest/estado_vehiculos_visor.asp";
	public static final String LOAD_STATE_DRIVER_TACOGEST = "tacogest/estado.asp";
	public static final String CHECK_INCIDENTS = "avisos_web.json";
}
