/*
 * Builds the Swing panel shown for one travel route: a header with the route title and
 * export/center buttons, then tabs with a positions table, optional Canbus data and a shared
 * tabbed area of charts. The constructor creates the table model from the route layer's list,
 * builds every component once, then adds itself to the parent tabbed pane. The chart builders turn
 * the model's positions into JFreeChart time series, a 3D pie of time per driving state and HTML
 * summaries. The `createCollection*` and `loadDataSensors` helpers fill the collections and arrays
 * that the chart builders pass in. Row selection in the positions table is forwarded to
 * `VisorControl`, and clicks on speed-chart points select table rows.
 */
package visor.gui.tabs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import javolution.util.FastTable;

import fenravio.gui.MainGUI;
import fenravio.utilities.Utilities;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.Rotation;
import org.openstreetmap.gui.jmapviewer.Pop;

import visor.User;
import visor.VisorControl;
import visor.actions.ActionExportToKMZ;
import visor.actions.CenterViewPositions;
import visor.elements.Canbus;
import visor.elements.PositionPath;
import visor.elements.Sensor;
import visor.elements.TipoSensor;
import visor.enumeration.EarthMeasure;
import visor.gui.GraphicsTimeslots;
import visor.gui.TravelLayer;
import visor.model.TableModelCanbus;
import visor.model.TableModelPath;
import visor.utilities.Utiles;

