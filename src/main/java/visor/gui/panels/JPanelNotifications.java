package visor.gui.panels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import fenravio.utilities.Utilities;

import visor.notifications.AvisosWeb;

/**
 * Singleton panel that shows web warnings as HTML over a background image. It starts hidden and is
 * shown only when setAvisos gets a changed, non-empty list.
 */
public class JPanelNotifications extends JPanel {

	private static final long serialVersionUID = 1L;

	private static JPanelNotifications INSTANCE = null;	
	private ImageIcon backgroundimage = null;
	
	private JTextPane paneltexto = null;
	private JButton btnHiden = null;
	private JScrollPane scroll = null;
	private Dimension dimension = null;
	
	private AvisosWeb avisos = null;
	
	private boolean isVisible = true;
	
	public static JPanelNotifications getInstance(){
		createInstance();
		return INSTANCE;
	}	
	
	/**
	 * The panel is built on the first call, and every later call returns that same instance.
	 */
	private static void createInstance(){
		if(INSTANCE == null){
			INSTANCE = new JPanelNotifications();
		}
	}
	
	/**
	 * If the background image cannot be read, the panel falls back to a fixed size of 480x100.
	 */
	private JPanelNotifications(){
		
		try {
			backgroundimage = new ImageIcon(ImageIO.read(Utilities.getResourceImageUrl("backgroundpink.png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no layout manager, panelinfo must be given its bounds by hand, relative to the
		// image size.
		this.setLayout(null);
		
		if(backgroundimage != null){
			dimension = new Dimension(backgroundimage.getIconWidth(),backgroundimage.getIconHeight());
		}else{
			dimension = new Dimension(480,100);
		}
		
		this.setPreferredSize(dimension);
		
		// The panel and all its children are non-opaque so the image drawn in paintComponent shows
		// through.
		this.setOpaque(false);
		
		paneltexto = new JTextPane();
		paneltexto.setOpaque(false);
		paneltexto.setContentType("text/html");
        paneltexto.setFocusable(false);
        paneltexto.setEditable(false);
        paneltexto.setBorder(null);
        
        scroll = new JScrollPane(paneltexto);
		scroll.setFont(new Font("SanSerif",Font.BOLD,14));
		scroll.setIgnoreRepaint(true);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(null);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		btnHiden = new JButton(new ImageIcon(Utilities.getResourceImageUrl("close.png")));
		btnHiden.setToolTipText("Close panel");
		btnHiden.setPreferredSize(new Dimension(14,14));
		btnHiden.setOpaque(false);
		// Closing hides the panel. Because setAvisos returns early for an equal list, the panel
		// stays hidden until the warnings actually change.
		btnHiden.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				isVisible = false;
				setVisible(false);				
			}
		});
		
		// The same constraints object is reused. Column 0 holds the close button at its natural
		// size with a 10px right gap, and column 1 takes all the spare space.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,10);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;	
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		
		
		JPanel panelinfo = new JPanel(new GridBagLayout());
		// Insets of 10 left, 7 top, 9 right and 5 bottom. With the 480x100 fallback this gives a
		// 461x88 box at (10,7).
		panelinfo.setBounds(10, 7, dimension.width - 19, dimension.height - 12);
		panelinfo.setOpaque(false);		
		panelinfo.add(btnHiden,gbc);		
		
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		panelinfo.add(scroll,gbc);
		
		this.add(panelinfo);
		// The panel stays hidden until setAvisos finds at least one warning.
		this.setVisible(false);
	}	
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	
		Graphics2D g2 = (Graphics2D) g;
		// The image is drawn unscaled at the top-left corner through an ARGB buffer of the panel's
		// current size.
		BufferedImage buffImg = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D gbi = buffImg.createGraphics();
		gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Without a background image (it could not be read) the panel is left transparent.
		if (backgroundimage != null) {
			Image img = backgroundimage.getImage();	
			gbi.drawImage(img, 0, 0, null);
		}
		g2.drawImage(buffImg, null, 0, 0);
	}
	
