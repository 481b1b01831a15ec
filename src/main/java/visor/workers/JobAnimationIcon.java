/*
 * Cycles four loaded frames into a label every half second until the worker is cancelled.
 * doInBackground loops on a background thread, publishing the next frame on each pass. process
 * runs on the event thread, sets the first icon of each batch on the label and repaints the table.
 */
package visor.workers;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingWorker;

import fenravio.utilities.Utilities;

import visor.enumeration.TypeStatusMessage;

public class JobAnimationIcon extends SwingWorker<Void, Icon>{
	
	private TypeStatusMessage status;
	private String[] imageTitles;
	private ImageIcon[] icons;
	private JLabel lblResult;
	private int index;
	private JTable table;
	
	/**
	 * Work init icon
	 */
	public JobAnimationIcon(JTable table, JLabel marco ) {
		imageTitles = new String [4];
		imageTitles[0] = "enviando.png";
		imageTitles[1] = "enviando1.png";
		imageTitles[2] = "enviando2.png";
		imageTitles[3] = "enviando3.png";
		
		index = 0;
		this.table = table;
		this.lblResult = marco;
		
		icons = new ImageIcon[4];
		for(int i = 0; i < 4; i++)
			icons[i] = Utilities.loadResourceImageIcon(imageTitles[i]);
	}

	@Override
	protected Void doInBackground() throws Exception {
		
		Icon icono;
		
		// An interrupt during the sleep is swallowed, so the loop ends only when isCancelled turns
		// true.
		while (!isCancelled()) {
			synchronized (this) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		
			// index wraps only after frame 3 has been published, so frames go 0, 1, 2, 3, 0, and
			// so on.
			if (index > 3)
				index = 0;
			
			icono = icons[index++];
			publish(icono);				
		}

		return null;
	}
	
	@Override
	protected void process(List<Icon> iconos) {
		if (!isCancelled()){			
			if (iconos != null) {
				if (iconos.size() > 0) {
					lblResult.setHorizontalAlignment(JLabel.CENTER);
					// Only the first icon of a coalesced batch is shown.
					lblResult.setIcon(iconos.get(0));
					table.repaint();
				}			
			}
		}
	}
	
	@Override
	protected void done() {		
	}

}
