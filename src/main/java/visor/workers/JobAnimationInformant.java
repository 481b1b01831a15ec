/*
 * Blinks a label between two warning icons every half second until the worker is cancelled, then
 * clears it. doInBackground publishes the next icon from a background thread. process shows the
 * first icon of each batch on the event thread, and done, also on the event thread, removes the
 * icon once the worker ends.
 */
package visor.workers;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import fenravio.utilities.Utilities;

public class JobAnimationInformant extends SwingWorker<Void, Icon>{
	
	private String[] imageTitles;
	private ImageIcon[] icons;
	private JLabel marco;
	private int indexIcon;
	
	/**
	 * Work init icon
	 */
	public JobAnimationInformant(JLabel marco) {
		imageTitles = new String [2];
		imageTitles[0] = "aviso.png";
		imageTitles[1] = "aviso1.png";

		icons = new ImageIcon[2];
		for(int i = 0; i < 2; i++)
			icons[i] = Utilities.loadResourceImageIcon(imageTitles[i]);
		
		this.marco = marco;
		this.indexIcon = 0;
	}

	@Override
	protected Void doInBackground() throws Exception {
		
		Icon icono;
		
		while (!isCancelled()) {
			synchronized (this) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		
			// indexIcon alternates 0, 1, 0, 1 and is reset once it passes 1.
			if (indexIcon > 1)
				indexIcon = 0;
			
			icono = icons[indexIcon++];
			publish(icono);				
		}

		return null;
	}
	
	@Override
	protected void process(List<Icon> iconos) {
		if (!isCancelled()){			
			if (iconos != null) {
				if (iconos.size() > 0) {
					marco.setHorizontalAlignment(JLabel.CENTER);
					marco.setVerticalAlignment(JLabel.CENTER);
					marco.setIcon(iconos.get(0));
					marco.repaint();
				}			
			}
		}
	}
	
	@Override
	protected void done() {		
		// done also runs after cancellation, so the label ends empty rather than stuck on one
		// frame.
		marco.setIcon(null);
		marco.repaint();		
	}

}