	/**
	 * An equal list is ignored, so repeated polls with the same warnings neither rebuild the HTML
	 * nor reopen a closed panel. An empty list hides the panel.
	 */
	public void setAvisos(AvisosWeb avisos){
		
		boolean mostrar = false;
		if(isEqual(avisos)){
			return;
		}
		this.avisos = avisos;
		
		if(avisos.getAv().size() > 0){			
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("<b style='font-size:1.1em;'>Warning:</b>");
			sBuilder.append("<hr>");
					
			sBuilder.append("<table width='100%'>");
			for(AvisosWeb.Av aviso : avisos.getAv()){
				sBuilder.append("<tr>");
				sBuilder.append("<td width='3%'><img src="+this.getIcon(aviso.getTip())+"></td>");
				// Colour, title and text are escaped so that warning content cannot break the
				// markup or the font attribute.
				sBuilder.append("<td style='font-size:1.0em;' align='left'><font color='"+escapeHtml(aviso.getCol())+"'><b>" + escapeHtml(aviso.getTit()) + "</b></font></td>");
				sBuilder.append("</tr>");
				sBuilder.append("<tr>");	
				sBuilder.append("<td style='font-size:1.0em;' colspan='2' align='justify'><font color='"+escapeHtml(aviso.getCol())+"'><b>" + escapeHtml(aviso.getTxt()) + "</b></font></td>");
				sBuilder.append("</tr>");
				sBuilder.append("<tr><td colspan='2'><hr></td></tr>");
			}
			sBuilder.append("</table>");
			
			paneltexto.setText(sBuilder.toString());
			
			// This is queued so it runs after the layout caused by setText, so the view is not
			// left scrolled partway down from earlier content.
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {					
					scroll.getViewport().setViewPosition(new Point(0,0));
				}
			});
			mostrar = true;
		}else{
			mostrar = false;
		}	
		
		this.isVisible = mostrar;
		this.setVisible(mostrar);
	}
	
	/**
	 * The list counts as equal only if sizes match and every new id exists in the old list with
	 * the same tip and the same title and text, ignoring case. Order does not matter: [1,2]
	 * against [2,1] with the same content is equal. Colour is not compared, and a duplicate id
	 * always matches the first old entry.
	 */
	private boolean isEqual(AvisosWeb nuevosAvisos){
		boolean equal = true;
		
		if(this.avisos == null){
			equal = false;
		}else if(this.avisos.getAv().size() != nuevosAvisos.getAv().size()){
			equal = false;
		}else{
			int i = 0;
			boolean end = false;
			boolean found = false;
			AvisosWeb.Av avisoViejo = null;
			for(int n = 0;n < nuevosAvisos.getAv().size() && equal;n++){
				AvisosWeb.Av nuevoAviso = nuevosAvisos.getAv().get(n);
				//mientras no se ha llegado al final de la lista de los avisos antiguos y no se haya encontrado uno que tenga el mismo id(aviso) que el nuevoAviso que le hemos pasado, 
				//seguiremos iterando por su lista
				while(i < this.avisos.getAv().size() && !found){
					//recogemos en cada iteracion un aviso viejo en concreto para ver si encontramos uno con el mismo id
					avisoViejo = this.avisos.getAv().get(i);
					//en el momento que encontramos uno con el mismo id actualizamos la variable found y paramos el while
					if(avisoViejo.getId() == nuevoAviso.getId()){
						found = true;
					}else{
						//si aun no lo hemos encontrado, sumamos el contador para empezar a buscar por el siguiente
						i++;
					}					
				}
				//solo entraremos en el if para chequear los objetos en caso de haber encontrado uno con el mismo id(aviso) en la lista de avisos antigua
				if(found){
					//en caso de que alguna de sus propiedades sean distintas 
					if(avisoViejo.getTip() != nuevoAviso.getTip() || 
							!avisoViejo.getTit().equalsIgnoreCase(nuevoAviso.getTit()) || 
							!avisoViejo.getTxt().equalsIgnoreCase(nuevoAviso.getTxt())){
						//actualizaremos la variable booleana para indicar que no son iguales los avisos antiguos a los nuevos
						equal = false;
					}
				}else{
					//un aviso nuevo sin id en la lista antigua hace que las listas sean distintas
					equal = false;
				}
				//una vez ya hemos buscado (o no) un objeto de la lista antigua con el mismo id(aviso) que el proporcionado por la nueva lista, 
				//reseteamos todas las variables auxiliares que hemos usado para la iteracion
				found = false;
				i = 0;
			}
		}
		//en caso de que tanto los avisos antiguos como los nuevos tengan los mismos ids(avisos) devolveremos true indicando que son iguales
		return equal;
	}
	
	public AvisosWeb getAvisos(){
		return this.avisos;
	}
	
	/**
	 * A null value becomes "null". Escaping both quote kinds lets the result go in text and in
	 * single- or double-quoted attributes.
	 */
	private static String escapeHtml(Object value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(int k = 0; k < s.length(); k++){
			char c = s.charAt(k);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	 /**
	  * Tips 1 to 4 select an icon file. Any other value passes a null name to getResourceImageUrl.
	  */
	 private URL getIcon(int status) {
	        String nameIcon = null;
	        if (status == 1) { // 1 informacion
	            nameIcon = "information.png";
	        } else if (status == 2) { // 2 verificado
	            nameIcon = "verified.png";
	        } else if (status == 3) { // 3 exclamacion
	            nameIcon = "exclamation.png";
	        } else if (status == 4) { // 4 error
	            nameIcon = "icon_error.png";
	        }
	 
	        return Utilities.getResourceImageUrl(nameIcon);
	  }
}
