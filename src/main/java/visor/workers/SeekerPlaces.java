/*
 * Geocodes a place text through the Nominatim search service and hands the result to observers.
 * The constructor turns the text into a query value. doInBackground builds the request URL,
 * fetches it and unmarshals the XML reply into Searchresults. done() wraps the result in a
 * Notificacion and sends it to each registered listener. Listeners must be added before the worker
 * finishes. Notifying them also drops them all, so each registration receives at most one
 * notification.
 */
package visor.workers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import javolution.util.FastTable;

import fenravio.program.model.Settings;

import visor.data.nominatim.Searchresults;
import visor.elements.Notificacion;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.interfaces.ISujeto;
import visor.utilities.Utiles;

public class SeekerPlaces extends SwingWorker<Searchresults,Void> implements ISujeto {

	private FastTable<IObservador> observadores;

	private String seekplace;

	public SeekerPlaces(String value) {
		StringBuilder buffer = new StringBuilder();
		// After resolveInjecction, commas and semicolons split the text. Each piece is trimmed,
		// URL-encoded and joined to the others with ",+". Example: "Main St 5; Springfield"
		// becomes "Main+St+5,+Springfield".
		StringTokenizer tokens = new StringTokenizer(Utiles.resolveInjecction(value), ",;",false);
		String ultToken = ""; 
		while(tokens.hasMoreTokens()){
			if(ultToken!=""){
				buffer.append(",+");
			}
			try{
				ultToken = tokens.nextToken().trim();
				ultToken = URLEncoder.encode(ultToken, "utf-8");
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			ultToken = ultToken.replace(" ", "+");
			buffer.append(ultToken);
		}
		this.seekplace = buffer.toString();
	}

	@Override
	public void addListeners(IObservador observador) {
		if(this.observadores == null){
			this.observadores = new FastTable<IObservador>();
		}

		// A duplicate observer is ignored, so each observer is updated once per notification.
		int found = this.observadores.indexOf(observador);
		if(found == -1){
			this.observadores.add(observador);
		}
	}


	@Override
	protected Searchresults doInBackground() throws Exception {
		Searchresults locations = null;
		if(this.isCancelled()){
			return null;
		} 
		StringBuilder params = new StringBuilder ();
		params.append(pageServer.SEARCH_NOMINATIM);
		params.append("?q=");
		params.append(this.seekplace);
		params.append("&format=");
		params.append("xml");
		params.append("&polygon=");
		params.append("0");
		params.append("&addressdetails=");
		params.append("1");
		params.append("&limit=");
		params.append("5");
		params.append("&accept-language=");
		// The language preference follows the configured domain. Any domain not listed gets es,en,
		// the same as the first two.
		String domain = Settings.getInstance().getDomain();

		if (domain.equals("fleetone.example") || domain.equals("fleettwo.example")){
			params.append("es,en");

		} else if (domain.equals("fleetthree.example")) {
			params.append("es-MX,en");

		} else if (domain.equals("fleetfour.example")) {
			params.append("es-419,en");

		} else if (domain.equals("fleetfive.example")) { 
			params.append("pt-BR,en");

		} else {
			params.append("es,en");
		}
		String result = VisorHttp.externalRequest(params.toString());
		// A null reply yields a null result, and observers still receive that null in the
		// notification.
		if(result != null){
			InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			JAXBContext jaxbcontext = JAXBContext.newInstance(Searchresults.class);
			Unmarshaller unmarshaller = jaxbcontext.createUnmarshaller();
			locations = (Searchresults) unmarshaller.unmarshal(is);
		}
		return locations;
	}

	@Override
	protected void done() {
		if(!this.isCancelled()){
			try{
				// get() does not block here, because done() runs after completion. A background
				// failure surfaces as ExecutionException, and then no notification is sent.
				Notificacion<SeekerPlaces,Searchresults> notificacion = new Notificacion<SeekerPlaces,Searchresults>(this,this.get());
				this.notifyListeners(notificacion);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyListeners(INotificacion<?, ?> newNotificacion) {
		if(this.observadores != null){
			for (IObservador observador:this.observadores) {
				observador.update(newNotificacion);
			}
		}
		// All listeners are dropped after a single round of updates.
		this.removeListeners();
	}

	@Override
	public void removeListener(IObservador observador) {
		if(this.observadores != null && this.observadores.contains(observador)){
			this.observadores.remove(observador);
			// The list returns to null when it becomes empty, which matches its lazy creation in
			// addListeners.
			if(this.observadores.size()==0){
				this.observadores = null;
			}
		}
	}

	@Override
	public void removeListeners() {
		if(this.observadores!=null){
			this.observadores.clear();
		}
		this.observadores = null;
	}
}
