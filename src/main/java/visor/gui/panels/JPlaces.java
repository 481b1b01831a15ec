/*
 * A collapsible search panel: typed text is sent to a background SeekerPlaces worker, its results
 * fill the list model, and clicking a result runs a ShowPlace worker to show that place on the
 * map. The field, button and list share one tracked worker in seekplaces. Enter in the field
 * clicks the button, the button cancels the previous worker before starting a new one, and every
 * text edit cancels the worker and empties the results. The panel observes each worker it starts,
 * and update loads the results into the model and re-enables the button.
 */
package visor.gui.panels;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import fenravio.gui.MainGUI;
import fenravio.gui.components.JCollapsiblePanel;
import fenravio.utilities.GBC;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.VisorControl;
import visor.actions.FullTextSelectorListener;
import visor.data.nominatim.Searchresults;
import visor.elements.MapPlace;
import visor.gui.JListMapMarkers;
import visor.gui.PlacesLayer;
import visor.interfaces.INotificacion;
import visor.interfaces.IObservador;
import visor.model.ModelListPlaces;
import visor.utilities.Utiles;
import visor.workers.SeekerPlaces;
import visor.workers.SeekerPlacesCartoCiudad;
import visor.workers.ShowPlace;

public class JPlaces extends JCollapsiblePanel implements IObservador {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_FIELD_WIDTH = 20;
    private FilterField txtBuscar;
    private JButton btnBuscar;
    private JListMapMarkers lstLugares; // List place
    private ModelListPlaces model; // Model data by default
    private JCheckBox searchOnlySpain;
    private VisorControl vc;
    private SeekerPlacesCartoCiudad seekCartociudadPlaces;
    private SeekerPlaces seekplaces;

    /*
     * Panel de busqueda de lugares
     */
    public JPlaces() {
        super("Search places", new GridBagLayout());
        // The panel starts collapsed. The model must exist before initialize, because the list is
        // built on it there.
        this.setCollapsed(true);
        model = new ModelListPlaces();
        vc = VisorControl.getInstance();
        initialize();

    }

    /**
     * Same as the default constructor, but the given key handler is also attached to the field,
     * the button and the list.
     */
    public JPlaces(MainGUI.KeyHandler ka) {
        super("Search places", new GridBagLayout());
        this.setCollapsed(true);
        model = new ModelListPlaces();
        vc = VisorControl.getInstance();
        initializeWithHandler(ka);

    }

