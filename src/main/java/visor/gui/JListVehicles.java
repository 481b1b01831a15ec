/*
 * A Swing list of vehicles that draws each row with a connection icon and plate text, filters its
 * model as the user types, and opens a context menu for a row on a popup trigger. Each call to
 * setSelectedIndex is passed on to the owner panel together with isLeft, which the mouse listener
 * sets from the button of the latest press or release. Each edit in the filter field clears the
 * selected vehicle index in VisorControl, refilters the model and hands the remaining vehicles to
 * the map list. The popup and filter code cast the model to ListaVehiculos.
 */
package visor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import javolution.util.FastList;

import fenravio.gui.MainGUI;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.elements.Vehiculo;
import visor.gui.panels.JFlotaPanel;
import visor.model.ListaVehiculos;
import visor.utilities.Utiles;

/*
 * Lista de vehiculos con render propio, campo de filtro y menu contextual.
 */
public class JListVehicles extends JList {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_FIELD_WIDTH = 10;
    private JFlotaPanel ownerPanel;
    private FilterField filterfield;
    /**
     * True after a left-button event and false after a right-button one; starts true and is read
     * by the owner panel through changeVehicle.
     */
    public boolean isLeft = true;

    /**
     * Leaves ownerPanel and filterfield null and keeps the default renderer, while the overridden
     * setSelectedIndex needs ownerPanel.
     */
    public JListVehicles() {
        super();
    }

    public JListVehicles(final JFlotaPanel owner) {
        super();
        this.ownerPanel = owner;
        setCellRenderer(new JListRender());
        // The field is created here but not placed in any container; callers get it through
        // getFilterField.
        filterfield = new FilterField(DEFAULT_FIELD_WIDTH);

        this.addMouseListener(new PopupListener());

    }

    /**
     * The list selection is updated first, so the owner panel already sees the new index when
     * changeVehicle runs.
     */
    @Override
    public void setSelectedIndex(final int index) {
        super.setSelectedIndex(index);
        ownerPanel.changeVehicle(isLeft);

    }

    public JTextField getFilterField() {
        return filterfield;
    }

    private class PopupListener implements MouseListener {

        @SuppressWarnings("unchecked")
        private void maybeShowPopup(final MouseEvent e) {
            // Both press and release come through here, so isLeft follows the latest event; other
            // buttons leave it unchanged.
            if (e.getButton() == MouseEvent.BUTTON1) {
                isLeft = true;
            }

            if (e.getButton() == MouseEvent.BUTTON3) {
                isLeft = false;
            }

            // The popup trigger comes on press on some platforms and on release on others, which
            // is why both handlers call this method.
            if (e.isPopupTrigger()) {

                // Swing returns -1 only when the list is empty and otherwise the nearest row, so a
                // click below the last row acts on that row.
                int index = locationToIndex(e.getPoint());

                // Read before any selection change so the right-button case can compare it with
                // the clicked row.
                int currentIndex = getSelectedIndex();

                if (index > -1) {
                    // With row 2 selected, a right-button trigger on row 5 selects row 5 and
                    // notifies the owner with isLeft false; on row 2 itself the selection is not
                    // reapplied, so the owner is not notified again. Every branch shows the same
                    // menu for the clicked row.
                    if (isLeft) {
                        setSelectedIndex(index);
                        // The row index is used directly on getVehiculos(), so that list must be
                        // in the same order as the rows shown.
                        final MapMarker mark = ((ListaVehiculos) getModel())
                                .getVehiculos().get(index);

                        final MenuPopPup popupMenu = new MenuPopPup(
                                JListVehicles.this,
                                MainGUI.getMainGUI().previewMap, mark);
                        popupMenu.show(JListVehicles.this, e.getX(), e.getY(),
                                true);
                    } else if (currentIndex != index && !isLeft) {
                        setSelectedIndex(index);
                        final MapMarker mark = ((ListaVehiculos) getModel())
                                .getVehiculos().get(index);

                        final MenuPopPup popupMenu = new MenuPopPup(
                                JListVehicles.this,
                                MainGUI.getMainGUI().previewMap, mark);
                        popupMenu.show(JListVehicles.this, e.getX(), e.getY(),
                                true);
                    } else {
                        final MapMarker mark = ((ListaVehiculos) getModel())
                                .getVehiculos().get(index);

                        final MenuPopPup popupMenu = new MenuPopPup(
                                JListVehicles.this,
                                MainGUI.getMainGUI().previewMap, mark);
                        popupMenu.show(JListVehicles.this, e.getX(), e.getY(),
                                true);
                    }

                }

            }
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
        }

