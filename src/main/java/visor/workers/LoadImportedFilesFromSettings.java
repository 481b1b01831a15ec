/*
 * Reloads the waypoint and track files listed in the settings. doInBackground walks the stored
 * paths, turns each .kmz or .kml entry into a WaypointsLayer and publishes it. process() adds the
 * published layers to the fleet panel on the event thread. If a file cannot be found, the user is
 * asked, and entries they agree to drop are gathered. done() removes those entries from the
 * settings and saves them. done() also selects the first tab and turns on view-all when the panel
 * holds more than one tab, and marks waypoints as started.
 */
package visor.workers;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import fenravio.program.model.Settings;
import fenravio.utilities.ImgColor;

import org.xml.sax.SAXException;

import visor.VisorControl;
import visor.gui.WaypointsLayer;
import visor.gui.panels.JFlotaPanel;
import visor.utilities.Utiles;

public class LoadImportedFilesFromSettings extends SwingWorker<Void,WaypointsLayer> {

	private JFlotaPanel panel;
	private Vector<Settings.PathFile> willDeletePath; 
	
	/**
	 * A null panel is rejected at once, because process() and done() both use it.
	 */
	public LoadImportedFilesFromSettings(JFlotaPanel panel) {
		if(panel == null){
			throw new NullPointerException("JFlotaPanel is null. WaypointsLayer no supported.");
		}
		this.panel = panel;
	}

	@Override
	protected Void doInBackground() throws  JAXBException, InterruptedException, InvocationTargetException {
		
		Iterator<Settings.PathFile> itFiles = Settings.getInstance().pthFile.iterator();
		Settings.PathFile pthFile;

		// Cancellation is checked before each entry, and it stops the loop. done() still runs
		// afterwards, so any entries already queued for removal are still cleared from the
		// settings.
		while(itFiles.hasNext() && !this.isCancelled()){
			if(!this.isCancelled()){
				pthFile = itFiles.next();
				String pathFl = pthFile.getPath();
				String extension = null;
				int pathTrackID = pthFile.getTrackID();
				int pathOpacity = pthFile.getOpacity();
				
				try {
					File f = new File(pathFl);
					File fResult = null;
					// A missing .kmz throws here to reach the not-found prompt in the IOException
					// handler.
					if(pathFl.endsWith(".kmz")){
						if(! f.exists()){
							throw new IOException("File not found.");
						}
						extension = ".kmz";
						fResult = Utiles.getKMLfromKMZ (f);
					}else if(pathFl.endsWith(".kml")){
						extension = ".kml";
						fResult=f;
					}else{
						// Neither a .kmz nor a .kml (as the import refuses): the entry is skipped.
						continue;
					}
					
					// The extension is cut from the file name, so that routes.kmz gives the name
					// routes.
					String nameFile = f.getName().substring(0, f.getName().lastIndexOf(extension));			
					// The stored colour string is parsed as a decimal int and tints the flag icon.
					ImageIcon imgIcon = ImgColor.overlayImages(Utiles.FLAG, new Color(Integer.parseInt(pthFile.getColor())));
		
					// A track ID of -1 marks a waypoint file shown in its own tab. IDs of 0 or
					// more rebuild a track with its stored colour and opacity. Any other negative
					// ID publishes nothing.
					if(pathTrackID == -1){
						/* es un nuevo tab */
						WaypointsLayer waypointslayer = null ;
						waypointslayer = new WaypointsLayer (nameFile,imgIcon,f,pathFl,-1);								
						publish(waypointslayer);
					}
					WaypointsLayer waypointslayer = null ;
					if (pathTrackID>=0){
						/* es un nuevo track */
						waypointslayer = new WaypointsLayer  (nameFile,pthFile.getColor(),pathOpacity,pathTrackID,f,pathFl,pathTrackID,false,false);
						publish(waypointslayer);
					}				
					/* Si fue extraido de un kmz se borra el .kml. */
					if(extension.equals(".kmz")){
						Utiles.deleteFile(fResult);
					}
				} catch (IOException e) {
					String mensaje = "The file, "+pathFl+", it is not found on the given path.\nDo you want to delete this reference on the loading proccess?";
					// Each missing file asks the user on the event thread; a yes only queues the
					// entry, which is removed from the settings in done().
					final int[] deletePath = new int[1];
					SwingUtilities.invokeAndWait(() -> deletePath[0] = JOptionPane.showConfirmDialog(null,mensaje,"File not found",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
					if(deletePath[0] == JOptionPane.YES_OPTION){
						if(this.willDeletePath == null){
							this.willDeletePath = new Vector<Settings.PathFile>();
						}
						this.willDeletePath.add(pthFile);
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void process(List<WaypointsLayer> layers) {
		for(WaypointsLayer layer:layers){
			panel.addWaypointLayer(layer);
		}
	}

	@Override
	protected void done() {
		if(panel.getTabbedPaneFlota().getTabCount()>1){
			panel.getTabbedPaneFlota().setSelectedIndex(0);
			panel.setViewAll(true);
		}
		
		clearFailsPath();
		VisorControl.getInstance().startedWaypoints=true;
	}
	
	/**
	 * Remove FALSE references on FenraVio Settings IF user do it.
	 */
	private void clearFailsPath(){
		// The settings are saved only when at least one entry was queued for removal. A save
		// failure is printed, and the removals then stay in memory only.
		if(this.willDeletePath != null && this.willDeletePath.size()>0){
			Iterator<Settings.PathFile> itPathFiles =  this.willDeletePath.iterator();
			while(itPathFiles.hasNext()){
				Utiles.deletePathImportedFile(itPathFiles.next());
			}
			try{
				Settings.getInstance();
				Settings.save();
			}catch (JAXBException e) {
				e.printStackTrace();
			}
		}
	}
}