public class JTabContentsTravel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static Logger log = Logger.getLogger(JTabContentsTravel.class);

    /**
     * Parent pane this panel adds itself to; the constructor rejects null, so it is never null
     * after construction.
     */
    private JTabbedPane tabbedpane = null;
    /**
     * One tabbed pane shared by all chart builders; its tabs appear in call order: Speed, Analog
     * sensors, Digital sensors, Times, Intervals, each only when its builder has data (Intervals
     * always).
     */
    private JTabbedPane tabbedpaneGraphics = new JTabbedPane();
    private JPanel titlePanel;
    private JPanel wrapperPanel;

    /**
     * Route layer supplying the position list, title and current-position index; the table model
     * wraps the same list.
     */
    private TravelLayer routeLayer;
    private JTable positionsTable;
    private TableModelPath tablemodel;
    /**
     * Canbus rows; may be null, in which case no Canbus tab is built and no Canbus dataset method
     * is reached.
     */
    private TableModelCanbus valuesCanbus;

    /**
     * Static, so one setting affects every instance; when true the Speed tab also gets the
     * clipboard button and the HTML summary table.
     */
    public static boolean extendido = false;
    /**
     * Sum of metres over segments whose later point moves at 5 Km/h or more, accumulated by
     * `createCollectionVelocityValues`; it starts at 0 and is only added to there.
     */
    private double distanceInMeters;

    /**
     * Constructor
     * 
     * @param tabbedPane   Parent component (tabbed pane)
     * @param title    Tab title
     */
    public JTabContentsTravel(JTabbedPane tabbedPane, String title, TravelLayer routelayer, TableModelCanbus valuesCanbus, MainGUI.KeyHandler ka) {
        // Checked first so that a null parent fails before any component is built.
        if (tabbedPane == null)
            throw new NullPointerException("TabbedPane is null");
        tabbedpane = tabbedPane;
        this.valuesCanbus = valuesCanbus;
        routeLayer = routelayer;
        // The model must exist before `initTabComponents`, because the toolbar actions, the
        // positions table and every chart read its position list.
        tablemodel = new TableModelPath(routelayer.getList());

        // All components are built before the panel joins the parent pane, so the tab appears
        // fully populated.
        initTabComponents(ka);

        // The tab gets a null title here.
        tabbedpane.addTab(null, this);

    }

    private void initTabComponents(MainGUI.KeyHandler ka) {
        this.setLayout(new GridBagLayout());
        this.setOpaque(false);
        // Order matters: the top and center builders add into `wrapperPanel`, which only exists
        // once this call has run.
        createWrapperPanel();
        createTopPanel();
        createCenterPanel(ka);
    }

    public TableModelPath getTravelModel() {
        return tablemodel;
    }

    public TravelLayer getLayer() {
        return routeLayer;
    }

    public JTabbedPane getOwner() {
        return tabbedpane;
    }

    /**
     * Selecting a row fires `TableSelectionHandler`, which forwards the position to
     * `VisorControl`; negative indices are ignored so -1 can mean "nothing".
     */
    public void setSelectionIndex(int index) {
        if (index > -1) {
            ListSelectionModel lsmodel = positionsTable.getSelectionModel();
            lsmodel.setSelectionInterval(index, index);
        }
    }

    /**
     * Clears the layer's current position, its table row and its selected flag, and hides the
     * preview map balloon; does nothing when the layer index is already -1.
     */
    public void setUnselectionCurrentPosition() {
        int index = routeLayer.getIndexCurrentPosition();
        if (index > -1) {
            ListSelectionModel lsmodel = positionsTable.getSelectionModel();
            // Removing the interval fires `TableSelectionHandler` synchronously while the layer
            // index still holds the old value; with nothing selected it receives index -1 and
            // passes a null position on.
            lsmodel.removeSelectionInterval(index, index);
            tablemodel.getPositions().get(index).setSelected(false);
            routeLayer.setIndexCurrentPosition(-1);
            // Setting the balloon field to null hides the open balloon on the preview map.
            MainGUI.getMainGUI().previewMap.globoVisible = null;
        }
    }

    private void createWrapperPanel() {
        wrapperPanel = new JPanel(new GridBagLayout());
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        Border margin = new EmptyBorder(3, 3, 3, 3);
        wrapperPanel.setBorder(new CompoundBorder(border, margin));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        // Weights of 1.0 with BOTH fill make the wrapper take all space in this panel's single
        // cell.
        this.add(wrapperPanel, gbc);
    }

    private void createTopPanel() {
        String value = routeLayer.getTitleRoute();
        JLabel etiquetaTitulo = new JLabel(value);
        // The named font falls back to the platform default if it is not installed.
        etiquetaTitulo.setFont(new Font("Free Sans Bold", Font.BOLD, 12));
        titlePanel = new JPanel();
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.PAGE_AXIS));
        titlePanel.add(etiquetaTitulo);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setFocusable(false);
        addButtonsToolBar(toolBar);

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        rightPanel.add(toolBar);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridheight = 1;
        // RELATIVE makes the title the next-to-last cell of its row, so the toolbar added with
        // REMAINDER shares row 0 and sits at the right.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        wrapperPanel.add(titlePanel, gbc);
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        wrapperPanel.add(rightPanel, gbc);
    }

    private void addButtonsToolBar(JToolBar toolbar) {
        JButton btnExportToKMZ = new JButton(Utiles.EXPORT_POSITIONS);
        btnExportToKMZ.setFocusable(false);
        btnExportToKMZ.setToolTipText("Export to KMZ/GPX file");
        // Both actions get the model's position list, the same list the table shows.
        btnExportToKMZ.addActionListener(new ActionExportToKMZ(tablemodel.getPositions()));

        JButton btnCenterView = new JButton(Utiles.VIEW_POSITIONS);
        btnCenterView.setFocusable(false);
        btnCenterView.setToolTipText("View on map"); //$NON-NLS-1$
        btnCenterView.addActionListener(new CenterViewPositions(tablemodel.getPositions()));

        toolbar.add(btnExportToKMZ);
        toolbar.addSeparator();
        toolbar.add(btnCenterView);
    }

    /**
     * Fixes the widths of columns 2 and 3 (`columnCourse` 60 px, `columnSpeed` 85 px); the model
     * must have at least four columns or `getColumn` throws.
     */
    private void setColumnSizes(JTable table) {

        if (table != null) {
            TableColumn columnCourse = table.getColumnModel().getColumn(2);
            columnCourse.setPreferredWidth(60);
            columnCourse.setMaxWidth(60);

            TableColumn columnSpeed = table.getColumnModel().getColumn(3);
            columnSpeed.setPreferredWidth(85);
            columnSpeed.setMaxWidth(85);
        }
    }

    private void createCenterPanel(MainGUI.KeyHandler ka) {

        JTabbedPane tabbedPaneContainer = new JTabbedPane();

        createTabTravel(tabbedPaneContainer, ka);

        // The Canbus tab is added only when a model exists and holds at least one row, so the
        // container may hold just the Route tab.
        if (valuesCanbus != null)
            if (valuesCanbus.getValuesCanbus().size() > 0) {
                createTabCanbus(tabbedPaneContainer);
            }

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        // Row 1 spans both columns of the header row above, under the title and the toolbar.
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        wrapperPanel.add(tabbedPaneContainer, gbc);
    }

    /**
     * Stacks three rows in `tablePanel`: the Canbus table at row 0, the RPM/fuel chart at row 1
     * (placed by `createPanelCanbusGraphics`) and the HTML summary at row 2.
     */
    private void createTabCanbus(JTabbedPane tabContainer) {

        JPanel panelContainer = new JPanel(new GridBagLayout());
        JPanel tablePanel = new JPanel(new GridBagLayout());
        JTable canbusTable = new JTable();
        canbusTable.setModel(valuesCanbus);
        canbusTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        canbusTable.setFillsViewportHeight(true);
        JScrollPane scrollTable = new JScrollPane(canbusTable);
        scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        tablePanel.add(scrollTable, gbc);
        // Must run after the table is added with the same constraints layout; it places its chart
        // at gridy 1 with its own constraints object.
        createPanelCanbusGraphics(tablePanel);

        JEditorPane summary = new JEditorPane();
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        Border margin = new EmptyBorder(3, 3, 3, 3);
        summary.setBorder(new CompoundBorder(border, margin));
        summary.setFont(new Font("Sans Serif", Font.PLAIN, 10));
        summary.setFocusable(false);
        summary.setEditable(false);
        summary.setContentType("text/html");
        summary.setAutoscrolls(false);
        summary.setBackground(Color.white);
        // Summary values come straight from the Canbus model; `existGap()` decides whether the
        // alert row with the icon is shown.
        summary.setText(makeHTMLCanbus(valuesCanbus.existGap(), valuesCanbus.getJourneyTime(), valuesCanbus.getLitersConsumed(), valuesCanbus.getKilometersTraveled(),
                valuesCanbus.getLitersConsumedFor100Kms()));
        // `weighty` is still 1.0 from the table constraints, so the summary row also receives part
        // of the extra vertical space.
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        tablePanel.add(summary, gbc);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        panelContainer.add(tablePanel, gbc);
        tabContainer.addTab("Canbus", panelContainer);
    }

    /**
     * Positions table in row 0 and the shared chart tabs in row 1 of `panelContainer`; each chart
     * builder places `tabbedpaneGraphics` at gridy 1.
     */
    private void createTabTravel(JTabbedPane tabContainer, MainGUI.KeyHandler ka) {
        JPanel panelContainer = new JPanel(new GridBagLayout());
        JPanel tablePanel = new JPanel(new GridBagLayout());
        positionsTable = new JTable();
        positionsTable.setModel(tablemodel);
        positionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection lets the handler read one index via `getMinSelectionIndex`.
        positionsTable.getSelectionModel().addListSelectionListener(new TableSelectionHandler());
        positionsTable.addKeyListener(ka);
        positionsTable.setFillsViewportHeight(true);
        JScrollPane scrollTable = new JScrollPane(positionsTable);
        scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Called after the model is set, because the column model only has its columns once the
        // model is attached.
        setColumnSizes(positionsTable);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;
        tablePanel.add(scrollTable, gbc);
        // Reuses the same constraints (gridy 0, BOTH fill) for `tablePanel` inside the outer
        // container.
        panelContainer.add(tablePanel, gbc);

        // The call order fixes the order of tabs in `tabbedpaneGraphics`.
        createPanelTravelGraphics(panelContainer);
        createPanelSensorsGraphics(panelContainer);
        createPanelGraphicsTimeTravel(panelContainer);
        createPanelGraphicsTimeslots(panelContainer, ka);

        tabContainer.addTab("Route", panelContainer);

    }

    /**
     * Builds an HTML table with one label/value row per figure plus an optional alert row; floats
     * get two decimals in the default locale, e.g. 7.456 becomes "7.46".
     */
    private String makeHTMLCanbus(boolean showAlert, long journeyTime, float litersConsumed, float kmsTraveled, float litersFor100Kms) {
        StringBuilder out = new StringBuilder();
        String valueLfor100Km = "-";
        // Non-finite consumption per 100 km (infinite or NaN) is shown as "-" instead of a number.
        if (!Float.isInfinite(litersFor100Kms) && !Float.isNaN(litersFor100Kms))
            valueLfor100Km = String.format("%.2f", litersFor100Kms);
        out.append("<TABLE>");
        out.append("<CAPTION><B>Summary</B></CAPTION><TR>");
        if (showAlert) {
            // The icon's `toString()` is placed directly into the SRC attribute.
            out.append("<TR><TD><IMG SRC='" + Utilities.loadResourceImageIcon("new.png").toString()
                    + "'><B> &nbsp; &nbsp;Canbus presenta desfases con respecto a la línea de tiempo del recorrido.</B></IMG></TD></TR>");
        }
        // `journeyTime` is printed as the raw long, with no unit conversion.
        out.append("<TR><TD><B>Horas Motor: </B>" + Long.toString(journeyTime) + "</TD></TR>");
        out.append("<TR><TD><B>Kms. Recorridos: </B>" + String.format("%.2f", kmsTraveled) + "</TD></TR>");
        out.append("<TR><TD><B>Litros Consumidos: </B>" + String.format("%.2f", litersConsumed) + "</TD></TR>");
        out.append("<TR><TD><B>Consumo a los 100 Kms.: </B>" + valueLfor100Km + "</TD></TR>");
        out.append("</TABLE>");
        return out.toString();
    }

    /**
     * Builds one header row from `summaryColumns` and one data row from `summaryVelocity`, cell by
     * cell; values go into the HTML unescaped, and a null summary yields an empty string, leaving
     * the pane blank.
     */
    private String makeHTMLTable(String[] summaryVelocity, String[] summaryColumns) {
        StringBuilder out = new StringBuilder();
        if (summaryVelocity != null) {
            out.append("<TABLE>");
            out.append("<CAPTION><B>Summary</B></CAPTION><TR>");
            // Only `summaryVelocity` is null-checked; `summaryColumns` must be non-null whenever
            // the summary is.
            for (int i = 0; i < summaryColumns.length; i++) {
                out.append("<TH>");
                out.append(summaryColumns[i]);
                out.append("</TH>");
            }
            out.append("</TR><TR>");
            for (int i = 0; i < summaryVelocity.length; i++) {
                out.append("<TD>");
                out.append(summaryVelocity[i]);
                out.append("</TD>");
            }
            out.append("</TR>");
            out.append("</TABLE>");
        }
        return out.toString();
    }

    /**
     * Builds a fixed four-column header and one row per array; the arrays built by
     * `createCollectionsGraphicsSensors` hold name, max, min and mean in that order, matching the
     * header.
     */
    private String makeHTMLTable(FastTable<String[]> list) {
        StringBuilder out = new StringBuilder();

        if (list != null) {
            out.append("<TABLE><TR>");
            out.append("<TH>Summary</TH><TH>Max.</TH><TH>Mín.</TH><TH>Mean</TH></TR>");
            for (String[] values : list) {
                out.append("<TR>");
                int rows = values.length;
                // Each array's length sets the number of cells in its row, so a shorter array
                // leaves trailing header columns empty.
                for (int r = 0; r < rows; r++) {
                    out.append("<TD>");
                    out.append(values[r]);
                    out.append("</TD>");
                }
                out.append("</TR>");
            }
            out.append("</TABLE>");
        }
        return out.toString();
    }

    /**
     * Stacks an RPM subplot and a fuel-percentage subplot over one shared date axis; a subplot
     * whose dataset is null is left out, and the chart goes into row 1 of the container.
     */
    private void createPanelCanbusGraphics(JPanel container) {

        XYPlot subplotRPM = null;
        XYPlot subplotPercentTank = null;
        // A combined plot uses one domain axis for all subplots, so both series line up in time;
        // the subplots therefore get a null domain axis.
        CombinedDomainXYPlot plot = new CombinedDomainXYPlot();
        DateAxis xAxis = new DateAxis();
        xAxis.setDateFormatOverride(new SimpleDateFormat("dd/MM HH:mm:ss"));
        plot.setDomainAxis(xAxis);

        XYDataset datasetRPM = getDatasetRPM();
        if (datasetRPM != null) {

            // Tooltip pattern {0}: {2} at {1} shows series name, value (no decimals) and the time
            // as dd/MM HH:mm:ss.
            StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2} at {1}", new SimpleDateFormat("dd/MM HH:mm:ss"), new DecimalFormat("####0"));
            XYItemRenderer renderer1 = new StandardXYItemRenderer();
            renderer1.setToolTipGenerator(ttg);
            renderer1.setSeriesStroke(0, new BasicStroke(3.0f));
            renderer1.setSeriesPaint(0, new Color(16, 160, 185)); // Azul

            NumberAxis rangeAxis1 = new NumberAxis("R.P.M");
            subplotRPM = new XYPlot(datasetRPM, null, rangeAxis1, renderer1);
            subplotRPM.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            subplotRPM.setDomainGridlinePaint(Color.lightGray);
            subplotRPM.setRangeGridlinePaint(Color.lightGray);
            subplotRPM.setDomainGridlineStroke(new BasicStroke(1.0f));
            subplotRPM.setRangeGridlineStroke(new BasicStroke(1.0f));
            subplotRPM.setBackgroundPaint(Color.white);
            subplotRPM.setNoDataMessage("Not enough data");
            // Both subplots get weight 1, so they share the height equally; in vertical
            // orientation the RPM plot, added first, is on top.
            plot.add(subplotRPM, 1);
        }
        // percentTank
        XYDataset datasetPercentTank = getDatasetPercentTank();
        if (datasetPercentTank != null) {

            StandardXYToolTipGenerator ttg2 = new StandardXYToolTipGenerator("{0}: {2} at {1}", new SimpleDateFormat("dd/MM HH:mm:ss"), new DecimalFormat("##0"));
            XYItemRenderer renderer2 = new StandardXYItemRenderer();
            renderer2.setToolTipGenerator(ttg2);
            renderer2.setSeriesStroke(0, new BasicStroke(3.0f));
            renderer2.setSeriesPaint(0, new Color(45, 144, 18)); // verde

            NumberAxis rangeAxis2 = new NumberAxis("% Combustible");
            // A fixed 0–100 range keeps the fuel percentage scale stable no matter what the data
            // contains.
            rangeAxis2.setRange(0, 100);
            rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            rangeAxis2.setAutoRangeIncludesZero(false);
            subplotPercentTank = new XYPlot(datasetPercentTank, null, rangeAxis2, renderer2);
            subplotPercentTank.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            subplotPercentTank.setDomainGridlinePaint(Color.lightGray);
            subplotPercentTank.setRangeGridlinePaint(Color.lightGray);
            subplotPercentTank.setDomainGridlineStroke(new BasicStroke(1.0f));
            subplotPercentTank.setRangeGridlineStroke(new BasicStroke(1.0f));
            subplotPercentTank.setBackgroundPaint(Color.white);
            subplotPercentTank.setNoDataMessage("Not enough data");
            plot.add(subplotPercentTank, 1);
        }

        // 20 units of space between the stacked subplots.
        plot.setGap(20.0);
        plot.setOrientation(PlotOrientation.VERTICAL);

        // The true argument adds a legend listing both series.
        JFreeChart chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setBackground(Color.white);
        // Preferred height 180 px; the GridBag weights still let the chart grow.
        chartPanel.setPreferredSize(new Dimension(200, 180));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.BOTH;

        container.add(chartPanel, gbc);
    }

    private XYDataset getDatasetPercentTank() {

        TimeSeriesCollection dataset = null;
        try {

            // Only reached from the Canbus tab, which exists only when `valuesCanbus` is non-null,
            // so the dereference here does not see null.
            FastTable<Canbus> dataCanbus = valuesCanbus.getValuesCanbus();
            if (dataCanbus != null) {
                TimeSeries timeseries = new TimeSeries("% Combustible", Second.class);

                for (Canbus canbus : dataCanbus) {
                    // `Second` truncates to whole seconds and `addOrUpdate` replaces, so of two
                    // rows in the same second only the last tank value remains.
                    Second segundos = new Second(canbus.getDate());
                    timeseries.addOrUpdate(segundos, canbus.getPercentTank());
                }
                dataset = new TimeSeriesCollection();
                dataset.addSeries(timeseries);
            }

        } catch (Exception e) {
            // On failure the dataset is still null (it is assigned after the loop), so the fuel
            // subplot is left out.
            log.error("Fallo al procesar datos CANBUS(% Combustible) - " + e.getMessage());
        }
        return dataset;
    }

    /**
     * Same as `getDatasetPercentTank` but plots `getRPM()`; null data or any exception yields
     * null, and the RPM subplot is then omitted.
     */
    private XYDataset getDatasetRPM() {
        TimeSeriesCollection dataset = null;
        try {
            FastTable<Canbus> dataCanbus = valuesCanbus.getValuesCanbus();
            if (dataCanbus != null) {
                TimeSeries timeseries = new TimeSeries("R.P.M", Second.class);
                for (Canbus canbus : dataCanbus) {
                    Second segundos = new Second(canbus.getDate());
                    timeseries.addOrUpdate(segundos, canbus.getRPM());
                }
                dataset = new TimeSeriesCollection();
                dataset.addSeries(timeseries);
            }
        } catch (Exception e) {
            log.error("Fallo al procesar datos CANBUS(R.P.M) - " + e.getMessage());
        }

        return dataset;

    }

    private void createPanelTravelGraphics(JPanel container) {
        TimeSeriesCollection dataVelocity = new TimeSeriesCollection();
        // Filled by `createCollectionVelocityValues` in the order of `summaryColumns`: max, min,
        // mean, distance.
        String[] summaryVelocity = new String[4];
        String summaryColumns[] = {"Max.", "Mín.", "Mean.", "Dist."};
        JEditorPane summary = null;
        createCollectionVelocityValues(dataVelocity, summaryVelocity);
        // If building the speed series threw, the collection is empty and no Speed tab is added at
        // all.
        if (dataVelocity.getSeries().size() > 0) {
            JFreeChart chart = null;
            boolean zoom = false;
            // Mouse zoom is enabled only when the series has at least two points, since a
            // one-point chart has no range to zoom into.
            if (dataVelocity.getSeries(0).getItemCount() > 1)
                zoom = true;
            else
                zoom = false;

            // Arguments after the dataset turn on the legend and tooltips and turn off URLs.
            chart = ChartFactory.createTimeSeriesChart(null, null, null, dataVelocity, true, true, false);

            chart.setBackgroundPaint(Color.white);
            XYPlot plot = (XYPlot) chart.getPlot();
            plot.getRenderer().setSeriesStroke(0, new BasicStroke(3.0f));
            plot.getRenderer().setSeriesPaint(0, new Color(16, 160, 185)); // Azul

            plot.setDomainGridlineStroke(new BasicStroke(1.0f));
            plot.setRangeGridlineStroke(new BasicStroke(1.0f));
            plot.setBackgroundPaint(Color.white);
            plot.setDomainGridlinePaint(Color.lightGray);
            plot.setRangeGridlinePaint(Color.lightGray);
            plot.setNoDataMessage("Not enough data");

            XYItemRenderer itemRender = plot.getRenderer();
            StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2} at {1}", new SimpleDateFormat("dd/MM HH:mm:ss"), new DecimalFormat("##"));
            itemRender.setToolTipGenerator(ttg);
            plot.setRenderer(itemRender);

            DateAxis axis = (DateAxis) plot.getDomainAxis();
            axis.setDateFormatOverride(new SimpleDateFormat("dd/MM HH:mm:ss"));
            NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
            // Integer tick units keep the speed axis labels at whole numbers.
            TickUnits units = (TickUnits) NumberAxis.createIntegerTickUnits();
            numberaxis.setAutoRangeIncludesZero(true);
            numberaxis.setStandardTickUnits(units);

            ChartPanel chartPanel = new ChartPanel(chart);

            chartPanel.setBackground(Color.white);
            chartPanel.setPreferredSize(new Dimension(200, 220));
            // The second argument false restricts zoom to the time axis only.
            chartPanel.setMouseZoomable(zoom, false);
            chartPanel.addChartMouseListener(new ChartMouseListener() {

                @Override
                public void chartMouseClicked(ChartMouseEvent e) {
                    // The clicked entity and its area are printed to standard output before any
                    // check.
                    ChartEntity entity = e.getEntity();
                    System.out.println(entity + " " + entity.getArea());
                    if (entity instanceof XYItemEntity) {
                        // The item index counts series items, which equals the table row only
                        // while no two positions fall in the same second, since `addOrUpdate`
                        // merges those into one item.
                        int item = ((XYItemEntity) entity).getItem();
                        // Selecting the row fires `TableSelectionHandler`, so a chart click has
                        // the same effect as clicking the row.
                        positionsTable.setRowSelectionInterval(item, item);
                    }
                }

                @Override
                public void chartMouseMoved(ChartMouseEvent arg0) {

                }
            });
            final GridBagConstraints gbcPanelGraphics = new GridBagConstraints();
            gbcPanelGraphics.gridx = 0;
            gbcPanelGraphics.gridy = 0;
            gbcPanelGraphics.gridheight = 1;
            // The chart spans four grid columns so the clipboard button below can sit in column 0
            // alone.
            gbcPanelGraphics.gridwidth = 4;
            gbcPanelGraphics.weightx = 1.0;
            gbcPanelGraphics.weighty = 1.0;
            gbcPanelGraphics.anchor = GridBagConstraints.FIRST_LINE_START;
            gbcPanelGraphics.fill = GridBagConstraints.BOTH;
            gbcPanelGraphics.insets = new Insets(5, 0, 3, 0);

            JPanel panelGraphics = new JPanel(new GridBagLayout());
            panelGraphics.setBackground(Color.white);

            panelGraphics.add(chartPanel, gbcPanelGraphics);
            if (extendido) {

                String popTitle = "Summary copied to clipboard";
                String createdMessage = "";
                // Four lines, one per summary column, e.g. "Max." padded to five characters gives
                // "Max.  87 Km/h"; the message is fixed once here, when the panel is built.
                for (int i = 0; i < 4; i++) {
                    createdMessage += String.format("%-5s %s \n", summaryColumns[i], summaryVelocity[i]);
                }
                // Final copy so the anonymous listener below can capture it.
                final String popMessage = createdMessage;

                // Vertical fill keeps the clipboard button from stretching across the chart's
                // width.
                gbcPanelGraphics.fill = GridBagConstraints.VERTICAL;
                gbcPanelGraphics.gridy = 1;
                gbcPanelGraphics.gridx = 0;
                gbcPanelGraphics.gridheight = 1;
                gbcPanelGraphics.gridwidth = 1;

                JButton btnClipboard = new JButton(Utiles.CLIPBOARD);
                btnClipboard.setBorderPainted(false);
                btnClipboard.setFocusPainted(false);
                btnClipboard.setContentAreaFilled(false);
                btnClipboard.setFocusable(false);
                btnClipboard.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Toolkit toolkit = Toolkit.getDefaultToolkit();
                        Clipboard clipboard = toolkit.getSystemClipboard();
                        StringSelection strSel = new StringSelection(popMessage);
                        // A null owner means no callback when another program replaces the
                        // clipboard contents.
                        clipboard.setContents(strSel, null);
                        // Shows a notification with the same text that was copied, using the given
                        // foreground and background colours.
                        Pop.showNoti(popTitle, popMessage, new Color(73, 175, 199), new Color(233, 246, 252));
                    }

                });
                panelGraphics.add(btnClipboard, gbcPanelGraphics);
                gbcPanelGraphics.gridy = 2;
                gbcPanelGraphics.gridx = 0;
                gbcPanelGraphics.gridwidth = 4;
                // Row 2 with gridwidth 4 puts the HTML summary under both chart and button across
                // the full width.
                summary = new JEditorPane();
                summary.setFont(new Font("Sans Serif", Font.PLAIN, 10));
                summary.setFocusable(false);
                summary.setEditable(false);
                summary.setContentType("text/html");
                summary.setAutoscrolls(false);
                summary.setBackground(Color.white);
                summary.setText(makeHTMLTable(summaryVelocity, summaryColumns));
                panelGraphics.add(summary, gbcPanelGraphics);
            }

            // Horizontal scrolling is disabled so the chart and summary shrink to the tab width,
            // and only the height scrolls.
            JScrollPane scrollGraphics = new JScrollPane(panelGraphics, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            tabbedpaneGraphics.addTab("Speed", scrollGraphics);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.fill = GridBagConstraints.BOTH;

            // Adding the shared pane again moves it rather than duplicating it, since Swing
            // removes a component from its current parent first; it stays at row 1.
            container.add(tabbedpaneGraphics, gbc);
        }
    }

    /**
     * Creates sensors chart
     * 
     * @param container The panel to draw
     */
    private void createPanelSensorsGraphics(JPanel container) {

        TimeSeriesCollection datasetAnalogicSensors = new TimeSeriesCollection();
        TimeSeriesCollection datasetDigitalSensors = new TimeSeriesCollection();
        ArrayList<String> digitalstatusNames = new ArrayList<String>();
        FastTable<String[]> summaryAnalogicSensors = new FastTable<String[]>();
        // Fills the analog and digital collections, the digital status labels and one summary
        // array per analog sensor.
        createCollectionsGraphicsSensors(datasetAnalogicSensors, datasetDigitalSensors, digitalstatusNames, summaryAnalogicSensors);

		 // Two extra analog series built straight from the positions, one for sensors of type "T"
		 // and one for type "L"; other types are skipped here.
		 TimeSeries timeSerie_temp = new TimeSeries("sonda temp 1", Second.class);
		 TimeSeries timeSerie_luz = new TimeSeries("nivel luz", Second.class);

		 FastTable<PositionPath> posiciones = tablemodel.getPositions();

		 // Nothing here is caught, so an unparsable value throws out of the constructor. Of two
		 // readings of one kind within the same second, the last is kept.
		 for(int i=0;i<posiciones.size();i++){
		 Date fecha = posiciones.get(i).getPositionDate(false);
		 List<Sensor> sensores = posiciones.get(i).getListaSensores();

		 for(Sensor s:sensores){
		 // Commas are turned into dots so values written with a decimal comma still parse with
		 // `Float.parseFloat`.
		 String value = s.getSensorValue().replace(',', '.');
		 float val = Float.parseFloat(value);
		 Second seg = new Second(fecha);
		 if ("T".equals(s.getTipo()))
		 timeSerie_temp.addOrUpdate(seg,val);
		 else if ("L".equals(s.getTipo()))
		 timeSerie_luz.addOrUpdate(seg,val);
		 }
		 }

		 // Empty series are left out so they get no legend entry or colour slot.
		 if(!timeSerie_temp.isEmpty())
		 datasetAnalogicSensors.addSeries(timeSerie_temp);
		 if(!timeSerie_luz.isEmpty())
		 datasetAnalogicSensors.addSeries(timeSerie_luz);

        // The analog tab is built only when at least one series exists.
        if (datasetAnalogicSensors.getSeries().size() > 0) {
            JFreeChart chart = null;
            boolean zoom = false;
            // Zoom depends only on the first series having two or more points.
            if (datasetAnalogicSensors.getSeries(0).getItemCount() > 1)
                zoom = true;
            else
                zoom = false;

            chart = ChartFactory.createTimeSeriesChart(null, null, null, datasetAnalogicSensors, true, true, false);

            chart.setBackgroundPaint(Color.white);
            XYPlot plot = (XYPlot) chart.getPlot();

            // Strokes and colours are set for series 0–3 only; a fifth series keeps the renderer's
            // default look.
            plot.getRenderer().setSeriesStroke(0, new BasicStroke(3.0f));
            plot.getRenderer().setSeriesStroke(1, new BasicStroke(3.0f));
            plot.getRenderer().setSeriesStroke(2, new BasicStroke(3.0f));
            plot.getRenderer().setSeriesStroke(3, new BasicStroke(3.0f));

            plot.getRenderer().setSeriesPaint(0, new Color(45, 144, 18)); // verde
            plot.getRenderer().setSeriesPaint(1, new Color(16, 160, 185)); // Azul
            plot.getRenderer().setSeriesPaint(2, new Color(128, 0, 0)); // Rojo
            plot.getRenderer().setSeriesPaint(3, new Color(214, 74, 216)); // magenta

            plot.setDomainGridlineStroke(new BasicStroke(1.0f));
            plot.setRangeGridlineStroke(new BasicStroke(1.0f));
            plot.setBackgroundPaint(Color.white);
            plot.setDomainGridlinePaint(Color.lightGray);
            plot.setRangeGridlinePaint(Color.lightGray);
            plot.setNoDataMessage("Not enough data");
            XYItemRenderer itemRender = plot.getRenderer();
            // Tooltips show up to two decimals of the analog value.
            StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2} at {1}", new SimpleDateFormat("dd/MM HH:mm:ss"), new DecimalFormat("#.##"));
            itemRender.setToolTipGenerator(ttg);
            plot.setRenderer(itemRender);
            DateAxis axis = (DateAxis) plot.getDomainAxis();
            axis.setDateFormatOverride(new SimpleDateFormat("dd/MM HH:mm:ss"));

            ChartPanel chartPanel = new ChartPanel(chart);

            chartPanel.setBackground(Color.white);
            chartPanel.setPreferredSize(new Dimension(200, 220));
            chartPanel.setMouseZoomable(zoom, false);

            // Summary of every analog sensor from `createCollectionsGraphicsSensors`; the two
            // type-letter series above have no row here.
            final JEditorPane summary = new JEditorPane();
            Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            Border margin = new EmptyBorder(3, 3, 3, 3);
            summary.setBorder(new CompoundBorder(border, margin));
            summary.setFont(new Font("Sans Serif", Font.PLAIN, 10));
            summary.setFocusable(false);
            summary.setEditable(false);
            summary.setContentType("text/html");
            summary.setAutoscrolls(false);
            summary.setBackground(Color.white);
            summary.setText(makeHTMLTable(summaryAnalogicSensors));

            final GridBagConstraints gbcPanelGraphics = new GridBagConstraints();
            gbcPanelGraphics.gridx = 0;
            gbcPanelGraphics.gridy = 0;
            gbcPanelGraphics.gridheight = 1;
            gbcPanelGraphics.gridwidth = 1;
            gbcPanelGraphics.weightx = 1.0;
            gbcPanelGraphics.weighty = 1.0;
            gbcPanelGraphics.anchor = GridBagConstraints.FIRST_LINE_START;
            gbcPanelGraphics.fill = GridBagConstraints.BOTH;
            gbcPanelGraphics.insets = new Insets(5, 0, 3, 0);

            JPanel panelGraphics = new JPanel(new GridBagLayout());
            panelGraphics.setBackground(Color.white);

            panelGraphics.add(chartPanel, gbcPanelGraphics);
            // The summary in row 1 fills horizontally with weight 0 in x, so the chart takes the
            // remaining width.
            gbcPanelGraphics.gridy = 1;
            gbcPanelGraphics.weightx = 0.0;
            gbcPanelGraphics.fill = GridBagConstraints.HORIZONTAL;
            panelGraphics.add(summary, gbcPanelGraphics);
            JScrollPane scrollGraphics = new JScrollPane(panelGraphics, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            tabbedpaneGraphics.addTab("Analog sensors", scrollGraphics);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.fill = GridBagConstraints.BOTH;

            container.add(tabbedpaneGraphics, gbc);
        }

        // Digital statuses are plotted independently of the analog block above and get their own
        // tab.
        if (datasetDigitalSensors.getSeries().size() > 0) {
            JFreeChart chart = null;
            boolean zoom = false;
            if (datasetDigitalSensors.getSeries(0).getItemCount() > 1)
                zoom = true;
            else
                zoom = false;

            chart = ChartFactory.createTimeSeriesChart(null, null, null, datasetDigitalSensors, true, true, false);

            chart.setBackgroundPaint(Color.white);

            XYPlot plot = chart.getXYPlot();
            plot.setDomainGridlineStroke(new BasicStroke(1.0f));
            plot.setRangeGridlineStroke(new BasicStroke(1.0f));
            plot.setBackgroundPaint(Color.white);
            plot.setDomainGridlinePaint(Color.lightGray);
            plot.setRangeGridlinePaint(Color.lightGray);
            plot.setNoDataMessage("Not enough data");

            // Step rendering draws each status as held until the next reading instead of sloping
            // between readings.
            XYStepRenderer renderer = new XYStepRenderer();
            renderer.setSeriesStroke(0, new BasicStroke(3.0f));
            renderer.setSeriesStroke(1, new BasicStroke(3.0f));
            renderer.setSeriesStroke(2, new BasicStroke(3.0f));
            renderer.setSeriesStroke(3, new BasicStroke(3.0f));
            renderer.setSeriesStroke(4, new BasicStroke(3.0f));
            renderer.setSeriesStroke(5, new BasicStroke(3.0f));
            renderer.setSeriesStroke(6, new BasicStroke(3.0f));

            renderer.setSeriesPaint(0, new Color(130, 130, 130)); // gris
            renderer.setSeriesPaint(1, new Color(0, 0, 255)); // Azul
            renderer.setSeriesPaint(2, new Color(255, 255, 0)); // Amarillo
            renderer.setSeriesPaint(3, new Color(130, 11, 187)); // Violeta
            renderer.setSeriesPaint(4, new Color(221, 117, 0)); // Naranja

            renderer.setSeriesPaint(5, new Color(197, 180, 127)); // Kaki
            renderer.setSeriesPaint(6, new Color(87, 149, 117)); // Verde claro
            // A larger entity radius makes the step points easier to hit for tooltips.
            renderer.setDefaultEntityRadius(6);
            plot.setRenderer(renderer);

            // The labels hold two names per digital sensor, zero state then one state, in sensor
            // order.
            String namesStatus[] = new String[digitalstatusNames.size()];
            namesStatus = digitalstatusNames.toArray(namesStatus);

            // The symbol axis shows label k at y = k, so a status value of 2·i + s (sensor i,
            // state s) is labelled with that sensor's state name; e.g. sensor 2 in state 1 plots
            // at 5, its "one" name.
            SymbolAxis symbolaxis = new SymbolAxis(null, namesStatus);

            plot.setRangeAxis(symbolaxis);
            DateAxis axis = (DateAxis) plot.getDomainAxis();
            axis.setDateFormatOverride(new SimpleDateFormat("dd/MM HH:mm:ss"));

            ChartPanel chartPanel = new ChartPanel(chart);

            chartPanel.setMouseZoomable(zoom, false);

            // The digital chart is added directly, without the scroll pane the other chart tabs
            // use.
            tabbedpaneGraphics.addTab("Digital sensors", chartPanel);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.fill = GridBagConstraints.BOTH;

            container.add(tabbedpaneGraphics, gbc);
        }

    }

    private void createPanelGraphicsTimeslots(JPanel container, MainGUI.KeyHandler ka) {

        // The intervals tab is always added, whatever the positions contain, and receives the same
        // key handler as the table.
        GraphicsTimeslots panelTimeslots = new GraphicsTimeslots(tablemodel.getPositions(), ka);
        tabbedpaneGraphics.addTab("Intervals", panelTimeslots);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.BOTH;

        container.add(tabbedpaneGraphics, gbc);
    }

    private void createPanelGraphicsTimeTravel(JPanel container) {

        PieDataset dataset = createDatasetTravelTimes();

        // No tab is added when no state has a positive total.
        if (dataset.getItemCount() > 0) {

            // Legend on, tooltips and URLs off.
            JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, true, false, false);

            PiePlot3D plot3D = (PiePlot3D) chart.getPlot();
            plot3D.setBackgroundPaint(Color.white);
            // Start angle 290 degrees, clockwise; foreground alpha 0.6 makes the slices partly
            // transparent.
            plot3D.setStartAngle(290);
            plot3D.setDirection(Rotation.CLOCKWISE);
            plot3D.setForegroundAlpha(0.6f);
            plot3D.setNoDataMessage("Not enough data");
            // Labels show each slice as its total time rather than a percentage.
            plot3D.setLabelGenerator(new CustomLabelGenerator());
            plot3D.setLabelBackgroundPaint(Color.white);
            plot3D.setLabelShadowPaint(Color.black);

            // Colours are matched to slice keys, so each state keeps its colour whichever slices
            // are present.
            PieRenderer render = new PieRenderer();
            render.setColor(plot3D, dataset);
            ChartPanel chartpanel = new ChartPanel(chart);

            chartpanel.setBackground(Color.white);
            chartpanel.setMouseZoomable(true, false);
            tabbedpaneGraphics.addTab("Times", chartpanel);

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.fill = GridBagConstraints.BOTH;

            container.add(tabbedpaneGraphics, gbc);
        }

    }

    private PieDataset createDatasetTravelTimes() {
        DefaultPieDataset datasetTimes = new DefaultPieDataset();
        float tiempos[] = new float[3];
        calculateTravelTimes(tiempos);

        // 0: parado, 1: Circulando, 2: Retencion
        if (tiempos[0] > 0)
            datasetTimes.setValue("Time stopped", tiempos[0]);
        // Only states with a positive total become slices, so a route that was never idle has no
        // "Time idle" slice; the keys must match the lowercase names in `PieRenderer.setColor`.
        if (tiempos[1] > 0)
            datasetTimes.setValue("Time moving", tiempos[1]);
        if (tiempos[2] > 0)
            datasetTimes.setValue("Time idle", tiempos[2]);

        return datasetTimes;
    }

    /**
     * Calculates total trip times by status (moving[>4km/h], stopped or idling )
     * 
     * @param totalesPorEstado Output float array with results
     */
    private void calculateTravelTimes(float[] totalesPorEstado) {
        // Each marker holds the epoch millis when the current run of moving, idle or stopped
        // began, with 0 meaning "no run open"; at most one is non-zero after any position.
        long tiempoAnteriorMovimiento = 0, tiempoAnteriorRetencion = 0, tiempoFinalParada = 0;
        FastTable<PositionPath> posiciones = tablemodel.getPositions();
        if (posiciones != null) {
            for (PositionPath position : posiciones) {
                // Times are epoch milliseconds, so every total in the array is in milliseconds.
                long tiempoPosicion = position.getPositionDate(false).getTime();
                // A position with contact off is a stop: the gap since the previous run is added
                // to that run's state, the stop's own duration to stopped, and the date returned
                // for true becomes the stop's end.
                if (position.getContacto() == false) {// parado
                    if (tiempoAnteriorMovimiento > 0)
                        totalesPorEstado[1] += tiempoPosicion - tiempoAnteriorMovimiento;
                    else if (tiempoAnteriorRetencion > 0)
                        totalesPorEstado[2] += tiempoPosicion - tiempoAnteriorRetencion;
                    else if (tiempoFinalParada > 0)
                        totalesPorEstado[2] += tiempoPosicion - tiempoFinalParada;
                    tiempoAnteriorMovimiento = 0;
                    tiempoAnteriorRetencion = 0;
                    // The stop's span is the difference between the two dates of the same
                    // position, e.g. 130000 to 190000 adds 60000 ms to index 0.
                    tiempoFinalParada = position.getPositionDate(true).getTime();
                    totalesPorEstado[0] += tiempoFinalParada - tiempoPosicion;
                } else if (position.getVelocidad() > 4) { // Circulando
                    if (tiempoAnteriorMovimiento == 0) {
                        if (tiempoAnteriorRetencion > 0) {
                            totalesPorEstado[1] += tiempoPosicion - tiempoAnteriorRetencion;
                            tiempoAnteriorRetencion = 0;
                            tiempoFinalParada = 0;
                        } else if (tiempoFinalParada > 0) {
                            // Moving again after a stop: the gap from the stop's end to this
                            // position still counts as stopped. Trace: moving at 10000 and 70000
                            // (moving 60000), idle at 100000 (idle +30000), stop at 130000 ending
                            // 190000 (idle +30000, stopped +60000), moving at 200000 (stopped
                            // +10000).
                            totalesPorEstado[0] += tiempoPosicion - tiempoFinalParada;
                            tiempoAnteriorRetencion = 0;
                            tiempoFinalParada = 0;
                        }
                        tiempoAnteriorMovimiento = tiempoPosicion;
                    } else {
                        totalesPorEstado[1] += tiempoPosicion - tiempoAnteriorMovimiento;
                        tiempoAnteriorMovimiento = tiempoPosicion;
                    }

                } else {// Retención
                    // The first idle position closes any moving run or stop gap into idle time,
                    // then opens an idle run; later idle positions add each step to idle.
                    if (tiempoAnteriorRetencion == 0) {
                        if (tiempoAnteriorMovimiento > 0) {
                            totalesPorEstado[2] += tiempoPosicion - tiempoAnteriorMovimiento;
                            tiempoAnteriorMovimiento = 0;
                            tiempoFinalParada = 0;
                        } else if (tiempoFinalParada > 0) {
                            totalesPorEstado[2] += tiempoPosicion - tiempoFinalParada;
                            tiempoAnteriorMovimiento = 0;
                            tiempoFinalParada = 0;
                        }
                        tiempoAnteriorRetencion = tiempoPosicion;
                    } else {
                        // Consecutive idle positions add their spacing to idle and move the marker
                        // forward.
                        totalesPorEstado[2] += tiempoPosicion - tiempoAnteriorRetencion;
                        tiempoAnteriorRetencion = tiempoPosicion;
                    }
                }
            }

        }
    }

    private void createCollectionVelocityValues(TimeSeriesCollection speedSeriesCollection, String[] summaryVelocity) {
        FastTable<PositionPath> posiciones = tablemodel.getPositions();
        // Counts positions with positive speed; when none exist the mean is shown as 0.
        int n = 0;
        if (posiciones != null) {
            try {
                TimeSeries serieSpeed = new TimeSeries("Speed", Second.class);

                for (PositionPath position : posiciones) {
                    if (position.getVelocidad() > 0)
                        n++;
                    // The table position's date in whole seconds; positions in the same second
                    // collapse into one item, keeping the last speed.
                    Second seconds = new Second(position.getPositionDate(false));
                    serieSpeed.addOrUpdate(seconds, position.getVelocidad());
                }
                PositionPath firstPosition = posiciones.getFirst();
                PositionPath lastPosition = posiciones.getLast();
                Date dateFirstPosition = null, dateLastPosition = null;
                SimpleDateFormat positionsDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                if (firstPosition != null && lastPosition != null) {
                    // Reparses the text dates with dd/MM/yyyy HH:mm:ss, which is used for the mean
                    // speed's time span; an unparsable date throws into the catch below.
                    dateFirstPosition = positionsDateFormat.parse(firstPosition.getFecha());
                    dateLastPosition = positionsDateFormat.parse(lastPosition.getFecha());
                }
                for (int i = 1; i < posiciones.size(); i++) {
                    // A segment counts only when its ending point shows 5 or more after removing
                    // the " Km/h" suffix; a value with another unit text fails to parse and aborts
                    // into the catch.
                    if (Double.parseDouble(posiciones.get(i).getVelocidadWithUnits().replace(" Km/h", "")) >= 5) {
                        Point2D p1 = new Point2D.Double(posiciones.get(i - 1).getLat(), posiciones.get(i - 1).getLon());
                        Point2D p2 = new Point2D.Double(posiciones.get(i).getLat(), posiciones.get(i).getLon());
                        // The segment adds the distance between the previous and current
                        // latitude/longitude pairs in metres.
                        distanceInMeters += Utiles.calculateDistance(p1, p2, EarthMeasure.METERS);
                    }
                }
                speedSeriesCollection.addSeries(serieSpeed);
                DecimalFormat df = new DecimalFormat("##0");
                // Max and min are the series' extreme speeds with no decimals, followed by the
                // first position's unit.
                summaryVelocity[0] = df.format(serieSpeed.getMaxY()) + " " + posiciones.get(0).getSpeedMeasuringUnit();
                summaryVelocity[1] = df.format(serieSpeed.getMinY()) + " " + posiciones.get(0).getSpeedMeasuringUnit();
                double averageSpeed = 0;
                if (dateFirstPosition != null && dateLastPosition != null) {
                    double distanceInKm = distanceInMeters / 1000;
                    if (distanceInKm != 0) {
                        long travelTimeInMs = dateLastPosition.getTime() - dateFirstPosition.getTime();
                        // Mean speed is distance over elapsed time; e.g. 12000 m in 30 minutes is
                        // 12 km / 0.5 h = 24. With zero distance it stays 0.
                        double travelTimeInHours = travelTimeInMs / (60 * 60 * 1000.0);
                        averageSpeed = distanceInKm / travelTimeInHours;
                    }
                }
                if (n == 0) {
                    summaryVelocity[2] = "0" + " " + posiciones.get(0).getSpeedMeasuringUnit();
                } else {
                    summaryVelocity[2] = df.format(averageSpeed) + " " + posiciones.get(0).getSpeedMeasuringUnit();
                }
                // Distance is printed in metres without decimals, e.g. 12345.6 becomes "12346 m.".
                summaryVelocity[3] = df.format(distanceInMeters) + " m.";

            } catch (Exception e) {
                // A failure leaves later summary entries null and, if it hit before `addSeries`,
                // leaves the collection empty so the Speed tab is skipped.
                log.error("Fail processing data to obtain speed graph - " + e.getMessage());
            }
        }

    }

    /**
     * Gathers one `AnalogicSensor` or `DigitalSensor` per sensor name plus one timeline date per
     * position with readings; the j-th value of each sensor is later paired with the j-th timeline
     * date.
     */
    private void loadDataSensors(FastTable<AnalogicSensor> analogicSensors, FastTable<DigitalSensor> digitalSensors, ArrayList<Date> timeline) {
        FastTable<PositionPath> posiciones = tablemodel.getPositions();

        if (posiciones != null) {
            try {
                int p = posiciones.size();
                // With no positions the loop runs zero times, otherwise it runs only when the
                // first position's vehicle reports an extended package, so sensors are read for
                // all positions or none.
                if ((p <= 0) || (p > 0 && posiciones.get(0).getVehicle().hasExtendedPackage()))
                    for (int i = 0; i < p; i++) {
                        List<Sensor> sensores = posiciones.get(i).getListaSensores();
                        if (sensores != null) {
                            // A date goes on the timeline for every position with sensor
                            // readings, whatever its contact, as each of them adds values below.
                            if (!sensores.isEmpty()) {
                                Date fecha = posiciones.get(i).getPositionDate(false);
                                if (fecha != null)
                                    timeline.add(fecha);
                            }

                            int s = sensores.size();
                            for (int j = 0; j < s; j++) {
                                if (sensores.get(j).isAnalogicType()) {// analogic
                                    // sensor
                                    String value = sensores.get(j).getSensorValue().replace(',', '.');
                                    // Readings are grouped by name, ignoring case, so each name
                                    // gets one series.
                                    int indexfound = findAnalogicSensor(analogicSensors, sensores.get(j).getNombre());
                                    if (indexfound > -1)
                                        // exist analogic sensor, add new
                                        // value
                                        analogicSensors.get(indexfound).addSensorValue(Float.parseFloat(value));
                                    else {
                                        // A reading whose type the user lookup does not know is
                                        // dropped, and no sensor is created for it.
                                        TipoSensor tiposensor = User.getInstance().getTipoSensor(sensores.get(j).getTipo());
                                        if (tiposensor != null) {
                                            // New analogic Sensor
                                            AnalogicSensor sensor = new AnalogicSensor(sensores.get(j).getNombre(), tiposensor);
                                            sensor.addSensorValue(Float.parseFloat(value));
                                            analogicSensors.add(sensor);
                                        }
                                    }
                                } else {// digital
                                    // sensor
                                    int value = sensores.get(j).getDigitalStatus();
                                    // `DigitalSensor` names come from their type, so a reading
                                    // finds its sensor only when its own name equals that type
                                    // name, ignoring case.
                                    int indexfound = findDigitalSensor(digitalSensors, sensores.get(j).getNombre());
                                    if (indexfound > -1) {
                                        // exist digital sensor, add new value
                                        int incremento = 0;
                                        // Each digital sensor's statuses are shifted by twice its
                                        // index, e.g. sensor 0 plots 0/1, sensor 1 plots 2/3, so
                                        // the sensors occupy separate bands of the symbol axis.
                                        if (indexfound > 0)
                                            incremento = indexfound * 2;
                                        digitalSensors.get(indexfound).addSensorStatus(value + incremento);
                                    } else {
                                        // new digital sensor
                                        TipoSensor tiposensor = User.getInstance().getTipoSensor(sensores.get(j).getTipo());
                                        if (tiposensor != null) {
                                            DigitalSensor sensor = new DigitalSensor(tiposensor);
                                            int incremento = 0;
                                            // A new sensor's offset is twice the current count,
                                            // which will be its index after it is added.
                                            if (digitalSensors.size() > 0)
                                                incremento = digitalSensors.size() * 2;
                                            sensor.addSensorStatus(value + incremento);
                                            digitalSensors.add(sensor);
                                        }
                                    }
                                }

                            }

                        }
                    }
            } catch (Exception e) {
                log.error("Fail processing data from analog/digital sensors - " + e.getMessage());
            }

        }
    }

    /**
     * Linear scan returning the first case-insensitive name match or -1; with a null or empty list
     * the loop never runs. Trace for names [a, b] and "B": n = 1, index 0 misses, index 1 matches,
     * so 1 is returned.
     */
    private int findAnalogicSensor(FastTable<AnalogicSensor> sensors, String name) {
        int index = -1;
        boolean found = false;

        if (sensors != null) {
            int n = sensors.size() - 1;
            while ((!found) && (index < n)) {
                index++;
                if (sensors.get(index).getSensorName().equalsIgnoreCase(name))
                    found = true;
            }
        }
        // Without this reset a miss would return the last index scanned instead of -1.
        if (!found)
            index = -1;

        return index;
    }

    /**
     * Same search as `findAnalogicSensor`, but names come from each sensor's type.
     */
    private int findDigitalSensor(FastTable<DigitalSensor> sensors, String name) {
        int index = -1;
        boolean found = false;
        if (sensors != null) {
            int n = sensors.size() - 1;
            while ((!found) && (index < n)) {
                index++;
                if (sensors.get(index).getSensorName().equalsIgnoreCase(name))
                    found = true;
            }
        }
        if (!found)
            index = -1;
        return index;
    }

    /**
     * Generates analog and digital sensors data structure to create associate graphs
     * 
     * @param dataAnalogicSensors Analog sensors data structure
     * @param dataDigitalSensors  Digital sensors data structure
     * @param digitalStatusNames  Digital sensors status names
     * @param summaryAnalogicSensors Summary analog sensors data
     */
    private void createCollectionsGraphicsSensors(TimeSeriesCollection dataAnalogicSensors, TimeSeriesCollection dataDigitalSensors, ArrayList<String> digitalStatusNames,
            FastTable<String[]> summaryAnalogicSensors) {

        FastTable<AnalogicSensor> analogicsensors = new FastTable<AnalogicSensor>();
        FastTable<DigitalSensor> digitalsensors = new FastTable<DigitalSensor>();

        ArrayList<Date> timeLine = new ArrayList<Date>();
        DecimalFormat df = new DecimalFormat("#0.##");
        try {

            // Any exception thrown inside `loadDataSensors` is caught there and logged, so this
            // call returns whatever was gathered up to that point.
            loadDataSensors(analogicsensors, digitalsensors, timeLine);

            int nas = analogicsensors.size();
            for (int i = 0; i < nas; i++) {

                String summaryAnalogic[] = new String[4];
                double sumador = 0;
                // Create serie with sensors historical
                String nameSerie = analogicsensors.get(i).getSensorName();
                TimeSeries timeSerie = new TimeSeries(nameSerie, Second.class);
                FastTable<Float> valores = analogicsensors.get(i).getValues();

                // Every `AnalogicSensor` is created with one value already added, so `nv` is at
                // least 1 and the mean below never divides by zero.
                if (valores != null) {
                    int nv = valores.size();
                    for (int j = 0; j < nv; j++) {
                        double valor = valores.get(j).floatValue();
                        // A sensor with more values than timeline dates makes `get` throw; the
                        // catch below logs it and the remaining sensors are skipped.
                        Second segundos = new Second(timeLine.get(j));
                        // Of two timeline dates within one second, the last value is kept.
                        timeSerie.addOrUpdate(segundos, valor);
                        sumador += valor;
                    }
                    dataAnalogicSensors.addSeries(timeSerie);
                    String unitmeasure = analogicsensors.get(i).getUnitMeasure();
                    summaryAnalogic[0] = nameSerie; // name sensor
                    summaryAnalogic[1] = df.format(timeSerie.getMaxY()) + " " + unitmeasure;
                    summaryAnalogic[2] = df.format(timeSerie.getMinY()) + " " + unitmeasure;
                    // Mean is the plain average of the values, e.g. 20, 22 and 27 give 69 / 3 =
                    // 23, formatted with up to two decimals plus the unit.
                    summaryAnalogic[3] = df.format((sumador / nv)) + " " + unitmeasure;
                    summaryAnalogicSensors.add(summaryAnalogic);
                }
            }
            int nds = digitalsensors.size();
            for (int i = 0; i < nds; i++) {

                TimeSeries timeSerieDgtl = new TimeSeries(digitalsensors.get(i).getSensorName(), Second.class);
                // Zero-state then one-state names are appended in sensor order, lining up with the
                // 2·index offsets added in `loadDataSensors`.
                digitalStatusNames.add(digitalsensors.get(i).getNameStateZero());
                digitalStatusNames.add(digitalsensors.get(i).getNameStateOne());

                FastTable<Integer> statusValueList = digitalsensors.get(i).getStatus();

                if (statusValueList != null) {
                    int ns = statusValueList.size();
                    for (int j = 0; j < ns; j++) {
                        // Status j is paired with timeline date j, as for analog values.
                        Second seg = new Second(timeLine.get(j));
                        timeSerieDgtl.addOrUpdate(seg, statusValueList.get(j));
                    }
                    dataDigitalSensors.addSeries(timeSerieDgtl);
                }
            }

        } catch (Exception e) {
            log.error("Fail processing data of sensors graph - " + e.getMessage());
        }

    }

    /**
     * Pie labels show each state's key followed by its millisecond total converted by
     * `Utiles.calculateHourMinutesSeconds`.
     */
    private class CustomLabelGenerator implements PieSectionLabelGenerator {

        public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
            // No attributed label is supplied, so only the plain string label is produced.
            return null;
        }

        public String generateSectionLabel(PieDataset dataset, Comparable key) {
            String result = null;
            if (dataset != null) {
                // Slice values are totals in milliseconds from `calculateTravelTimes`, truncated
                // to long.
                long milisegundos = dataset.getValue(key).longValue();
                result = key + ": ";
                result += Utiles.calculateHourMinutesSeconds(milisegundos);
            }
            return result;
        }
    }

    /**
     * Forwards each settled selection in the positions table to `VisorControl` and repaints the
     * preview map.
     */
    private class TableSelectionHandler implements ListSelectionListener {

        /**
         * Taken once when the handler is created, when `createTabTravel` runs.
         */
        private VisorControl vc = VisorControl.getInstance();

        /*
         * @see ListSelectionListener#valueChanged
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {

            // Intermediate events during a drag are ignored, so each final selection is handled
            // once.
            if (!e.getValueIsAdjusting()) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Returns -1 when the selection is empty, e.g. after
                // `setUnselectionCurrentPosition`.
                int newindex = lsm.getMinSelectionIndex();

                vc.clearPanelInfo();
                PositionPath posicion = null;
                if (newindex > -1) {
                    // Scrolls the selected row into view, which covers selections made from code
                    // or from the speed chart.
                    posicion = tablemodel.getElement(newindex);
                    positionsTable.scrollRectToVisible(new Rectangle(positionsTable.getCellRect(newindex, 0, true)));

                }
                // A null position is passed on when nothing is selected, after the info panel has
                // already been cleared.
                vc.selectPositionTravel(this, posicion, JTabContentsTravel.this);
                MainGUI.getMainGUI().previewMap.repaint();
            }

        }
    }

    /**
     * Assigns fixed colours to the pie slices by key: "time moving" gets `colors[0]`, "time
     * stopped" `colors[1]` and "time idle" `colors[2]`.
     */
    private static class PieRenderer {
        private Color[] colors = null;

        public PieRenderer() {
            this.colors = new Color[3];
            colors[0] = new Color(128, 0, 0); // Rojo
            colors[1] = new Color(45, 144, 18); // Verde
            colors[2] = new Color(0, 0, 128); // Azul
        }

        /**
         * A supplied array needs at least three entries, since `setColor` indexes up to 2 for the
         * matching keys.
         */
        public PieRenderer(Color[] colors) {
            this.colors = colors;
        }

        @SuppressWarnings("unchecked")
        public void setColor(PiePlot plot, PieDataset dataset) {
            List<Comparable> keys = dataset.getKeys();
            // With more slices than colours, no section paint is set and the plot keeps its
            // default colours.
            if (keys.size() > colors.length) {
                return;
            }

            for (int i = 0; i < keys.size(); i++) {
                String nameValue = keys.get(i).toString().toLowerCase();
                // Keys are compared in lowercase, so they must match the labels set in
                // `createDatasetTravelTimes` apart from case.
                if (nameValue.equals("time stopped"))
                    plot.setSectionPaint(keys.get(i), colors[1]);// verde
                else if (nameValue.equals("time moving"))
                    plot.setSectionPaint(keys.get(i), colors[0]);// Rojo
                else if (nameValue.equals("time idle"))
                    plot.setSectionPaint(keys.get(i), colors[2]);// azul
            }
        }
    }

    /**
     * Holds one named sensor's values in reading order, parallel to the shared timeline, and its
     * type for the unit.
     */
    private class AnalogicSensor {
        TipoSensor tipoSensor;
        String nameSensor = "";
        FastTable<Float> values = null;

        public AnalogicSensor(String name, TipoSensor tiposensor) {
            values = new FastTable<Float>();
            nameSensor = name;
            tipoSensor = tiposensor;
        }

        public void addSensorValue(float value) {
            values.add(Float.valueOf(value));
        }

        public FastTable<Float> getValues() {
            return values;
        }

        public String getSensorName() {
            return nameSensor;
        }

        /**
         * The unit shown in the summary comes from the sensor type's metrics.
         */
        public String getUnitMeasure() {
            return tipoSensor.getMetrics();
        }
    }

    /**
     * Holds one digital sensor's statuses already shifted by its offset, with its name and state
     * labels taken from its type.
     */
    private class DigitalSensor {
        TipoSensor tipoSensor;
        FastTable<Integer> values = null;

        public DigitalSensor(TipoSensor tiposensor) {
            values = new FastTable<Integer>();
            tipoSensor = tiposensor;
        }

        public String getNameStateOne() {
            return tipoSensor.getnameStatusOne();
        }

        public String getNameStateZero() {
            return tipoSensor.getnameStatusZero();
        }

        /**
         * Values stored here include the 2·index offset, so they are the y values to plot, not raw
         * 0/1 statuses.
         */
        public void addSensorStatus(int status) {
            values.add(Integer.valueOf(status));
        }

        public FastTable<Integer> getStatus() {
            return values;
        }

        /**
         * The name comes from the type, which is what `findDigitalSensor` compares against.
         */
        public String getSensorName() {
            return tipoSensor.getName();
        }
    }

}
