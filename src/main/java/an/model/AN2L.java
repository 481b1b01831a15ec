package an.model;

import an.model.avisos.Aviso;
import an.model.avisos.ResponseAvisos;
import an.model.login.Empresa;
import an.model.login.ResponseLogin;
import an.model.recorrido.Posicion;
import an.model.recorrido.ResponseRecorrido;
import an.model.vehiculos.Monitor;
import an.model.vehiculos.ResponseMonitor;
import an.model.vehiculos.ResponseVehiculos;
import an.model.vehiculos.Vehiculo;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import visor.notifications.AvisosWeb;

/**
 * Turns JSON replies into the delimited text the web viewer reads. Records start with "#_", and
 * every field, including the last one, is followed by a separator.
 */
public class AN2L {
	
	//Servicio login
	
	public static String responseLogin(String resp) {
		StringBuffer r = new StringBuffer();
		Gson gson = new Gson();
		try {
			ResponseLogin obj = gson.fromJson(resp, ResponseLogin.class);

			r.append("1"); //login correcto, no se devuelve ele error en otro caso
			r.append(Integer.toString(obj.datos.nueva_version));
			r.append(Integer.toString(obj.datos.es_root));

			for (Empresa e : obj.empresas) {
				r.append("#_"); // separador
				r.append(Integer.toString(e.empresa_id));
				// The Java literal here is a pipe and two backslashes. The other services use a
				// pipe and one backslash.
				r.append("|\\\\");
				r.append(e.nombre);
				r.append("|\\\\");
			}
			r.append(".FIN.1.FIN.");
		} catch (Exception e) {
			r.append("0"); //era error y hemos hecho catch
		}
		return r.toString();
	}	

	//Servicio monitor
	
	public static String responseMonitor(String resp) {
		StringBuffer r = new StringBuffer();
		Gson gson = new Gson();
		try {
			ResponseMonitor obj = gson.fromJson(resp, ResponseMonitor.class);

			for (Monitor v : obj.vehiculos) {
				r.append("#_"); // separador
				// A null String field is appended as the text "null".
				r.append(Integer.toString(v.localizable_id)); // vehiculo_id
				r.append("|\\"); // separador
				r.append(""); // vehiculo //DEPRECATED
				r.append("|\\");
				r.append(v.matricula); // matricula
				r.append("|\\");
				r.append(""); //ctd: DEPRECATED
				r.append("|\\");
				r.append(epochconverter(v.ult_ts_mon)); //fecha hora mon: en formato local, dd/MM/yyyy HH:mm:ss
				r.append("|\\");
				r.append(Double.toString(v.ult_lat_mon)); //latitud mon  
				r.append("|\\");
				r.append(Double.toString(v.ult_lon_mon)); //longitud mon
				r.append("|\\");
				r.append("1"); //gps mon: SIEMPRE FIJO
				r.append("|\\");
				r.append("a"); //predeterminado: SIEMPRE "a"(mapas)
				r.append("|\\");
				
				//Sensores: 65 -> t, 48 -> b, 96 -> l
				if (v.sensores != null) {
					// Entries look like "key=value". Keys other than 65, 48 and 96 are dropped. A
					// known key with no "=" throws ArrayIndexOutOfBounds, so the whole reply ends
					// in "0".
					String [] sensors = v.sensores.split(","); 
					
					for (String str : sensors) {
						String [] sd = str.split("=");
						
						if (sd[0].equals("65")) {
							r.append("t");
							r.append(sd[1]);
							r.append(";");
						} else if (sd[0].equals("48")) {
							r.append("b");
							r.append(sd[1]);
							r.append(";");
						} else if (sd[0].equals("96")) {
							r.append("l");
							r.append(sd[1]);
							r.append(";");
						}
					}
				}
				
				// When sensores is null or has no known keys, this field is left empty.
				r.append("|\\");
				
				if (v.ult_conectado == 1) {
					r.append("C");
				} else {
					r.append("c");
				}
				r.append("|\\");

				// orientacion: 0 - norte, 8 sentidos
				int rum = (v.ult_course_mon+22) / 45; // 45 = 360/8
				if (rum >= 8)
					rum = 0;

				r.append(Integer.toString(rum)); // orientacion mon
				r.append("|\\");
				r.append("0"); // distancia recorrida
				r.append("|\\");
				r.append(Integer.toString(v.ult_contacto)); // contacto mon
				r.append("|\\");
				r.append(Integer.toString(v.ult_hdop_mon)); // precision mon
				r.append("|\\");
				r.append(Integer.toString(v.ult_vel_mon));// velocidad mon
				r.append("|\\");
				r.append(Integer.toString(v.ult_fix_mon)); // fix mon
				r.append("|\\");
				r.append(Integer.toString(v.alertas_nuevas)); // alarma mon //DEPRECATED
				r.append("|\\");
				r.append(v.info); // informacion sobre estacionado
				r.append("|\\");
				r.append("0"); //porcentaje de bateria //DEPRECATED
				r.append("|\\");
				// The result is the time since the contact state changed. For example, 3725 s
				// gives "1 h, 2 m, 5 s".
				r.append(convertSecondsToDuration(v.ult_ts_mon-v.ult_ts_cambio_contacto)); //información de aviso
				r.append("|\\");
			}
		} catch (Exception e) {
			r.append("0"); //era error y hemos hecho catch
		}
		return r.toString();
	}

