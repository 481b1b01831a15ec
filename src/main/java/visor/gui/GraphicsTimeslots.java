/*
 * Builds a Swing panel that splits a route's positions into consecutive timeslots by vehicle state
 * (stopped, moving, idle). It shows them as an HTML bar table above an HTML summary of counts and
 * total times. calculateData walks the positions once and fills the shared fields:
 * statesTimeslots, the per-state counters and totals, and intervaloMayor. setDateTable and
 * setDataResumePanel only render those fields. The constructor and the checkbox listener both run
 * calculateData before the two render methods, so the views reflect the latest totals. The
 * checkbox decides whether slow running with contact on is a separate idle state or is counted as
 * motion.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import javolution.util.FastTable;

import fenravio.gui.MainGUI;

import visor.elements.PositionPath;
import visor.enumeration.VehicleStatus;
import visor.utilities.Utiles;

public class GraphicsTimeslots extends JPanel{	
	private static final long 								  serialVersionUID = 1L;
	/**
	 * Route positions walked in order by calculateData; the reference passed to the constructor is
	 * kept as is.
	 */
	private FastTable<PositionPath> posiciones = null;
	/**
	 * Slots built by calculateData in route order; setDateTable renders each one as a table row.
	 */
	private FastTable<TimeslotByStatus> statesTimeslots = new FastTable<TimeslotByStatus>();
	/**
	 * Read on every classification: when selected, contact on with speed below 5 becomes RALENTI;
	 * when cleared, that case counts as CIRCULANDO.
	 */
	private JCheckBox showRalenti = null;
	private JScrollPane scroll = null;
	private JTextPane tablePanel = null;
	private JEditorPane resumePanel = null;
	
	/**
	 * Per-state slot counts, reset and refilled by each calculateData run and shown in the
	 * summary.
	 */
	private int numVecesRalenti=0;
	private int numVecesParado=0;
	private int numVecesInicioMarcha=0;
	
	/**
	 * Summed slot durations in milliseconds, since every slot bound is a Date.getTime value.
	 */
	private long totalTiempoRalenti=0;
	private long totalTiempoParado=0;
	private long totalTiempoMarcha=0;
	/**
	 * Duration of the longest slot; setDateTable scales every bar against it, so the longest
	 * slot's bar is 100% wide.
	 */
	private long intervaloMayor=0;
	
	/**
	 * The checkbox must exist before calculateData, which reads it, and data must be calculated
	 * before the two create methods render it. The table is added first, so with the vertical
	 * BoxLayout it sits above the summary.
	 */
	public GraphicsTimeslots(	FastTable<PositionPath> posiciones,MainGUI.KeyHandler keyHandler) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS)); 
		this.posiciones=posiciones;
		showRalenti = new JCheckBox("Differentiate driving time from idle time",false);
		showRalenti.addKeyListener(keyHandler);
		
		calculateData();
		createGraphTable();
		createPanelResumen();
	}
	/**
	 * Writes the summary as an HTML table. The motion and stationary rows always appear, while the
	 * idle row appears only when at least one idle slot was counted, which cannot happen while the
	 * checkbox is cleared.
	 */
	private void setDataResumePanel()
	{
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("<table>");
		
		//Inicio marcha
		sBuilder.append("<tr>");
		sBuilder.append("<td align='right'><strong>Motion start:</strong></td>");
		sBuilder.append(	"<td align='center'>" + numVecesInicioMarcha + " times</td>");
		sBuilder.append("<td align='right'><strong>Total motion time:</strong></td>");
		sBuilder.append(	"<td align='right'>" + Utiles.calculateHourMinutesSeconds(totalTiempoMarcha) + "</td>");			
		sBuilder.append("</tr>");
		
		//Ralentis
		if(numVecesRalenti>0) {
			sBuilder.append("<tr>");
			sBuilder.append("<td align='right'><strong>Idle:</strong></td>");
			sBuilder.append(	"<td align='center'>" + numVecesRalenti + " times</td>");
			sBuilder.append("<td align='right'><strong>Total idle time:</strong></td>");
			sBuilder.append(	"<td align='right'>" + Utiles.calculateHourMinutesSeconds(totalTiempoRalenti) + "</td>");			
			sBuilder.append("</tr>");			
		}
		
		//Paradas
		sBuilder.append("<tr>");
		sBuilder.append("<td align='right'><strong>Stationary:</strong></td>");
		sBuilder.append(	"<td align='center'>" + numVecesParado + " times</td>");
		sBuilder.append("<td align='right'><strong>Total stationary time:</strong></td>");
		sBuilder.append(	"<td align='right'>" + Utiles.calculateHourMinutesSeconds(totalTiempoParado) + "</td>");		
		sBuilder.append("</tr>");
		
		sBuilder.append("</table>");
		
		resumePanel.setText(sBuilder.toString());
	}
	/**
	 * Builds the summary panel with the checkbox on top and the read-only HTML pane in the centre,
	 * wires the checkbox and fills the pane once.
	 */
	private void createPanelResumen()
	{
		JPanel panelResumen = new JPanel(new BorderLayout());
		panelResumen.setPreferredSize(new Dimension(0, 90));
		panelResumen.setBackground(Color.white);
		
		resumePanel = new JEditorPane();
		resumePanel.setBackground(Color.white);	
		resumePanel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		resumePanel.setEditable(false);
		resumePanel.setFocusable(false);
		resumePanel.setContentType("text/html");
		
		panelResumen.add(resumePanel,BorderLayout.CENTER);
		
		// Toggling the checkbox reclassifies every position, so the data is rebuilt before both
		// views are re-rendered; tablePanel already exists because the constructor calls
		// createGraphTable first.
		showRalenti.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				calculateData();
				setDateTable();
				setDataResumePanel();
			}
		});
		showRalenti.setFont(new Font("SansSerif", Font.PLAIN, 10));
		showRalenti.setBackground(Color.white);
		panelResumen.add(showRalenti,BorderLayout.PAGE_START);
		
		setDataResumePanel();
		
		add(panelResumen);
	}
	
	/**
	 * Creates the read-only HTML pane for the slot rows inside a vertical scroll pane with
	 * preferred height 350, renders the rows and adds the scroll pane to this panel.
	 */
	private void createGraphTable()
	{
		tablePanel = new JTextPane();
		tablePanel.setOpaque(false);
		tablePanel.setContentType("text/html");
		tablePanel.setFocusable(false);
		tablePanel.setEditable(false);
		tablePanel.setBorder(null);
		
		scroll = new JScrollPane(tablePanel);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setPreferredSize(new Dimension(0, 350));
		scroll.setAutoscrolls(false);

		setDateTable();
		
		add(scroll);
	}
	/**
	 * Renders one row per slot: the state name and hours/minutes length on the left, and on the
	 * right a bar coloured by state with the start and end times under it.
	 */
	private void setDateTable()
	{
		String colorFondo="#D3D3D3";
		String colorEstado="#000000";
		
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("<table width='100%'>");
		
		for(int i=0;i < statesTimeslots.size();i++) 
		{
			TimeslotByStatus intervalo = statesTimeslots.get(i);
			
			//Color de fondo
			int resto=i%2;
			// Rows alternate background: even indices get #D3D3D3, odd indices #BEBEBE.
			if(resto==0) colorFondo="#D3D3D3";
			else colorFondo="#BEBEBE";
			
			//Color del estado
			if (intervalo.status==VehicleStatus.CIRCULANDO) colorEstado="#800000";
			else if (intervalo.status==VehicleStatus.PARADO) colorEstado="#2D9012";
			else if (intervalo.status==VehicleStatus.RALENTI) colorEstado="#000080";
			
			//Porcentaje
			float duracion=intervalo.getLifeStatus();
			float duracionMayor=intervaloMayor;
			float multiplo=duracion*100;
			// Bar width as a percent of the longest slot: a 30-minute slot when the longest is 120
			// minutes gives round(1800000*100/7200000) = 25.
			int porcentaje=Math.round(multiplo/duracionMayor);
			
			//Fila
			sBuilder.append("<tr bgcolor='"+ colorFondo + "'>");
			sBuilder.append(	"<td style='font-size:small;color:"+ colorEstado + "' width='20%'><strong>" + 
									intervalo.getStatus() + " " + 
									intervalo.getHoursMinutesLifeStatus() + "</strong></td>");
			
			sBuilder.append(	"<td width='80%'>");
			sBuilder.append(		"<div style='position:relative;border-width:1px;border-style:solid;border-color:#000000;background-color:"+ colorEstado + ";height:10px;width:" + porcentaje + "%'></div>");
			sBuilder.append(		"<div style='position:relative;font-size:small;color:#000000;width:100%'>from " + 
										intervalo.getDateStartStatusWithFormat("dd/MM HH:mm:ss") +  " to " +
										intervalo.getDateEndStatusWithFormat("dd/MM HH:mm:ss") + "</div>");
			sBuilder.append(	"</td>");
			
			sBuilder.append("</tr>");
		}
		sBuilder.append("</table>");
		tablePanel.setText(sBuilder.toString());
		
		// Queued on the event thread so it runs after the current setText has been handled,
		// bringing the view back to the first row after each rebuild.
		SwingUtilities.invokeLater(new Runnable() 
		{
			@Override
		    public void run()
		    {
		    	scroll.getViewport().setViewPosition(new Point(0,0));
		    }
		});

	}
	
	/**
	 * Applies the same rule calculateData uses to one position: contact off is PARADO, contact on
	 * below speed 5 depends on the checkbox, anything faster is CIRCULANDO.
	 */
	private VehicleStatus getCurrentStatus(PositionPath pos)
	{
		VehicleStatus status=VehicleStatus.NINGUNO;
		if (pos.getContacto()== false) status=VehicleStatus.PARADO;
		else if (pos.getVelocidad() < 5) 
		{
			if(showRalenti.isSelected()==true) status=VehicleStatus.RALENTI;
			else status=VehicleStatus.CIRCULANDO;
		}
		else status=VehicleStatus.CIRCULANDO;
		
		return status;
	}
	
	/**
	 * Walks the positions once, classifying each one and closing a slot whenever the state changes
	 * or the position has contact off. Counters and totals are reset first, so repeated runs do
	 * not accumulate.
	 */
	private void calculateData()
	{
		long start=0;
		long end=0;
		long duracionIntervalo=0;
		
		numVecesRalenti=0;
		numVecesParado=0;
		numVecesInicioMarcha=0;
		totalTiempoRalenti=0;
		totalTiempoParado=0;
		totalTiempoMarcha=0;
		intervaloMayor=0;
		
		// NINGUNO marks that no slot has been opened yet.
		VehicleStatus beforeStatus=VehicleStatus.NINGUNO;
		VehicleStatus currentStatus=VehicleStatus.NINGUNO;
		
		if(posiciones!=null)
		{
			if(statesTimeslots==null) statesTimeslots=new FastTable<TimeslotByStatus>();
			statesTimeslots.clear();
			
			for (int i = 0; i < posiciones.size(); i++)//Recorrido de todas las posiciones del trayecto
			{
				PositionPath position = posiciones.get(i);
				//Motor OFF
				if (position.getContacto() == false) 
				{	
					currentStatus=VehicleStatus.PARADO;
				}
				//Motor ON
				else //Estado MARCHA
				{	
					//Ralenti
					if (position.getVelocidad() < 5)
					{
						if(showRalenti.isSelected()==true) currentStatus=VehicleStatus.RALENTI;
						else currentStatus=VehicleStatus.CIRCULANDO;
					}
					else currentStatus=VehicleStatus.CIRCULANDO;
				}
				
				//Cambio de tipo de estado o de recorrido de estado CONTACT OFF
				if((beforeStatus != currentStatus) || (currentStatus==VehicleStatus.PARADO))
				{
					// A slot is already open. The first qualifying position takes the else branch
					// instead and only opens a slot at its getPositionDate(false) time.
					if (start > 0) 
					{
						// When the route stays stopped, or changes between non-stopped states, the
						// closing slot ends at the previous position's getPositionDate(true) time.
						// On a change into PARADO it ends at the current position's
						// getPositionDate(false) time.
						if(currentStatus==VehicleStatus.PARADO && beforeStatus==VehicleStatus.PARADO)
							end=posiciones.get(i - 1).getPositionDate(true).getTime();
						else if(currentStatus==VehicleStatus.PARADO && beforeStatus!=VehicleStatus.PARADO)
							end=position.getPositionDate(false).getTime();
						else
							end=posiciones.get(i - 1).getPositionDate(true).getTime();
						
						// Zero-length slots are neither stored nor counted.
						if (end != start)
						{
							TimeslotByStatus timeslots = new TimeslotByStatus(start, end,beforeStatus);
							statesTimeslots.add(timeslots);
							
							//Calcular intervalo mayor
							duracionIntervalo=timeslots.getLifeStatus();
							if(intervaloMayor<duracionIntervalo) intervaloMayor=duracionIntervalo;
							
							//Se recalculan datos de resumen
							if(beforeStatus==VehicleStatus.RALENTI) 
							{
								numVecesRalenti++;
								totalTiempoRalenti+=duracionIntervalo;
							}
							else if(beforeStatus==VehicleStatus.PARADO) 
							{
								numVecesParado++;
								totalTiempoParado+=duracionIntervalo;
							}
							else if(beforeStatus==VehicleStatus.CIRCULANDO) 
							{
								numVecesInicioMarcha++;
								totalTiempoMarcha+=duracionIntervalo;
							}
						}
						
						// Two stopped positions in a row: the earlier stop was just closed at the
						// previous position, and the gap up to this position becomes an idle or
						// motion slot depending on the checkbox. beforeStatus stays PARADO, so the
						// next stopped position repeats this.
						if(beforeStatus==VehicleStatus.PARADO && currentStatus==VehicleStatus.PARADO) //En el caso de que se pase de parado un tiempo y luego se dé otra orden de parado contact off
						{	
							long inicioRalenti=end;
							long finRalenti=position.getPositionDate(false).getTime();
							
							if(inicioRalenti != finRalenti)
							{
								VehicleStatus status=VehicleStatus.NINGUNO;
								if(showRalenti.isSelected()==true) 
								{
									status=VehicleStatus.RALENTI;
									
									numVecesRalenti++;
									totalTiempoRalenti+=(finRalenti-inicioRalenti);
								}
								else 
								{
									status=VehicleStatus.CIRCULANDO;
									
									numVecesInicioMarcha++;
									totalTiempoMarcha+=(finRalenti-inicioRalenti);
								}
								
								TimeslotByStatus timeslots = new TimeslotByStatus(inicioRalenti, finRalenti,status);
								statesTimeslots.add(timeslots);
								// The following stopped slot starts where the gap slot ends.
								start=finRalenti; 
								
								//Calcular intervalo mayor
								if(intervaloMayor < (finRalenti-inicioRalenti)) intervaloMayor=(finRalenti-inicioRalenti);
							}
						}
						else
						{
							// The next slot begins where this one ended, in the new state.
							start=end; 
							beforeStatus=currentStatus;
						}
					}
					else
					{
						beforeStatus=currentStatus;
						start=position.getPositionDate(false).getTime();
					}
				}
			}
			
			// Closes the slot still open after the loop at the last position's
			// getPositionDate(true) time. It is skipped when no slot was ever opened, for example
			// with an empty position list.
			if (beforeStatus != VehicleStatus.NINGUNO) 
			{
				PositionPath lastposition = posiciones.get(posiciones.size() - 1);
				end = lastposition.getPositionDate(true).getTime();

				if (end != start)
				{
					TimeslotByStatus timeslots = new TimeslotByStatus(start, end,beforeStatus);
					statesTimeslots.add(timeslots);
					
					//Calcular intervalo mayor
					duracionIntervalo=timeslots.getLifeStatus();
					if(intervaloMayor<duracionIntervalo) intervaloMayor=duracionIntervalo;
					
					//Se recalculan datos de resumen
					if(beforeStatus==VehicleStatus.RALENTI) 
					{
						numVecesRalenti++;
						totalTiempoRalenti+=duracionIntervalo;
					}
					else if(beforeStatus==VehicleStatus.PARADO) 
					{
						numVecesParado++;
						totalTiempoParado+=duracionIntervalo;
					}
					else if(beforeStatus==VehicleStatus.CIRCULANDO) 
					{
						numVecesInicioMarcha++;
						totalTiempoMarcha+=duracionIntervalo;
					}
				}
			}
		}
	}
	
	/**
	 * Clase TimeslotByStatus:contiene los datos de un tiempo concreto en un estado concreto(desde un instante hasta otro instante y en un estado (PARADO, CIRCULANDO, RALENTI)).
	 */
	private final class TimeslotByStatus
	{
		/**
		 * Millisecond timestamps; every duration below is endStatus minus startStatus.
		 */
		private long startStatus;
		private long endStatus;
		private VehicleStatus status;

		public TimeslotByStatus(long start, long end,VehicleStatus status) {
			this.startStatus = start;
			this.endStatus = end;
			this.status=status;
		}
		public VehicleStatus getStatusValue() {
			return status;
		}
		public String getStatus() {
			return status.getStatus();
		}
		public String getHoursMinutesLifeStatus() {
			return Utiles.calculateHoursMinutes(endStatus - startStatus);
		}
		public String getHourMinutesSecondsLifeStatus() {
			return Utiles.calculateHourMinutesSeconds(endStatus - startStatus);
		}
		public long getLifeStatus() {
			return endStatus - startStatus;
		}
		/**
		 * Builds a new SimpleDateFormat on each call and formats in the default time zone.
		 */
		public String getDateStartStatusWithFormat(String format) {
			SimpleDateFormat formatoFecha = new SimpleDateFormat(format);
			return formatoFecha.format(new Date(startStatus));
		}
		public String getDateEndStatusWithFormat(String format) {
			SimpleDateFormat formatoFecha = new SimpleDateFormat(format);
			return formatoFecha.format(new Date(endStatus));
		}
	}
}
