/*
 * Shows details of a selected vehicle, identifier or route position as HTML in a read-only text
 * pane inside a collapsible panel that starts collapsed. Each public setInfo method clears the
 * pane if it holds text and builds the whole page in a StringBuffer. It then loads the page with
 * one setText call and queues a scroll back to the top on the event thread. The vehicle view can
 * add a Tacogest block per driver, each with a link built from the master server and the current
 * user's login. Clicking a link opens it in the system browser through the hyperlink listener, and
 * getRumbo supplies the bearing text for both the vehicle and position views.
 */
package visor.gui.panels;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import javolution.util.FastTable;

import fenravio.gui.components.JCollapsiblePanel;
import fenravio.program.model.Settings;
import fenravio.utilities.GBC;

import org.apache.log4j.Logger;

import visor.User;
import visor.data.tacogest.TacogestEstado;
import visor.elements.Ibutton;
import visor.elements.PositionPath;
import visor.elements.Sensor;
import visor.elements.Vehiculo;
import visor.utilities.Utiles;

public class JInfoPanel extends JCollapsiblePanel {
	private static final long serialVersionUID = 1L;

	private final static Logger log = Logger.getLogger(JInfoPanel.class);

	private JScrollPane scroll;
	private JTextPane editor;
	private String vehiculoLugar;
	private String posicionLugar;

	public JInfoPanel() {
		super("Information", new GridBagLayout());
		setCollapsed(true);
		initialize();
	}

	private void initialize() {
		editor = new JTextPane();
		editor.setFont(new Font("Sans Serif", Font.PLAIN,  12));
		editor.setFocusable(true);
		editor.setEditable(false);
		// HTML content makes setText render the markup and turn anchors into hyperlink events; a
		// JEditorPane only fires those events while it is not editable, which is why editing is
		// switched off above.
		editor.setContentType("text/html");
		editor.addHyperlinkListener(new HTMLListener());
		editor.setAutoscrolls(false);

		// The vertical scrollbar is always shown, and the preferred height of 170 keeps the
		// panel's height fixed while the GBC fill stretches it horizontally.
		scroll = new JScrollPane(editor, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(50, 170));
		scroll.setAutoscrolls(false);
		GBC eol = GBC.eol().fill(GBC.HORIZONTAL);
		addContent(scroll, eol);
		
	}
	
	public void clearInfo() {
		editor.setText("");
	}

	private final class HTMLListener implements HyperlinkListener {

		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only a click (ACTIVATED) opens anything; hover events of type ENTERED and EXITED
			// fall through and are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
						// getURL is null when the href does not form a full URL, and in that case
						// the user gets a warning dialog instead of a browser.
						String url = e.getURL() != null ? e.getURL().toString() : null;