	//Servicio recorrido
	
	public static String responseRecorrido(String resp) {
		StringBuffer r = new StringBuffer();
		Gson gson = new Gson();
		try {
			ResponseRecorrido obj = gson.fromJson(resp, ResponseRecorrido.class);

			for (Posicion p : obj.recorrido_extendido) {
				
				// The formatters are built per position. SimpleDateFormat holds mutable state.
				DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				localFormat.setTimeZone(TimeZone.getDefault());
		        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		        // fh must be "yyyy-MM-dd HH:mm:ss" in UTC. Anything else throws ParseException,
		        // and the reply ends in "0".
		        Date date = utcFormat.parse(p.fh);
		        // This overwrites p.fh with local time, which the split below reorders into
		        // dd/MM/yyyy.
		        p.fh = localFormat.format(date);
		        
				String [] fh = p.fh.split(" ");
				String [] ymd = fh[0].split("-");
								
				r.append("#_"); // separador
				r.append(ymd[2]); // fecha
				r.append("/");
				r.append(ymd[1]); // mes
				r.append("/");
				r.append(ymd[0]); // año
				r.append(" ");
				r.append(fh[1]); // hora:min:sec
				r.append("|\\"); // separador
				r.append(Double.toString(p.lat)); // latit
				r.append("|\\");
				r.append(Double.toString(p.lon)); // longit
				r.append("|\\");
				r.append("a"); //predeterminado: SIEMPRE "a"(mapas)
				r.append("|\\");
				
				//Sensores: 65 -> t, 48 -> b, 96 -> l
				if (p.sensores != null) {
					String [] sensors = p.sensores.split(","); 
					
					for (String str : sensors) {
						String [] sd = str.split("=");
						
						if (sd[0].equals("65")) {
							r.append("t");
							r.append(sd[1]);
							r.append(";");
						} else if (sd[0].equals("48")) {
							r.append("b");
							r.append(sd[1]);
							r.append(";");
						} else if (sd[0].equals("96")) {
							r.append("l");
							r.append(sd[1]);
							r.append(";");
						}
					}
				}
				
				r.append("|\\");
				r.append(Integer.toString(p.contacto)); // estado contacto
				r.append("|\\");
				r.append(Integer.toString(p.velocidad)); // velocidad
				r.append("|\\");
				
				// Same 8-sector rounding as in responseMonitor.
				int rum = (p.course+22) / 45; // 45 = 360/8
				if (rum >= 8)
					rum = 0;

				r.append(Integer.toString(rum)); // orientacion
				r.append("|\\");
				r.append(Integer.toString(p.distancia)); // distacia total
				r.append("|\\");
				r.append("0"); // HDOP:DEPRECATED
				r.append("|\\");
				r.append(Integer.toString(p.fix)); // fix
				r.append("|\\");
			}
		} catch (Exception e) {
			r.append("0"); //era error y hemos hecho catch
		}
		return r.toString();
	}

	
  //Servicio vehiculos
	
