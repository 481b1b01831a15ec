/*
 * Shows one waypoint layer inside a tab as a checkbox list that can be filtered by name, sorted,
 * and given a new icon or colour. Clicks on the list, and calls to selectElementAtList, go through
 * seleccionar, which keeps the layer's current waypoint, the map's info balloon and the scroll
 * position in step. The inner list model rebuilds its filtered view from the layer on each
 * refilter. Later, on the event thread, it writes that view back into the layer's own list, so
 * list rows and layer indexes refer to the same waypoints. The personalise button writes its
 * choice to the layer, the list icon and the matching Settings file entry.
 */
package visor.gui.tabs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import fenravio.gui.MainGUI;
import fenravio.program.model.Settings;
import fenravio.utilities.ImgColor;

import visor.VisorControl;
import visor.elements.JGloboInfo;
import visor.elements.Waypoint;
import visor.gui.JListCheckBox;
import visor.gui.WaypointsLayer;
import visor.gui.WinSelectIcon;
import visor.utilities.Utiles;

public class JTabContentsWaypoints extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTabbedPane pane; // tabbedpane que contiene el tab
	private WaypointsLayer layer; // capa con la lista de chinchetas de este
								// tab
	private JListCheckBox jlist; // lista para la capa de chinchetas
	private JScrollPane scroll;
	private WaypointsListModel listModel;

	private JToolBar toolbar;

	/**
	 * The pane must not be null because the title label looks up this panel's tab in it. The layer
	 * is read at once for its list and icon, so it is needed here too.
	 */
	public JTabContentsWaypoints(JTabbedPane pane, WaypointsLayer layer) {
		if (pane == null) {
			throw new NullPointerException("TabbedPane is null");
		}
		this.pane = pane;
		this.layer = layer;
		initTabComponents();
	}

	private void initTabComponents() {
		// unset default FlowLayout' gaps
		setLayout(new BorderLayout());
		// make JLabel read titles from JTabbedPane
		setOpaque(false);
		
		// Takes its text from the title of the tab whose tab component is this panel. It returns
		// null while the panel is not installed as a tab component.
		JLabel titulo = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText() {
				int i = pane.indexOfTabComponent(JTabContentsWaypoints.this);
				if (i != -1) {
					return pane.getTitleAt(i);
				}
				return null;
			}
		};
		
		add(titulo);
		titulo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));// marca el espacio para el boton de cerrar el tab
		
		listModel = new WaypointsListModel();
		// crea la lista
		jlist = new JListCheckBox(JTabContentsWaypoints.this);
		jlist.setModel(listModel);
		// This call must come after the list is created, because refilter reads the list's filter
		// field.
		listModel.setListWaypoint(layer.getList());

		jlist.setFocusable(false);
		jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Uses the default waypoint icon when the layer has no icon of its own.
		ImageIcon iconLayer = layer.getIconLayer();
		if (iconLayer == null) {
			iconLayer = Utiles.WAYPOINT16;
		}

		jlist.setIconSelected(iconLayer);

		// añade el listener de la lista
		jlist.addMouseListener(mouseListenerJList);

		scroll = new JScrollPane(jlist, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(50, 215));

		JLabel lbFilter = new JLabel(Utiles.FILTER);

		JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		final JButton btnPersonalize = new JButton(Utiles.PERSONALIZE);
		btnPersonalize.setFocusable(false);
		btnPersonalize.setOpaque(false);
		btnPersonalize.setContentAreaFilled(false);
		btnPersonalize.setBorderPainted(false);
		// Only switches between a flat look and a painted look on hover. The click is handled by
		// mouseListenerPersonalize.
		btnPersonalize.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				super.mouseEntered(e);
				btnPersonalize.setIcon(Utiles.PERSONALIZE_OVER);
				btnPersonalize.setOpaque(true);
				btnPersonalize.setContentAreaFilled(true);
				btnPersonalize.setBorderPainted(true);
			}

			public void mouseExited(MouseEvent e) {
				super.mouseExited(e);
				btnPersonalize.setIcon(Utiles.PERSONALIZE);
				btnPersonalize.setOpaque(false);
				btnPersonalize.setContentAreaFilled(false);
				btnPersonalize.setBorderPainted(false);
			}
		});
		btnPersonalize.addMouseListener(mouseListenerPersonalize);

		toolbar = getToolBar();

		subPanel.add(toolbar);
		subPanel.add(lbFilter);
		subPanel.add(jlist.getFilterField());
		subPanel.add(btnPersonalize);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(subPanel, BorderLayout.NORTH);
		add(panel);
	}

	/**
	 * Opens the chooser in mode 1 when the first waypoint is not a track, and in mode 2 when it
	 * is. Then it applies the choice and stores it in the Settings entry for this layer's file.
	 */
	private final MouseListener mouseListenerPersonalize = new MouseAdapter() {
		public void mouseClicked(MouseEvent event) {
			// A filter that matches no waypoint leaves nothing to personalise.
			if (event.getButton() == MouseEvent.BUTTON1 && !layer.getList().isEmpty()) {
				WinSelectIcon select;
				List<Waypoint> waypoints = layer.getList();
				ImageIcon flagIcon = null;
				String trackColorName = "", flagColorName = "";
				int trackOpacity = 0;
				Color trackColorRGBA = null, trackColorRGB = null;
				// The first waypoint decides whether the whole layer is treated as flags or as a
				// track.
				if (!waypoints.get(0).isTrack) {
					select = new WinSelectIcon((MainGUI.getMainGUI()), 1, layer.getName());
					flagIcon = select.getFlagIcon();
					flagColorName = select.getFlagColor();
				} else {
					select = new WinSelectIcon((MainGUI.getMainGUI()), 2, layer.getName());
					// When the chooser reports its default and the layer has a default colour,
					// that colour is used. The layer's opacity is kept unless it is -1, in which
					// case the opacity comes from the chooser.
					if (select.isDef() && layer.getDef() != null) {
						if (layer.getOpacity() != -1) {
							trackOpacity = layer.getOpacity();
						} else {
							trackOpacity = select.getTrackOpacity();
						}
						// The name is the signed ARGB integer in decimal. For example, opaque red
						// 0xFFFF0000 gives "-65536".
						trackColorName = String.format("%d", layer.getDef().getRGB());
						trackColorRGBA = new Color(layer.getDef().getRed(), layer.getDef().getGreen(), layer.getDef().getBlue(), trackOpacity);
						trackColorRGB = new Color(layer.getDef().getRGB());
					} else {
						trackColorName = select.getTrackColor();
						trackOpacity = select.getTrackOpacity();
						// The chooser's colour string must parse as an int. The components
						// returned are used in index order 2, 1, 0 as red, green and blue.
						int[] colors = ImgColor.IntToRgb(Integer.parseInt(trackColorName));
						trackColorRGBA = new Color(colors[2], colors[1], colors[0], trackOpacity);
						trackColorRGB = new Color(colors[2], colors[1], colors[0]);
					}
				}
				// The dialog is disposed only after all chosen values have been read from it.
				select.dispose();
				if (!waypoints.get(0).isTrack) {
					for (int i = 0; i < waypoints.size(); i++) {
						waypoints.get(i).setIcono(flagIcon);
					}
					jlist.setIconSelected(flagIcon);
				} else {
					// The map gets the colour with the chosen alpha. The list icon is tinted with
					// the opaque RGB version.
					layer.setTrackColor(trackColorRGBA);
					try {
						jlist.setIconSelected(ImgColor.overlayImages(Utiles.TRACK, trackColorRGB));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// guardamos el color y la opacidad elegidos en los datos del
				// archivo de esta capa
				for (int i = 0; i < Settings.getInstance().pthFile.size(); i++) {
					Settings.PathFile pthF = Settings.getInstance().pthFile.get(i);
					if (layer.getPath().equals(pthF.getPath())) {
						if (layer.getTrackID() == pthF.getTrackID()) {
							if (!waypoints.get(0).isTrack) {
								pthF.setColor(flagColorName);
							} else {
								pthF.setColor(trackColorName);
								pthF.setOpacity(trackOpacity);
							}
							jlist.revalidate();
							jlist.updateUI();
							jlist.repaint();
							MainGUI.getMainGUI().previewMap.repaint();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}
			}
		}
	};

	private JToolBar getToolBar() {
		// When selected, the toggle sorts the list by name. When deselected, it restores the
		// layer's order. Markers on the map are unselected first in both cases.
		JToggleButton btnOrdenar = new JToggleButton(Utiles.SORT);
		btnOrdenar.setFocusable(false);
		btnOrdenar.setToolTipText("Order alphabetically");
		btnOrdenar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JToggleButton btn = (JToggleButton) event.getSource();
				VisorControl.getInstance().unselectAllMarkersFromMap();
				if (btn.isSelected()) {
					listModel.sortWaypointByName();
				} else {
					listModel.unsorteredList();
				}
			}
		});

		JToolBar barr = new JToolBar();
		barr.setFloatable(false);
		barr.setFocusable(false);

		barr.add(btnOrdenar);

		return barr;
	}

	public JListCheckBox getTabJList() {
		return jlist;
	}

	// para deseleccionar el elemento de la lista de este tab al cambiar
	// de tab
	public void notifyTabChanged() {
		jlist.clearSelection();
	}

	public WaypointsLayer getLayer() {
		return layer;
	}

	/**
	 * Selects the row and then runs the same selection logic as a left click.
	 */
	public void selectElementAtList(int index) {
		jlist.setSelectedIndex(index);
		seleccionar();
	}

	// /////////////////////////////
	// //////// LISTENER
	// ///////////////////////////

	private final MouseListener mouseListenerJList = new MouseAdapter() {
		public void mouseClicked(MouseEvent event) {
			if (event.getButton() == MouseEvent.BUTTON1) {
				seleccionar();
			}
		}
	};

	/**
	 * First clears the current selection. It then selects the clicked row, unless that row was
	 * already current. For example, if the current row is 3 and row 3 is clicked, the row is only
	 * deselected, so a second click works as a toggle.
	 */
	private void seleccionar() {
		if (MainGUI.getMainGUI().previewMap.chinchetasSolapadas != null) {
			MainGUI.getMainGUI().previewMap.chinchetasSolapadas.clear(); // borro
																			// la
																			// lista
																			// temporal
		}
		ListSelectionModel mdl = jlist.getSelectionModel();
		// The result is -1 when no row is selected.
		int index = mdl.getMinSelectionIndex();

		// deseleccionamos la anterior
		int indexWaypoint = layer.getCurrentWaypoint();
		if (indexWaypoint > -1) {
			// Clears list selection from row 0 up to the old row, unflags that waypoint and hides
			// the balloon.
			mdl.removeSelectionInterval(0, indexWaypoint);
			listModel.getFilteredList().get(indexWaypoint).setSelected(false);
			layer.setCurrentWaypoint(-1);
			MainGUI.getMainGUI().previewMap.globoVisible = null;
		}
		// selecciona el nuevo seleccionado
		if (index > -1 && indexWaypoint != index) {
			// The index is used on the layer's list directly. This relies on refilter having
			// copied the filtered rows into that list in the same order.
			Waypoint wp = layer.getList().get(index);
			if (wp.isVisible()) {
				VisorControl.getInstance().clearPanelInfo(); // desesctiva el que
															// estuviera activo
				layer.setCurrentWaypoint(index);
				listModel.getFilteredList().get(index).setSelected(true);

				JGloboInfo globo = new JGloboInfo(layer.getList().get(index));
				MainGUI.getMainGUI().previewMap.globoVisible = globo;
				jlist.setSelectedIndex(index);
				// Scrolls only when the row's top-left point lies outside the visible area.
				Point p = jlist.indexToLocation(index);
				if (!scroll.getViewport().getViewRect().contains(p)) {
					scroll.getViewport().setViewPosition(jlist.indexToLocation(index));
				}

				// comprueba que esta dentro de los limites del mapa
				if (Utiles.isMarkerOutSide(MainGUI.getMainGUI().previewMap, layer.getList().get(index))) { // se sale
																											// del
																											// mapa
					MainGUI.getMainGUI().previewMap.setDisplayPositionByLatLon(layer.getList().get(index).getLat(), layer.getList().get(index).getLon(),
							MainGUI.getMainGUI().previewMap.getZoom());
				}
			} else {
				// A waypoint that is not visible cannot be shown on the map, so the selection is
				// dropped. The message is shown after the current event finishes.
				index = -1;
				jlist.clearSelection();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(null, "Object cannot be represented on map because lack of valid coordinates.", "Unknown location", JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		}
		MainGUI.getMainGUI().previewMap.repaint();
	}

	/**
	 * Holds the layer's list as its source and a separate filtered list. The JList shows only the
	 * filtered list.
	 */
	public final class WaypointsListModel extends AbstractListModel {
		private static final long serialVersionUID = 1L;

		private List<Waypoint> list;
		private List<Waypoint> listFiltered;

		private boolean estaordenada = false;

		/**
		 * Starts a new filtered list and fills it at once from the current filter text.
		 */
		public void setListWaypoint(List<Waypoint> list) {
			this.list = list;
			listFiltered = new LinkedList<Waypoint>();
			refilter();
		}

		public Waypoint getElementAt(int index) {
			return listFiltered.get(index);
		}

		public int getSize() {
			return listFiltered.size();
		}

		public List<Waypoint> getFilteredList() {
			return listFiltered;
		}

		/**
		 * Sorts the source list in place, ignoring case. For example, "beta", "Alpha" and
		 * "charlie" become "Alpha", "beta", "charlie".
		 */
		private void sortListWaypoints() {
			Collections.sort(list, new Comparator<Waypoint>() {
				@Override
				public int compare(Waypoint waypoint1, Waypoint waypoint2) {
					return waypoint1.getName().compareToIgnoreCase(waypoint2.getName());
				}
			});
		}

		public void sortWaypointByName() {
			estaordenada = true;
			sortListWaypoints();
			refilter();
		}

		/**
		 * Clears the sorted flag, restores the layer, clears the selection and rebuilds the view.
		 */
		public void unsorteredList() {
			estaordenada = false;
			layer.restoreWaypoints();
			notifyTabChanged();
			list = layer.getList();
			refilter();
		}

		/**
		 * Rebuilds the filtered rows from the layer. It then defers the listener update and the
		 * write-back into the layer's list to the event thread.
		 */
		public void refilter() {
			listFiltered.clear();
			// An empty term matches every name, because indexOf of an empty string returns 0.
			final String term = jlist.getFilterField().getText().toLowerCase();

			// A balloon owned by a waypoint is hidden, because the row indexes may change after
			// filtering.
			if (MainGUI.getMainGUI().previewMap.globoVisible != null) {
				if (MainGUI.getMainGUI().previewMap.globoVisible.getOwner() instanceof Waypoint) {
					MainGUI.getMainGUI().previewMap.globoVisible = null;
				}
			}

			// Restores the layer and rereads its list before filtering. The sort is applied again
			// while the sort toggle is on.
			layer.restoreWaypoints();
			notifyTabChanged();
			list = layer.getList();
			if (estaordenada == true) {
				sortListWaypoints();
			}

			for (int i = 0; i < list.size(); i++) {
				// Case-insensitive substring match. For example, the term "pe" keeps "Peak" and
				// "Slope".
				if (list.get(i).getName().toLowerCase().indexOf(term, 0) != -1) {
					listFiltered.add(list.get(i));
				}
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					fireContentsChanged(this, 0, getSize());
					// Replaces the contents of the layer's list with the filtered rows, so the map
					// and the selection code use the same order as the JList.
					layer.getList().clear();
					layer.getList().addAll(listFiltered);
					MainGUI.getMainGUI().previewMap.repaint();
				}
			});

		}

	}

	public WaypointsListModel getListModelWp() {
		return listModel;
	}

}