    /**
     * Builds the field, button and result list, and wires the search flow between them.
     */
    private void initialize() {
        txtBuscar = new FilterField();
        txtBuscar.addFocusListener(new FullTextSelectorListener(true));
        txtBuscar.setToolTipText("nº, road, city, province, country");
        txtBuscar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnBuscar.requestFocus();
                // doClick runs the button's action listener, so Enter in the field follows exactly
                // the same path as clicking the button.
                btnBuscar.doClick();
            }
        });

        btnBuscar = new JButton(Utiles.SEEK);
        btnBuscar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Blank input is ignored. The button stays disabled until update runs or the
                // text is edited.
                if (!txtBuscar.getText().trim().isEmpty()) {
                    vc.viewAllFleet(false);
                    btnBuscar.setEnabled(false);
                    lstLugares.clearSelection();
                    // The earlier worker is cancelled before its reference is replaced, so at most
                    // one search is tracked at a time.
                    if (seekplaces != null) {
                        seekplaces.cancel(true);
                    }
                    seekplaces = new SeekerPlaces(txtBuscar.getText());
                    // Registering this panel as listener is what makes the worker's result reach
                    // update, which fills the list and re-enables the button.
                    seekplaces.addListeners(JPlaces.this);
                    seekplaces.execute();
                }
            }
        });

        final GBC eol = GBC.eol().fill(GBC.NONE);
        final GBC std = GBC.std().fill(GBC.HORIZONTAL);
        addContent(txtBuscar, std);
        addContent(btnBuscar, eol.insets(3, 0, 3, 0));
        // The list shows the entries of model, which update fills and clear empties.
        lstLugares = new JListMapMarkers(this, model);
        lstLugares.setFocusable(false);
        lstLugares.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstLugares.addMouseListener(mouseListener);
        JScrollPane scroll = new JScrollPane(lstLugares, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setPreferredSize(new Dimension(50, 100));

        addContent(scroll, eol.insets(0, 0, 0, 0).fill(GBC.HORIZONTAL));
    }

    /**
     * Mirrors initialize line for line, adding only the key handler on the field, button and list.
     * Any change to the search logic has to be made in both methods.
     */
    private void initializeWithHandler(MainGUI.KeyHandler ka) {
        txtBuscar = new FilterField();
        txtBuscar.addFocusListener(new FullTextSelectorListener(true));
        txtBuscar.setToolTipText("nº, road, city, province, country");
        txtBuscar.addKeyListener(ka);
        txtBuscar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnBuscar.requestFocus();
                btnBuscar.doClick();
            }
        });

        btnBuscar = new JButton(Utiles.SEEK);
        btnBuscar.addKeyListener(ka);
        btnBuscar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!txtBuscar.getText().trim().isEmpty()) {
                    vc.viewAllFleet(false);
                    btnBuscar.setEnabled(false);
                    lstLugares.clearSelection();
                    if (seekplaces != null) {
                        seekplaces.cancel(true);
                    }
                    seekplaces = new SeekerPlaces(txtBuscar.getText());
                    seekplaces.addListeners(JPlaces.this);
                    seekplaces.execute();
                }
            }
        });

        final GBC eol = GBC.eol().fill(GBC.NONE);
        final GBC std = GBC.std().fill(GBC.HORIZONTAL);
        addContent(txtBuscar, std);
        addContent(btnBuscar, eol.insets(3, 0, 3, 0));
        lstLugares = new JListMapMarkers(this, model);
        lstLugares.setFocusable(false);
        lstLugares.addKeyListener(ka);
        lstLugares.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstLugares.addMouseListener(mouseListener);
        JScrollPane scroll = new JScrollPane(lstLugares, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setPreferredSize(new Dimension(50, 100));

        addContent(scroll, eol.insets(0, 0, 0, 0).fill(GBC.HORIZONTAL));
    }

    /**
     * Any edit clears the previous results and the place marker and drops a running search, so the
     * list never shows results for text that was changed afterwards. Any edit re-enables the
     * button.
     */
    private final class FilterField extends JTextField implements DocumentListener {

        private static final long serialVersionUID = 1L;

        /**
         * Both constructors register the field as a listener on its own document, so every insert,
         * remove or attribute change calls clear.
         */
        public FilterField(int width) {
            super(width);
            getDocument().addDocumentListener(FilterField.this);
        }

        public FilterField() {
            getDocument().addDocumentListener(FilterField.this);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            clear();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            clear();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            clear();
            // Removal also re-enables the button directly. Insertions re-enable it only through
            // clear, and only once a worker has been created.
            btnBuscar.setEnabled(true);
        }
    }

    // Shows the clicked place on the map, removing a previously selected place marker first
    private final MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent event) {

            ListSelectionModel selectionModel = lstLugares.getSelectionModel();
            // The minimum selection index is -1 when nothing is selected, for example after a
            // click on empty space below the last entry. Such clicks are ignored.
            int index = selectionModel.getMinSelectionIndex();
            if (index > -1) {

                // Me aseguro si hay un marker seleccionado de tipo place que es posible que este pintado en el mapa
                // y removerlo.
                MapMarker m = vc.getSelectedMarkerOnMap();
                if (m instanceof MapPlace) {
                    vc.removeSelectedMarker();
                    m = null;
                }

                // The cast relies on the model holding Searchresults.Place entries, which update
                // stores from the search result.
                Searchresults.Place lugar = (Searchresults.Place) lstLugares.getSelectedValue();

                // ShowPlace is started with execute, so the place is shown in the background and
                // the click handler returns at once.
                ShowPlace showPlace = new ShowPlace(lugar);
                showPlace.execute();
            }

        }
    };

    /**
     * This runs on every document change. It drops a running search, which is for the old text,
     * empties the list, removes the places layer from the preview map, and removes a selected
     * MapPlace marker.
     */
    private void clear() {

        // Removing the listeners as well as cancelling keeps a late-finishing worker from calling
        // update and refilling the list for text that has since changed. The reference is kept, so
        // later edits cancel the same worker again.
        if (seekplaces != null) {
            seekplaces.cancel(true);
            seekplaces.removeListeners();
            btnBuscar.setEnabled(true);
        }

        // The list is touched only when it has entries, so edits made while the list is empty skip
        // the clearing.
        if (model.getSize() > 0) {
            lstLugares.clearSelection();
            model.clearPlaces();

        }

        // The layer is looked up by its class. The result is null when no places layer is on the
        // map, and then nothing is removed.
        PlacesLayer placeslayer = (PlacesLayer) Utiles.searchLayer(PlacesLayer.class);
        if (placeslayer != null) {

            MainGUI.getMainGUI().previewMap.removeMapLayer(placeslayer);

        }

        // Me aseguro si hay un marker seleccionado de tipo place que es posible que este pintado en el mapa
        // y removerlo.
        MapMarker m = vc.getSelectedMarkerOnMap();
        if (m instanceof MapPlace) {
            vc.removeSelectedMarker();
            m = null;
        }

    }

    @Override
    public void update(INotificacion<?, ?> data) {
        // SeekerPlaces[]{Searchresults}
        if (data.getContent() != null && (data.getHandler() instanceof SeekerPlaces)) {
            // Only notifications that carry content and come from a SeekerPlaces worker replace
            // the list. Other notifications leave the results as they are.
            model.setListPlaces(((Searchresults) data.getContent()).getPlace());
        }
        // The button is re-enabled on every notification, including ones with null content, so a
        // search that returns nothing does not leave the button disabled.
        btnBuscar.setEnabled(true);
    }

}