	public static String responseVehiculos(String resp) {
		StringBuffer r = new StringBuffer();
		Gson gson = new Gson();
		try {
			ResponseVehiculos obj = gson.fromJson(resp, ResponseVehiculos.class);
			for (Vehiculo v : obj.vehiculos) {
				r.append("#_"); // separador principal
				r.append(Integer.toString(v.localizable_id)); // vehiculo_id
				r.append("|\\"); // separador entre campos
				r.append(""); //nombre vehiculo //DEPRECATED
				r.append("|\\");
				r.append(v.matricula); // matricula
				r.append("|\\");
				r.append(""); // ctd: DEPRECATED
				r.append("|\\");
				
				r.append(epochconverter(v.ult_ts_pos)); // fecha pos
				r.append("|\\"); // separador
				r.append(epochconverter(v.ult_ts_mon)); // fecha mon
				r.append("|\\");
				r.append(epochconverter(v.ult_ts_hist)); // fecha hist
				r.append("|\\");
				
				r.append(Integer.toString(v.terminal_datos));
				r.append("|\\");
				r.append(Integer.toString(v.tipo_vehiculo)); // tipo vehiculo
				r.append("|\\");
				r.append("100"); //privilegios del vehiculo //SIEMPRE 100
				r.append("|\\");
				// color halo
				r.append(v.color_halo); 
				r.append("|\\");

				// tipo halo
				r.append(Integer.toString(v.tipo_halo));
				r.append("|\\");
				r.append(Integer.toString(v.tacografo)); // tacografo / iButton
				r.append("|\\");
				r.append("1"); //reportado para este usuario //SIEMPRE 1
				r.append("|\\"); // separador
				r.append(Integer.toString(v.canbus)); // canbus
				r.append("|\\"); // separador
			}
			// fin listado de vehiculos, indicamos fin de mensaje con OK de ret_web
			r.append(".FIN.1.FIN.");
		} catch (Exception e) {
			r.append("0"); //era error y hemos hecho catch
		}
		return r.toString();
	}
	
	//Utilidades
	
	private static String epochconverter(long epoch) {
		Date date = new Date(epoch*1000L); 
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
		format.setTimeZone(TimeZone.getDefault()); 
		String formatted = format.format(date);
		return formatted;
	}

	/**
	 * Negative input gives negative components in every field.
	 */
	private static String convertSecondsToDuration(long secs) {
		long millis = secs * 1000;
	    return String.format("%d h, %d m, %d s", 
	    		TimeUnit.MILLISECONDS.toHours(millis),
	    	    TimeUnit.MILLISECONDS.toMinutes(millis) -  
	    	    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
	    	    TimeUnit.MILLISECONDS.toSeconds(millis) - 
	    	    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
	    	);
	}
		
	//Servicio alertas
	
	public static AvisosWeb responseAvisos(String resp) {
		AvisosWeb avisos = new AvisosWeb();
		Gson gson = new Gson();
		try {
			ResponseAvisos obj = gson.fromJson(resp, ResponseAvisos.class);
			List<AvisosWeb.Av> avList = avisos.getAv();
			for (Aviso a : obj.avisos) {
				AvisosWeb.Av av = new AvisosWeb.Av();
				av.setCol(a.col);
				av.setDom(a.dom);
				av.setId(a.id);
				av.setTip(a.tip);
				av.setTit(a.tit);
				av.setTxt(a.txt);
				avList.add(av);
			}
		} catch (Exception e) {
		}
		return avisos;
	}
}