        @Override
        public void mouseExited(final MouseEvent e) {
        }

    }

    private final class FilterField extends JTextField implements
            DocumentListener {

        private static final long serialVersionUID = 1L;

        public FilterField(final int width) {
            super(width);
            this.getDocument().addDocumentListener(this);
        }

        @Override
        public void changedUpdate(final DocumentEvent event) {
            // The selected index is cleared before refiltering, so no index from the old rows is
            // kept.
            VisorControl.getInstance().setIndexVehicleSelected(this, -1);

            ((ListaVehiculos) getModel()).refilter();

            final FastList<Vehiculo> filters = ((ListaVehiculos) getModel())
                    .getVehiculos();
            VisorControl.getInstance().updateMapList(filters);
        }

        @Override
        public void insertUpdate(final DocumentEvent event) {
            // Same steps as changedUpdate; inserts and removals are the events a plain text field
            // fires while typing.
            VisorControl.getInstance().setIndexVehicleSelected(this, -1);

            ((ListaVehiculos) getModel()).refilter();
            final FastList<Vehiculo> filters = ((ListaVehiculos) getModel())
                    .getVehiculos();
            VisorControl.getInstance().updateMapList(filters);
        }

        @Override
        public void removeUpdate(final DocumentEvent event) {
            // Same steps again, so deleting characters widens the filter and the map list is
            // updated to match.
            VisorControl.getInstance().setIndexVehicleSelected(this, -1);

            ((ListaVehiculos) getModel()).refilter();
            final FastList<Vehiculo> filters = ((ListaVehiculos) getModel())
                    .getVehiculos();
            VisorControl.getInstance().updateMapList(filters);
        }
    }

    /**
     * One label is reused for every row, so each call must set every property it relies on.
     */
    private class JListRender extends JLabel implements ListCellRenderer {

        private static final long serialVersionUID = 1L;

        public JListRender() {
            setOpaque(true);
            setHorizontalAlignment(LEFT);
            setVerticalAlignment(CENTER);
        }

        /*
         * La propiedad alerta controla si la matricula se pinta en rojo o no
         */
        @Override
        public Component getListCellRendererComponent(final JList list,
                final Object value, final int index, final boolean isSelected,
                final boolean cellHasFocus) {

            final Vehiculo car = (Vehiculo) value;

            // A vehicle without coverage gets its icon drawn at 60% opacity, for example a
            // disconnected one out of coverage.
            float opacidad = 1f;

            if (car != null) {

                if (!car.tieneCobertura()) {
                    opacidad = 0.6f;
                }

                // The icon is scaled to 16 by 16 on each call.
                if (car.getConectado()) {
                    setIcon(new ImageIcon(Utiles.getScaledImage(
                            Utiles.CONECTADO16.getImage(), 16, 16, opacidad)));
                } else {
                    setIcon(new ImageIcon(Utiles.getScaledImage(
                            Utiles.DESCONECTADO16.getImage(), 16, 16, opacidad)));
                }

                // Alert rows are bold and, below, red.
                if (car.getAlerta()) {
                    setFont(new Font("Sans Serif", Font.BOLD, 12));
                } else {
                    setFont(new Font("Sans Serif", Font.PLAIN, 12));
                }

                setText(car.getMatricula(JListVehicles.this));

                setBackground(isSelected ? list.getSelectionBackground() : list
                        .getBackground());
                setForeground(isSelected ? list.getSelectionForeground() : list
                        .getForeground());

                // Set after the selection colours, so red wins even on a selected row.
                if (car.getAlerta()) {
                    setForeground(Color.RED);
                }
            }

            // The same label instance is returned for every row.
            return this;
        }

    }

}
