package visor.workers;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import javolution.util.FastTable;

import org.apache.log4j.Logger;

import visor.elements.Notificacion;
import visor.elements.Vehiculo;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;

/**
 * Clase que se encarga de descargar los datos canbus de un vehículo según
 * el rango horario insertado por el usuario.
 */
public class ThreadGetCanbus extends Thread implements ISujeto {

	/**
	 * Log
	 */
	private static final Logger log = Logger.getLogger(ThreadGetCanbus.class);
	
	/**
	Nombre del Thread
	 */
	private static final String NAME= "ThreadGetCanbus";
	
	/**
	 * Vehículo del cual se quieren descargar los datos CAN. 
	 */
	private Vehiculo vehicle;
	
	/**
	 * Cota inferior de fecha para descargar CAN.
	 */
	private Calendar desde;
	
	/**
	 * Cota superior del rango de fechas.
	 */
	private Calendar hasta;
	
	/**
	 * Parámetros con formato GET que comprende los datos del
	 * vehículo y las fechas de inicio y fin de la descarga. 
	 */
	private String parametros;
	
	/**
	 * Oyentes del Thread
	 */
	private FastTable<IObservador> observadores;
	
	
	/**
	 * Constructor de la clase.
	 * 
	 * @param newVehicle Vehículo del cual se quieren descargar los datos CAN.
	 * @param from Fecha de inicio en la que se buscará la provisión de datos.
	 * @param until Fecha de fin en la que se buscará la provisión de datos.
	 */
	public ThreadGetCanbus(Vehiculo newVehicle , Date from, Date until) {
		
		// The thread name includes the vehicle id, so newVehicle must not be null.
		super(NAME + " " + newVehicle.getId());
		
		vehicle = newVehicle;
				
		desde = Calendar.getInstance();
		desde.setTime(from);
		hasta = Calendar.getInstance();
		hasta.setTime(until);
		
		// The query string is fixed here. Changing the Calendars returned by getStartDate or
		// getEndDate later does not change what is requested.
		parametros = createRequest();
	}
	
	@Override
	public void addListeners(IObservador observador) {
		if( observadores == null){
			observadores= new FastTable<IObservador>();
		}
		
		// There is no duplicate check, so an observer added twice is notified twice.
		observadores.add(observador);
	}

	/**
	 * Crea los parámetros que serán necesarios para pedirle 
	 * al servicio web que devuelva los datos canbus.
	 * 
	 * @return Los parámetros que necesita el servicio web que presta los datos canbus.
	 */
	private String createRequest() {

		StringBuilder result = new StringBuilder();

		// vehiculo_id: idTerminal.
		result.append("vehiculo_id=");
		result.append(vehicle.getId());

		// dia_ini: dia de la fecha donde empieza a pedir los datos.
		result.append("&dia_ini=");
		result.append(desde.get(Calendar.DAY_OF_MONTH));

		// mes_ini: número del mes (1-12) donde empieza a pedir los datos
		result.append("&mes_ini=");
		// Calendar months start at 0, and the service expects 1-12: March is 2 and is sent as 3.
		result.append(desde.get(Calendar.MONTH) + 1);

		// anho_ini: número del año en donde empieza a pedir los datos.
		result.append("&anho_ini=");
		result.append(desde.get(Calendar.YEAR));

		// hora_ini: hora del día que empezar a pedir los datos.
		result.append("&hora_ini=");
		// HOUR_OF_DAY gives 0-23, so afternoon hours are not ambiguous.
		result.append(desde.get(Calendar.HOUR_OF_DAY));

		// minutos_ini: minutos de la hora que empezar a pedir los datos
		result.append("&minutos_ini=");
		result.append(desde.get(Calendar.MINUTE));

		// Ahora los datos sobre la cota superior de las búsquedas.
		// dia_fin: el último día de la fecha hasta donde pide los datos.
		result.append("&dia_fin=");
		result.append(hasta.get(Calendar.DAY_OF_MONTH));

		// mes_fin: último mes hasta donde pide los datos (SÓLO númerico
		// valores 1-12).
		result.append("&mes_fin=");
		result.append(hasta.get(Calendar.MONTH) + 1);

		// anho_fin: último año de la fecha hasta donde pide los datos (SÓLO
		// números).
		result.append("&anho_fin=");
		result.append(hasta.get(Calendar.YEAR));

		// hora_fin: hora de la última fecha hasta donde pide los datos. (SÓLO
		// númricos.
		result.append("&hora_fin=");
		result.append(hasta.get(Calendar.HOUR_OF_DAY));

		// minutos_fin: minuto de la hora hasta donde pide los datos. (SÓLO
		// numéricos)
		result.append("&minutos_fin=");
		result.append(hasta.get(Calendar.MINUTE));

		// pc_variacion: (SÓLO numéricos).
		result.append("&pc_variacion=30");

		// ocultar_cabecera: poner 1 para no sacar cabecera con las fechas de
		// los datos
		result.append("&ocultar_cabecera=1");

		return result.toString();
	}// Fin del método createRequest.
	
	/**
	 * @return La fecha hasta donde pedir datos canbus.
	 */
	public Calendar getEndDate(){
		return hasta;
	}
	
	/**
	 * @return La fecha desde donde pedir datos canbus.
	 */
	public Calendar getStartDate(){
		return desde;
	}

	@Override
	public void notifyListeners(INotificacion<?, ?> newNotificacion) {
		
		if( observadores != null){
			for(IObservador observador : observadores){
				observador.update(newNotificacion);
			}
		}
		
	}

	@Override
	public void removeListener(IObservador observador) {
		if( observadores != null && observadores.contains(observador)){
			observadores.remove(observador);
			
			if(observadores.size() == 0){
				observadores= null;
			}
		}
	}

	@Override
	public void removeListeners() {
		if(observadores!= null){
			observadores.clear();
		}
		
		observadores= null;
	}

	/**
	 * Obtiene los datos canbus según los parámetros que tiene esta clase.
	 */
	@Override
	public void run() {

		try {
						
			String result = VisorHttp.request(pageServer.LOAD_CANBUS,parametros);

			if (result != null && !result.isEmpty()) {
				// A reply starting with "*" is a message, not data. The first "*" is dropped and
				// the rest become periods, so "*Sin datos*" shows "Sin datos.".
				if (result.startsWith("*")) {
					String mensaje= result.substring(1);
					mensaje= mensaje.replace("*", ".");
					JOptionPane.showMessageDialog(null,
							mensaje,
							"Descargar Canbus", JOptionPane.INFORMATION_MESSAGE);
				} else {
					Notificacion<ThreadGetCanbus, String> notificacion= new Notificacion<ThreadGetCanbus, String>(this, result);
					notifyListeners(notificacion);
				}
			} else {
				// For an empty or null reply the user only sees a dialog, and listeners are not
				// notified.
				JOptionPane
						.showMessageDialog(
								null,
								"No se han obtenido datos de Canbus para las fechas indicadas.",
								"Descargar Canbus", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException e) {
			// On an I/O error the user is told, as for an empty reply, and listeners are not
			// notified.
			e.printStackTrace();
			log.debug(NAME + ": " + e.getMessage());
			JOptionPane.showMessageDialog(null,
					"No se han podido descargar los datos de Canbus: " + e.getMessage(),
					"Descargar Canbus", JOptionPane.ERROR_MESSAGE);
		}
		finally{
			// Listeners are always cleared after one run, whatever the outcome.
			removeListeners();
		}

	}// Fin del método run.
}
