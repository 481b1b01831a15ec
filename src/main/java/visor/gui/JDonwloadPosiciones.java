/*
 * Shows a small modeless dialog with a looping progress bar while a background thread requests a
 * vehicle's route between two dates and hands the reply to registered listeners. The constructor
 * builds and shows the dialog, then starts two threads: Trabajador animates the bar and
 * DescargarPosiciones performs the request. The two threads share the terminar flag and the
 * progress bar. The download's finally block calls FinalizarTarea, which sets terminar and
 * notifies the dialog's monitor, so the animation loop sleeping in Dormir wakes and exits. The
 * dialog is then hidden and disposed.
 */
package visor.gui;

import an.model.AN2L;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import fenravio.gui.MainGUI;

import org.apache.log4j.Logger;

import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.http.VisorHttp;
import visor.http.pageServer;
import visor.interfaces.DataVehiclesListener;
import visor.workers.ThreadGetCanbus;

public class JDonwloadPosiciones extends JDialog { 
  
	private static final long serialVersionUID = 1L;
	
    private static final Logger log = Logger.getLogger(JDonwloadPosiciones.class);

	/**
	 * Animation thread; the thread sets this back to null itself when its loop ends.
	 */
	private Thread tarea = null;	
	private JPanel jContentPane = null;
	private JLabel etiqueta = null;
	private JProgressBar progress = null;	
	/**
	 * Read by the animation loop on each pass; only FinalizarTarea sets it to true.
	 */
	private boolean terminar = false;	
	/**
	 * Download thread; its run sets this back to null once it has completed.
	 */
	private Thread descargarPosiciones = null;	
	
    /**
     * Crea el dialogo para descargar las posiciones de un vehiculo 
     * en un modeless dialog box.
     * 
     * @throws java.awt.HeadlessException
     */
	public JDonwloadPosiciones(Frame owner,Vehiculo vehiculo,boolean extendido,Date desde, Date hasta, String params) {

		// false makes the dialog modeless, so the constructor returns while the download goes on
		// and the owner frame stays usable.
		super(owner,false);			
		
		initialize();
		// The dialog is shown before the threads start, so the bar is on screen from the first
		// animation step.
		setVisible(true);				
		IniciarTarea(vehiculo,extendido,desde,hasta,params);
		
	}
	 
	private JLabel getLabel() {
		if (etiqueta == null) {
			etiqueta = new JLabel();
			etiqueta.setText("Getting positions...");			

		}
		return etiqueta;
	}
	
