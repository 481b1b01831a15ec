/*
 * Dialog that shows a vehicle's tachograph graph image in a scrolling area, with the legend image
 * below it. show builds and displays the empty window first. It then starts JobGetGraphicTacograph
 * with the vehicle id and the two formatted dates as form parameters. updateGraph and updateLeyend
 * put received images into the two labels.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import visor.elements.Vehiculo;
import visor.utilities.Utiles;
import visor.workers.JobGetGraphicTacograph;

/**
 * Window with the online tachograph graph of one vehicle over a period, and its legend. The
 * images are downloaded in the background by JobGetGraphicTacograph.
 */
public class WinGraphic extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel graph = new JLabel();
	private final JLabel leyend = new JLabel();

	private WinGraphic(JFrame owner, Vehiculo vehicle) {
		super(owner, "Gr\u00E1fica Tac\u00F3grafo OnLine - " + vehicle.getMatricula());
		setIconImage(Utiles.LOGO_APP16.getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JScrollPane scroll = new JScrollPane(graph);
		// The graph pane has a fixed preferred size of 800 by 450, so a larger graph scrolls
		// instead of growing the window.
		scroll.setPreferredSize(new Dimension(800, 450));
		add(scroll, BorderLayout.CENTER);
		add(leyend, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Opens the window and requests the graph of the vehicle between from and to (local time,
	 * as the other .asp pages take dates), plus the legend. Call it on the event thread.
	 */
	public static void show(JFrame owner, Vehiculo vehicle, Date from, Date to) {
		WinGraphic win = new WinGraphic(owner, vehicle);
		// The window is shown before the download starts, so it appears with empty labels until
		// images arrive.
		win.setVisible(true);
		// Each date goes through Utiles.FechaToString and then Utiles.CodificarISO88591 before
		// being joined into the form string.
		String params = "vehiculo_id=" + vehicle.getId()
				+ "&fh_ini=" + Utiles.CodificarISO88591(Utiles.FechaToString(from))
				+ "&fh_fin=" + Utiles.CodificarISO88591(Utiles.FechaToString(to));
		JobGetGraphicTacograph job = new JobGetGraphicTacograph(win, params);
		job.chargeLeyend(true);
		job.execute();
	}

	public void updateGraph(ImageIcon image) {
		graph.setIcon(image);
	}

	public void updateLeyend(ImageIcon image) {
		leyend.setIcon(image);
		// Packing again lets the window grow by the legend's height, while the graph keeps its
		// fixed preferred size.
		pack();
	}
}
