/*
 * Map component whose controller is created against it in the constructor. After the map is
 * painted, ScaleBar draws its overlay. The "copied" flags on DefaultMapController show a notice
 * while they are set. Each paint checks the flags and starts a one-shot timer; after three seconds
 * the timer clears both flags and repaints, so the notice disappears.
 */
package fenravio.gui.mapview;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.openstreetmap.gui.jmapviewer.DefaultMapController;
import org.openstreetmap.gui.jmapviewer.JMapViewer;

/**
 * The program's map: a {@link JMapViewer} driven by a {@link DefaultMapController}, with the
 * scale bar, the pointer's coordinates and the "copied" notices painted on top.
 */
public class PreviewMap extends JMapViewer {

	private static final long serialVersionUID = 1L;

	/** How long a "copied" notice stays on the map. */
	private static final int NOTICE_MILLIS = 3000;

	/** Ends the "copied" notices: nobody else resets their flags. */
	private final Timer noticeTimer = new Timer(NOTICE_MILLIS, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			DefaultMapController.coordsCopyNoti = false;
			DefaultMapController.googleMapsNoti = false;
			repaint();
		}
	});

	public PreviewMap() {
		super();
		// The timer is one-shot: it fires once for each start().
		noticeTimer.setRepeats(false);
		new DefaultMapController(this);
	}

	/**
	 * Applies the selected map source after the settings change. The map is drawn without
	 * tiles, so it only repaints.
	 */
	public void updateMapSelection() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// ScaleBar changes rendering hints and colours, so it draws on a copy. The copy is
		// disposed even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			ScaleBar.paint(g2, this);
		} finally {
			g2.dispose();
		}
		// Painting starts the timer only when a flag is set and the timer is idle.
		if ((DefaultMapController.coordsCopyNoti || DefaultMapController.googleMapsNoti) && !noticeTimer.isRunning())
			noticeTimer.start();
	}
}