						if (url != null)
							Desktop.getDesktop().browse(URI.create(url));
						else {
							log.error("Unknown web server.");
							JOptionPane.showMessageDialog(null, "Web Server unknown.", "Web browser", JOptionPane.WARNING_MESSAGE);
						}
				} catch (IOException err) {
					// A failure to launch the browser is only logged, so the user sees nothing in
					// that case.
					log.error(err.getMessage());
				}
			}
		}
	}

	/**
	 * Contact off always gives "Stationary" whatever the speed, and contact on with speed 4 or
	 * less gives "Idle". Otherwise codes 0 to 7 map clockwise from north and any other code gives
	 * "Unknown"; for example, rumbo 3, speed 10 and contact on give "Southeast". Both Shorts are
	 * unboxed when contact is on, so they must not be null then.
	 */
	private String getRumbo(Short rumbo, Short velocidad, boolean contacto) {
		if (contacto) {
			if (velocidad > 4) {
				switch (rumbo) {
				case 0:
					return "North";
				case 1:
					return "Northeast";
				case 2:
					return "East";
				case 3:
					return "Southeast";
				case 4:
					return "South";
				case 5:
					return "Southwest";
				case 6:
					return "West";
				case 7:
					return "Northwest";
				default:
					return "Unknown";
				}
			} else
				return "Idle";
		} else {
			return "Stationary";
		}
	}

	/**
	 * A null vehicle leaves the pane empty, because the clearing step runs before the null check.
	 */
	public void setInfoVehicle(Vehiculo vehiculo) {
		if (editor.getText().length() > 0)
			clearInfo();
		if (vehiculo != null) {
			StringBuffer info = new StringBuffer();
			String contacto = "Off";
			if (vehiculo.getContacto()) {
				contacto = "On";
			}
			info.append("<h3>" + vehiculo.getModeloMatriculaConductor() + "</h3>");
			info.append("<hr>");
			String timeStatus = null;
			String dateStatus = null;
			timeStatus = vehiculo.getLifeStatus();
			dateStatus = vehiculo.getDateStartStatus();
			// The status line combines the two values: life status A and start date B give "A from
			// B", only B gives "From B", and neither gives the plain status icon from getStatus
			// with no text.
			String valueCurrentState = null;
			if (timeStatus != null)
				valueCurrentState = timeStatus;
			if (dateStatus != null) {
				if (valueCurrentState != null)
					valueCurrentState = valueCurrentState + " from " + dateStatus;
				else
					valueCurrentState = "From " + dateStatus;
			}
			if (valueCurrentState != null)
				info.append("<img src=" + Utiles.getStatusWithoutConnection(vehiculo) + ">" + "&nbsp;&nbsp;" + "<b>" + valueCurrentState
						+ "</b>");
			else
				info.append("<img src=" + Utiles.getStatus(vehiculo) + ">");
			info.append("<br>");
			info.append("<b>Place: </b>" + vehiculo.getLugar());
			info.append("<br>");
			info.append("<b>Date: </b>" + vehiculo.getFecha());
			info.append("<br>");
			info.append("<b>Contact: </b>" + contacto);
			info.append("<br>");
			info.append("<b>Bearing: </b>" + getRumbo(vehiculo.getRumbo(), vehiculo.getVelocidad(), vehiculo.getContacto()));
			info.append("<br>");
			info.append("<b>Speed: </b>" + vehiculo.getVelocidadWithUnits());
			info.append("<br>");
			// Each sensor becomes one "name: value" line, and a null sensor list simply adds no
			// lines.
			if (vehiculo.getListSensores() != null) {
				Iterator<Sensor> itSensor = vehiculo.getListSensores().iterator();
				while (itSensor.hasNext()) {
					Sensor s = itSensor.next();
					if (s instanceof Sensor) {
						info.append("<b>");
						info.append(s.getNombre());
						info.append(": ");
						info.append("</b>");
						info.append(s.getSensorValueMetrics());
						info.append("<br>");
					}
				}
			}
			TacogestEstado.Vehiculo tacogestData = vehiculo.getTacogestData();
			if (tacogestData != null)
			{
				// The Tacogest heading is plural only when there is more than one driver, and each
				// driver is then rendered in list order by loadConductoresTacogest.
				if (tacogestData.getConductor().size() > 1)
					info.append("<h2>Tacogest Conductores</h2><hr>");
				else
					info.append("<h2>Tacogest Conductor</h2><hr>");
				FastTable<TacogestEstado.Vehiculo.Conductor> conductores= tacogestData.getConductor();
				if (conductores!=null)
				{
					for (int i=0; i<conductores.size(); i++)
					{					
						loadConductoresTacogest(conductores.get(i),info);
					}
				}
			}
			
			// setText replaces the whole document at once, so nothing from the previous selection
			// survives.
			editor.setText(info.toString());	// Load html
			// The reset is queued behind events already pending, so it runs after the new document
			// is laid out and leaves the view at the top-left.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scroll.getViewport().setViewPosition(new Point(0, 0));
				}
			});
		}
	}
	
	/**
	 * Returns null when no master server is set, and the link is then written into the href as the
	 * text "null". Otherwise the server string is used directly as a prefix, so it must end with a
	 * slash; driver 42, for instance, yields a URL ending in
	 * "&x3=tacogest/estado.asp?driver_id=42".
	 */
	private String getUrlForDataTacogestDriver (long driver_id)
	{
		String tografoURL = null;
		
        // The main server with its own scheme, as every request uses; the password is encoded as
        // the login request sends it.
        String webServer = Settings.getInstance().getMasterServer();
        if ((webServer!=null) && (webServer.length() > 0))
        {
            String url= new String (webServer+"login.asp?usuario=");
            url = url+User.getInstance().getUserName();
            url = url+"&z="+URLEncoder.encode(User.getInstance().getPassword(), StandardCharsets.UTF_8);
            url = url+"&x3=tacogest/estado.asp?driver_id="+driver_id;
            tografoURL = url;
        }        
        return tografoURL;	
	}
	
	/**
	 * A null driver appends nothing. A driver whose error flag is nonzero shows only the error
	 * text, and any other driver gets the full block of rest and driving times. Every non-null
	 * driver ends with a br, hr, br separator.
	 */
	private void loadConductoresTacogest (TacogestEstado.Vehiculo.Conductor conductor, StringBuffer buffer)
	{
		if (conductor!=null)
		{
			if (conductor.getError().getActivo()!=0) // Si hay error lo muestro 
			{
				buffer.append("<br><b><font color='black'>"+conductor.getError().getValue()+"</font></b>");
			}
			else
			{
				buffer.append("<span style='color:green'>");
				buffer.append ("<h3><font color='green'>"+conductor.getConductorNombre()+"</font></h3>");
				buffer.append ("<a font color='green' href='"+(getUrlForDataTacogestDriver(conductor.getConductorId()))+"'>Ver detalle en la web</a>");
				buffer.append("</span>");
				buffer.append ("<br>");
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Estado: </font></b>"+conductor.getEstado());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Pausa: </font></b>"+conductor.getPausa());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Descanso diario: </font></b>"+conductor.getDiario());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Descanso semanal: </font></b>"+conductor.getSemanal());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>D. diarios de 9 horas disponibles:</font></b>");
				buffer.append ("<br>");
				buffer.append (conductor.getDiario9Horas());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>T. de conducción en esta jornada:</font></b>");
				buffer.append ("<br>");
				buffer.append (conductor.getDiarioConduccion().getValue());
				// The excess is compared as a string with "0", so any other text is shown in red
				// after the value, for example " Excede: 1:30".
				if (conductor.getDiarioConduccion().getExceso().compareTo("0")!=0)
					buffer.append ("<b><font color='red'>"+" Excede: "+conductor.getDiarioConduccion().getExceso()+"</font></b>");					
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Jornadas conducción de 10 horas disponible:</font></b>");
				buffer.append ("<br>");
				buffer.append (conductor.getDiario10Horas());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>T. disponible conducción en esta semana:</font></b>");
				buffer.append ("<br>");
				buffer.append (conductor.getSemanalConduccion().getValue());
				if (conductor.getSemanalConduccion().getExceso().compareTo("0")!=0)
					buffer.append ("<b><font color='red'>" + " Excede: "+conductor.getSemanalConduccion().getExceso()+"</font></b>");					
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Horas a recuperar: </font></b>");
				// Each outstanding debt goes on its own line below the label; an empty list leaves
				// the label on its own.
				ArrayList<String> deudas = conductor.getSemanalDeudas().getDeuda();
				for (String deuda : deudas)
				{
					buffer.append ("<br>");
					buffer.append (deuda);
				}
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Conducción en equipo: </font></b>"+conductor.getConduccionEquipo());
				buffer.append ("<br>");
				buffer.append ("<b><font color='black'>Acompañante: </font></b>");
				buffer.append (conductor.getConductorEquipo().getValue());
			}
			buffer.append ("<br>");
			buffer.append ("<hr>");
			buffer.append ("<br>");				
		}
	}

	/**
	 * Same clear, build, load and scroll-reset sequence as the vehicle view, with only the name,
	 * date and place of the identifier.
	 */
	public void setInfoIbuttons(Ibutton ibutton) {
		if (editor.getText().length() > 0)
			clearInfo();
		if (ibutton != null) {
			StringBuffer info = new StringBuffer();
			info.append("<b>Identifier</b>");
			info.append("<br><hr><br>");
			info.append("<b>Identification: </b>" + ibutton.getName());
			info.append("<br>");
			info.append("<b>Date: </b>" + ibutton.getDate());
			info.append("<br>");
			info.append("<b>Place: </b>" + ibutton.getLugar());
			editor.setText(info.toString());	// Load html
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scroll.getViewport().setViewPosition(new Point(0, 0));
				}
			});
		}
	}

	/**
	 * Uses the vehicle layout without the status icon or Tacogest block, under a "Route" header
	 * with the plate and the position's date.
	 */
	public void setInfoPosition(PositionPath posicion) {
		if (editor.getText().length() > 0)
			clearInfo();
		if (posicion != null) {
			StringBuffer info = new StringBuffer();
			String contacto = "Off";
			if (posicion.getContacto()) {
				contacto = "On";
			}
			info.append("<b>Route</b>");
			info.append("<br>");
			info.append("<b>" + posicion.getMatricula() + "</b>");
			info.append("<br><hr><br>");
			info.append("<b>" + posicion.getFecha() + "</b>");
			info.append("<br>");
			info.append("<b>Place: </b>" + posicion.getLugar());
			info.append("<br>");
			info.append("<b>Contact: </b>" + contacto);
			info.append("<br>");
			info.append("<b>Bearing: </b>" + getRumbo(posicion.getRumbo(), posicion.getVelocidad(), posicion.getContacto()));
			info.append("<br>");
			info.append("<b>Speed: </b>" + posicion.getVelocidadWithUnits());
			info.append("<br>");
			if (posicion.getListaSensores() != null) {
				Iterator<Sensor> itSensor = posicion.getListaSensores().iterator();
				while (itSensor.hasNext()) {
					Sensor s = itSensor.next();
					if (s instanceof Sensor) {
						info.append("<b>");
						info.append(s.getNombre());
						info.append(": ");
						info.append("</b>");
						info.append(s.getSensorValueMetrics());
						info.append("<br>");
					}
				}
			}
			editor.setText(info.toString());	// Load html
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scroll.getViewport().setViewPosition(new Point(0, 0));
				}
			});
		}
	}
}