	private JProgressBar getBar() {
		if (progress == null) {
			progress = new JProgressBar();
			progress.setValue(0);
			progress.setMinimum(0);			
			progress.setMaximum(100);
		}		
		return progress;
	}
		
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
		}
		return jContentPane;
	}
	
	private void initialize() {
		setTitle("Downloading");				
		// Superseded by pack() at the end of this method, which sizes the dialog from the layout's
		// preferred sizes.
		setSize(254, 65);
		setResizable(false);
		setContentPane(getJContentPane());
		setLocationRelativeTo(MainGUI.getMainGUI());
		setAlwaysOnTop(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// GroupLayout replaces the BorderLayout given by getJContentPane and places the label
		// above a bar 230 pixels wide.
		GroupLayout layout = new GroupLayout(getContentPane());	
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(getBar(), GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)
						.addComponent(getLabel()))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(getLabel())
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(getBar(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		pack();
	}
	
	private void IniciarTarea(Vehiculo vehiculo,boolean extendido,Date desde, Date hasta, String params){			
		
		// Each thread is created only when its field is null, so a second call while a download is
		// running starts no second thread.
		if(tarea == null){
			tarea = new Trabajador();
			terminar = false;
			tarea.start();	
		}

		if(descargarPosiciones == null){
			descargarPosiciones = new DescargarPosiciones(vehiculo,extendido,desde,hasta,params);
			// The download thread is registered with VisorControl before start(), so that
			// registration is done before run begins.
			VisorControl.getInstance().setListenerTrack((DescargarPosiciones)descargarPosiciones);			
			descargarPosiciones.start();
		}		
	}
	
	/**
	 * Waits on the dialog's own monitor for at most one second. FinalizarTarea notifies that same
	 * monitor, so the wait ends early when the download finishes. An interrupt is only printed,
	 * and the loop goes on.
	 */
	private synchronized void Dormir(){
		try {			
			wait(1000);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}		
	}
	
	private synchronized void FinalizarTarea(){			
		// Fills the bar, sets terminar for the animation loop and wakes it from Dormir. All three
		// steps run while holding the dialog's monitor, which notify requires.
		progress.setValue(100);				
		terminar = true;
		notify();			
	}
	
	/**
	 * Steps the bar about once a second until terminar becomes true.
	 */
	private class Trabajador extends Thread{
		
		public void run() {
			
	         synchronized(this){				
	             while(terminar == false){									
					// Steps of 5 from 0 reach 95, then 100 because 95 is not above 95, and from
					// 100 the next step resets to 0. One full cycle is therefore 21 steps of about
					// a second each.
					if(progress.getValue() > 95){
						progress.setValue(0);
					}else{
						progress.setValue(progress.getValue() + 5 );
					}						
					Dormir();					
	             }				
	             // Clearing the field lets a later IniciarTarea create a new animation thread.
	             tarea = null;				
	         }
			
		}
		
	}

	/**
	 * Requests the route for one vehicle and period and delivers it to the entries in Listeners;
	 * its finally block always closes the dialog.
	 */
	public class DescargarPosiciones extends Thread{

	    private final static String NAME = "Positions";
	    private boolean recorridoExtendido = false;
		private String parametros = null;
		private Vehiculo vehiculo;
		private Date desde;
        private Date hasta;	 
        private VisorControl vc = VisorControl.getInstance();
	    private LinkedList<DataVehiclesListener> Listeners = new LinkedList<DataVehiclesListener>();
	    
    	private ThreadGetCanbus threadcanbus;
	    
	    public DescargarPosiciones(Vehiculo vehiculo,boolean extendido,Date desde, Date hasta, String params){
		
	    	// The thread is named after the vehicle id, for example "Positions 42" for id 42.
	    	super ("Positions " + vehiculo.getId());
	    	this.recorridoExtendido = extendido;
			this.parametros = params + "&empresa_id=" + vehiculo.getEmpresaID();
			this.vehiculo = vehiculo;
			this.desde = desde;
			this.hasta = hasta;

			// fh_ini and fh_fin are sent as yyyyMMddHHmmss in UTC, so a start at 14:05:09 local
			// time in a zone two hours ahead of UTC ends in the digits 120509.
			SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));		
			// From here parametros has the form vehiculo_id=<id>&fh_ini=<start>&fh_fin=<end>.
			parametros = "vehiculo_id=" + vehiculo.getId();	
			parametros += "&fh_ini=" + utcFormat.format(desde);
			parametros += "&fh_fin=" + utcFormat.format(hasta); 
			
	    }
	    
		     
	     public void run() {				 		
	 		
			try {

		         synchronized(this){

		        	 // Called with true before the request; the finally block calls it with false,
		        	 // so the pair is kept even when the request throws.
		        	 vc.Esperar(true);

		     		String response;
		     		
		     		// Prefixed once per run, giving for example
		     		// nombres=1&vehiculo_id=42&fh_ini=...&fh_fin=....
		     		parametros = "nombres=" + 1 + "&" + parametros;
			    			    	
			    	// The extended flag chooses between the extended and the summarized route
			    	// page; both receive the same parameters.
			    	if(recorridoExtendido){
			     		
			     		response  = VisorHttp.request(pageServer.RECORRIDO_EXTENDIDO, parametros);    			    		
			     		
			    	} else {
			    				    		
			     		response  = VisorHttp.request(pageServer.RECORRIDO_RESUMIDO, parametros);			    		
			    	}
		     		
		     		// Only the converted reply is examined below, and it leads to one of three
		     		// outcomes.
		     		response = AN2L.responseRecorrido(response);			     		
			     		
		     		// Null or empty means no route for the period; this is reported with a fixed
		     		// message and no listener is called.
		     		if(response == null || response.isEmpty()){		     		

	    		 		JOptionPane.showMessageDialog(JDonwloadPosiciones.this,
	    		 				"Not obtained route data for the given dates. ","Download route",
	    		 				JOptionPane.INFORMATION_MESSAGE);
		     			 			     		
		     		}else if (response.startsWith("*")){
		     			
			     		// A reply starting with "*" is a message: the first "*" is dropped and
			     		// every later one becomes a period, so "*No data*" is shown as "No data.".
			     		String mensaje = response.substring(1);	
			     		mensaje = mensaje.replace("*", ".");

	    		 		JOptionPane.showMessageDialog(JDonwloadPosiciones.this,
	    		 				mensaje,"Download route",
	    		 				JOptionPane.INFORMATION_MESSAGE);			     						     			
		     		}else{	     			
			     		
		     			// Only this branch passes the route text to the listeners, together with
		     			// the requested vehicle and dates.
		     			notifyDownloadedTrack(vehiculo,desde,hasta,response);	     			 			     			
		     		}	     				     		
		     		
		         }
	 		
			} catch (Exception e) {

		         // Any exception from the request or the conversion is printed and logged at debug
		         // level; the finally block still closes the dialog.
		         e.printStackTrace();
		         	
		         log.debug("JDonwloadPosiciones, DownloadPositions:" + e.getMessage());		         		         
			}finally{
				
				// Runs on every outcome: the listeners are dropped, the animation is stopped,
				// VisorControl's waiting state is switched back, and the dialog is hidden and
				// disposed.
				removeListeners();				
				FinalizarTarea();
				vc.Esperar(false);				
				setVisible(false);
				dispose();
			}
			
			// Clearing the outer field lets IniciarTarea create a new download thread.
			descargarPosiciones = null;
		}

		/**
		 * Listeners are kept in the order they were added, which is the order
		 * notifyDownloadedTrack calls them; a duplicate is called once per entry.
		 */
		public void addListenerTrack(DataVehiclesListener listener){
			
			Listeners.add(listener);
		
		}
		
		/**
		 * Removes every non-null entry, since the list holds only DataVehiclesListener; a null
		 * entry fails instanceof and stays.
		 */
		public synchronized void removeListeners(){			

			DataVehiclesListener listener; 						
			for(int i = 0; i < Listeners.size(); i++){					
				
		        if(Listeners.get(i) instanceof DataVehiclesListener){
		        	
		        	listener = Listeners.get(i);
		        	Listeners.remove(listener);
		        	listener = null;
		        	// the next element has shifted into position i
		        	i--;
		        }			
			}		
		}	
		
	    private void notifyDownloadedTrack(Vehiculo vehiculo, Date fh_ini, Date fh_fin,String travelPack) {
	       
	    	// Runs on the download thread while run holds this thread object's lock, the same lock
	    	// removeListeners takes.
	    	for (DataVehiclesListener Listener : Listeners) {		        		        	
	        	Listener.downloadedTrack(vehiculo, fh_ini, fh_fin,travelPack);		        
	        } 
	    }

	}	      	
}
