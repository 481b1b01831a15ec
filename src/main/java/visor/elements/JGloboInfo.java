/*
 * Draws an info balloon for a map item: a bold white title on a caption image over a background
 * image, with wrapped text lines below. Each constructor keeps the owner object and fills the
 * title and the list of AttributedString body lines from a Track, Vehiculo, PositionPath,
 * Waypoint, Ibutton or MapPlace. On each paint call the title and body are first drawn into
 * off-screen images, which may widen or heighten the shared dimension fields, and only then is the
 * background scaled to those sizes and everything placed relative to the given point. A null point
 * instead collapses the component bounds to zero.
 */
package visor.elements;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.data.tacogest.TacogestEstado;
import visor.utilities.Utiles;

/**
 * Componente gráfico para mostrar la información de un elemento del mapa
 */
public class JGloboInfo extends JComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Objeto propietario del globo informativo.
     * Puede ser un Track, Vehiculo, PositionPath, Waypoint, Ibutton o MapPlace
     */
    private Object objeto;

    /**
     * Posición de la última línea
     */
    private float posLastLine = 0;

    /**
     * Caption text set by each constructor and drawn by paintTitle, which may shorten it with
     * cutTitle when it is too wide.
     */
    private String title;

    private Point pos;

    /**
     * Shared style maps for body lines: the plain and Tacogest maps both give black 12-point plain
     * text, while the Tacogest title map is bold. Because the FONT attribute travels inside each
     * AttributedString, it, not the font set on the Graphics, decides how body lines are measured
     * and drawn.
     */
    private static final Hashtable<TextAttribute, Object> textAttributed = new Hashtable<TextAttribute, Object>();
    private static final Hashtable<TextAttribute, Object> textAttributedTacogest = new Hashtable<TextAttribute, Object>();
    private static final Hashtable<TextAttribute, Object> textAttributedTacogestTitle = new Hashtable<TextAttribute, Object>();

    /**
     * Atributos de formato para los componentes del globo informativo del vehículo
     * */
    static {
        textAttributed.put(TextAttribute.FOREGROUND, Color.black);
        textAttributed.put(TextAttribute.FONT, new Font("Sans Bold",
                Font.PLAIN, 12));

        textAttributedTacogest.put(TextAttribute.FOREGROUND, Color.black);
        textAttributedTacogest.put(TextAttribute.FONT, new Font("Sans Bold",
                Font.PLAIN, 12));

        textAttributedTacogestTitle.put(TextAttribute.FOREGROUND, Color.black);
        textAttributedTacogestTitle.put(TextAttribute.FONT, new Font("Sans Bold",
                Font.BOLD, 12));
    }

    /*
     * Elementos que componen el globo informativo
     */
    private List<AttributedString> elements = new ArrayList<AttributedString>();

    /**
     * Rebuilt for every body line in paintBody; comienzoParrafo and finParrafo hold that line's
     * iterator range and only mean something during that loop.
     */
    private LineBreakMeasurer lineMeasurer;

    /**
     * Ancho de la línea
     */
    private float anchodelinea = 0;

    private int comienzoParrafo;
    private int finParrafo;

    /**
     * Pixels taken off the width of both the balloon and caption images when their starting sizes
     * are set.
     */
    private int offsetWidth = 45;


    /**
     * Dimensión del globo informativo
     */
    private Dimension dimensionGlobo = new Dimension(Utiles.GLOBO_INFO.getIconWidth() - offsetWidth, Utiles.GLOBO_INFO.getIconHeight());

    /**
     * Dimensión del titulo
     */
    private Dimension dimensionCaption = new Dimension(Utiles.CAPTION_GLOBO.getIconWidth() - offsetWidth, Utiles.CAPTION_GLOBO.getIconHeight());



    /**
     * Adds no body lines itself; the title is the track description and lines come later through
     * addValues.
     */
    public JGloboInfo(Track track) {
        objeto = track; // Track
        title = track.getDescription();
    }

    /**
     * Appends one more body line in the default style after those the constructor added; it shows
     * from the next paint onward.
     */
    public void addValues(String value) {
        elements.add(new AttributedString(value, textAttributed));
    }

    /**
     * Constructor del globo informativo para los vehiculos
     * @param vehiculo
     */
    public JGloboInfo(Vehiculo vehiculo) {
        // Body lines, in order: place, date, speed with units, an optional infot line, one "name:
        // value" line per sensor whose value is not null, then the Tacogest block when data
        // exists.
        objeto = vehiculo;
        title = vehiculo.getModeloMatriculaConductor();

        elements.add(new AttributedString(vehiculo.getLugar(), textAttributed));
        elements.add(new AttributedString(vehiculo.getFecha(), textAttributed));
        elements.add(new AttributedString(vehiculo.getVelocidadWithUnits(), textAttributed));

        if (vehiculo.getInfot() != null) {
            elements.add(new AttributedString(vehiculo.getInfot(), textAttributed));
        }

        if(vehiculo.getListSensores() != null) {
            for (int i=0; i<vehiculo.getListSensores().size(); i++) {
                if(vehiculo.getListSensores().get(i).getSensorValue() != null) {
                    String info = vehiculo.getListSensores().get(i).getNombre() + ": "
                            + vehiculo.getListSensores().get(i).getSensorValueMetrics();
                    elements.add(new AttributedString(info, textAttributed));
                }
            }
        }

        // Datos de Tacogest
        TacogestEstado.Vehiculo tacogestData = vehiculo.getTacogestData();
        String value = null;
        if (tacogestData != null) {
            // A blank bold line separates the Tacogest block, followed by a bold heading; a stop
            // time or remaining driving time that is null or blank is shown as a dash.
            elements.add(new AttributedString(" ", textAttributedTacogestTitle));
            elements.add(new AttributedString("Tacogest", textAttributedTacogestTitle));
            if (tacogestData.getVehiculoParada() != null) {
                if (!tacogestData.getVehiculoParada().trim().isEmpty()) {
                    elements.add(new AttributedString("Fin conducción: "+tacogestData.getVehiculoParada(), textAttributedTacogest));
                } else {
                    elements.add(new AttributedString("Fin conducción: -", textAttributedTacogest));
                }
            } else {
                elements.add(new AttributedString("Fin conducción: -", textAttributedTacogest));
            }

            if (tacogestData.getVehiculoConduccion() != null) {
                if (!tacogestData.getVehiculoConduccion().trim().isEmpty()) {
                    elements.add(new AttributedString("Conducción restante: "+tacogestData.getVehiculoConduccion(), textAttributedTacogest));
                } else {
                    elements.add(new AttributedString("Conducción restante: -", textAttributedTacogest));
                }
            } else {
                elements.add(new AttributedString("Conducción restante: -", textAttributedTacogest));
            }

            // The driver count always appears; team-driving info is read from the first driver
            // only, and only when at least one driver exists.
            elements.add(new AttributedString("Conductores: "+tacogestData.getConductor().size(), textAttributedTacogest));

            if (tacogestData.getConductor().size() > 0) {
                elements.add(new AttributedString("Conducción equipo: "+tacogestData.getConductor().get(0).getConduccionEquipo(), textAttributedTacogest));
            }

        }
    }

    /**
     * Constructor del globo informativo para el recorrido histórico
     * @param recorrido
     */
    public JGloboInfo(PositionPath recorrido) {
        // Same line layout as the vehicle balloon minus the infot line and the Tacogest block; the
        // title is the plate.
        objeto = recorrido; // PositionPath
        title = recorrido.getMatricula();
        elements.add(new AttributedString(recorrido.getLugar(), textAttributed));
        elements.add(new AttributedString(recorrido.getFecha(), textAttributed));
        elements.add(new AttributedString(recorrido.getVelocidadWithUnits(), textAttributed));

        if(recorrido.getListaSensores() != null) {
            for (int i=0; i<recorrido.getListaSensores().size(); i++) {
                if(recorrido.getListaSensores().get(i).getSensorValue() != null) {
                    String info = recorrido.getListaSensores().get(i).getNombre() + ": "
                            + recorrido.getListaSensores().get(i).getSensorValueMetrics();
                    elements.add(new AttributedString(info, textAttributed));
                }
            }
        }
    }

    /**
     * Constructor del globo informativo para los waypoints
     * @param waypoint
     */
    public JGloboInfo(Waypoint waypoint) {
        objeto = waypoint; // Waypoint
        title = waypoint.getName();
        elements.add(new AttributedString(waypoint.getDescription(), textAttributed));
    }

    /**
     * Constructor del globo informativo para los ibuttons
     *
     * @param ibutton
     */
    public JGloboInfo(Ibutton ibutton) {
        objeto = ibutton; // Ibutton
        title = ibutton.getName();
        elements.add(new AttributedString(ibutton.getLugar(), textAttributed));
        elements.add(new AttributedString(ibutton.getDate(), textAttributed));
    }

    /**
     * Constructor del globo informativo para los lugares (buscador)
     * @param place
     */
    public JGloboInfo(MapPlace place) {
        objeto = place; // Places
        title = place.getTitle();

        // Builds up to three lines: road; postcode, suburb and city; county, state and country.
        // Null or blank parts are skipped and the rest joined with ", ", so postcode "12345", a
        // blank suburb and city "Town" give "12345, Town"; a line whose parts are all empty is
        // left out.
        String value = place.getRoad();
        if (value != null && !value.trim().isEmpty())
            elements.add(new AttributedString(value, textAttributed));

        value = "";
        if (place.getPostCode() != null && !place.getPostCode().trim().isEmpty())
            value = place.getPostCode();

        if (place.getSuburb() != null && !place.getSuburb().trim().isEmpty()) {
            if (!value.isEmpty()) {
                value += ", " + place.getSuburb();
            } else {
                value = place.getSuburb();
            }
        }

        if (place.getCity() != null && !place.getCity().trim().isEmpty()) {
            if (!value.isEmpty()) {
                value += ", " + place.getCity();
            } else {
                value = place.getCity();
            }
        }

        if (value != null && !value.trim().isEmpty())
            elements.add(new AttributedString(value, textAttributed));

        value = "";
        if (place.getCounty() != null && !place.getCounty().trim().isEmpty())
            value = place.getCounty();

        if (place.getState() != null && !place.getState().trim().isEmpty()) {
            if (!value.isEmpty()) {
                value += ", " + place.getState();
            } else {
                value = place.getState();
            }
        }

        if (place.getCountry() != null && !place.getCountry().trim().isEmpty()) {
            if (!value.isEmpty()) {
                value += ", " + place.getCountry();
            } else {
                value = place.getCountry();
            }
        }
        if (!value.isEmpty())
            elements.add(new AttributedString(value, textAttributed));
    }

    /**
     * Returns the object passed to the constructor, one of the six types the constructors accept.
     */
    public Object getOwner() {
        return objeto;
    }

    /**
     * Works only for owners that implement MapMarker; any other owner makes the cast throw
     * ClassCastException.
     */
    public double getLat() {
        return ((MapMarker)objeto).getLat();
    }

    public double getLon() {
        return ((MapMarker)objeto).getLon();
    }

    /**
     * Draws the status text in bold 10-point black with its baseline at (22, 12) of the status
     * strip, just right of the 18-pixel icon; null text draws nothing.
     */
    private void paintTimeStatus(Graphics2D g2, String valueStatusTitle) {
        if (valueStatusTitle != null) {

            Font titleFont = new Font("Sans Serif", Font.BOLD, 10);
            g2.setFont(titleFont);
            g2.setColor(Color.black);
            TextLayout tl = new TextLayout(valueStatusTitle, titleFont, g2.getFontRenderContext());

            float x = (float) ((31) - (tl.getBounds().getWidth() / 2));

            float y = 35;
            tl.draw(g2, 22, 12);
        }
    }

    private void paintTitle(Graphics2D g2) {
        // The font must be set on g2 before the size check, because cutTitle measures words with
        // g2's current font metrics.
        Font titleFont = new Font("Sans Serif", Font.BOLD, 12);
        g2.setFont(titleFont);
        g2.setColor(Color.white);
        TextLayout tl = new TextLayout(title, titleFont,g2.getFontRenderContext());

        // Ajustar tamaño del titulo
        double w = tl.getBounds().getWidth() * 1.1;
        // w is the title width plus 10%. The caption only ever grows: if w plus 16 stays under 230
        // both sizes follow w, so a 150-pixel title gives w 165, caption 165 and balloon 181;
        // otherwise they jump to 280 and 296 and the title is cut to fit 256 pixels.
        if (dimensionCaption.width < w) {
            if ((w + 16) < 230) {
                dimensionCaption.setSize(w, dimensionCaption.getHeight());
                dimensionGlobo.setSize(w + 16, dimensionGlobo.getHeight());
            } else {
                dimensionCaption.setSize(280, dimensionCaption.getHeight());
                dimensionGlobo.setSize(296, dimensionGlobo.getHeight());
                tl = null;
                tl = new TextLayout(cutTitle(g2, title,256), titleFont, g2.getFontRenderContext());
            }
        }

        // Baseline at (15, 20) inside the 300-pixel-wide title image.
        tl.draw(g2, 15, 20);
    }

    /**
     * Keeps whole whitespace-separated words while the next word plus the text so far measures
     * under acceptedWith, then appends "..." and stops, giving for example "Hello ..."; a first
     * word that is itself too wide loses its last four characters before the dots. The trailing
     * space after the last kept word is trimmed.
     */
    private String cutTitle(Graphics2D g, String title, int acceptedWith) {
        String result = "", token = "";
        String tokens[] = title.split("\\s");
        for (int x=0; x<tokens.length; x++) {
            token = tokens[x];
            int sz = g.getFontMetrics().stringWidth(token);
            if (sz < acceptedWith) {
                if (!result.isEmpty()) {
                    int sz1 = g.getFontMetrics().stringWidth(token + result);
                    if (sz1 >= acceptedWith) {
                        result += "...";
                        break;
                    } else {
                        result += token + " ";
                    }
                } else {
                    result += token + " ";
                }
            } else {
                if (result.isEmpty()) {
                    result = token.substring(0, (token.length() - 4));
                }

                result += "...";
                break;
            }
        }

        return result.trim();
    }

    private void paintBody(Graphics2D g2) {
        g2.setColor(Color.black);

        Font bodyFont = new Font("Sans Serif", Font.PLAIN, 11);
        g2.setFont(bodyFont);
        float pintaPosY = 0, pintaPosX = 0;

        // Lines wrap at the balloon width minus 50, and the same width is used to right-align
        // right-to-left lines.
        anchodelinea = (dimensionGlobo.width - 50);

        for (int i=0; i<elements.size(); i++) {
            AttributedCharacterIterator parrafo = elements.get(i).getIterator();
            comienzoParrafo = parrafo.getBeginIndex();
            finParrafo = parrafo.getEndIndex();
            // Breaks are measured with a plain FontRenderContext (identity transform, no
            // antialiasing or fractional metrics), independent of the hints set on g2.
            lineMeasurer = new LineBreakMeasurer(parrafo, new FontRenderContext(null, false, false));
            lineMeasurer.setPosition(comienzoParrafo);
            while (lineMeasurer.getPosition() < finParrafo) {

                TextLayout layout = lineMeasurer.nextLayout(anchodelinea);
                // The ascent is added before drawing because TextLayout draws at its baseline;
                // descent and leading are added after, so pintaPosY ends at the bottom of the last
                // line drawn.
                pintaPosY += layout.getAscent();
                if (layout.isLeftToRight()) {
                    pintaPosX = 0;
                } else {
                    pintaPosX = anchodelinea - layout.getAdvance();
                }
                layout.draw(g2, pintaPosX, pintaPosY);
                pintaPosY += layout.getDescent() + layout.getLeading();
            }
        }

        posLastLine = pintaPosY;

        // Heightens the balloon when the text reaches within 102 pixels of its bottom. Sizes
        // persist between paints: with height 150 and text 60 tall, h is 48, so the height becomes
        // 210; the next paint finds 108 > 60 and leaves it.
        double h = dimensionGlobo.getHeight() - 102;
        if (h <= posLastLine) {
            dimensionGlobo.setSize(dimensionGlobo.getWidth(), dimensionGlobo.getHeight() + posLastLine);
        }
    }

    public void paint(Graphics g, Point position) {
        // A null position means the balloon is hidden, so the bounds are zeroed and nothing is
        // drawn.
        super.paint(g);
        pos = position;
        if (position == null) {
            RestablecerLimites();
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);

        // Dibuja el titulo
        BufferedImage buffTitle = new BufferedImage(300, dimensionCaption.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gTitle = buffTitle.createGraphics();
        gTitle.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gTitle.setComposite(ac);

        // Title and body must be painted before the background is built, because both can enlarge
        // dimensionCaption and dimensionGlobo, which size buffImg and the scaled images below.
        paintTitle(gTitle);

        // Dibuja el cuerpo del globo
        BufferedImage buffText = new BufferedImage(dimensionGlobo.width, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gText = buffText.createGraphics();
        gText.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gText.setComposite(ac);
        paintBody(gText);

        BufferedImage buffImg = new BufferedImage(dimensionGlobo.width, dimensionGlobo.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gbi = buffImg.createGraphics();
        gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gbi.setComposite(ac);


        // The placements below measure up from position.y by the height of this scaled background,
        // so the balloon's bottom edge sits at position.y, or 20 pixels above it for waypoints and
        // places.
        Image imageGlobo = Utiles.getScaledImage(Utiles.GLOBO_INFO.getImage(), dimensionGlobo.width, dimensionGlobo.height, 1f);
        ImageIcon globe = new ImageIcon(imageGlobo);
        Image imageCaption = Utiles.getScaledImage(Utiles.CAPTION_GLOBO.getImage(), dimensionCaption.width, dimensionCaption.height , 1f);
        gbi.drawImage(imageGlobo, 0, 0, null);

        gbi.drawImage(imageCaption, 8, 5, null);

        if (objeto instanceof Waypoint) {
            // El globo info es diferente para Waypoints
            g2.drawImage(buffImg, null, position.x + 10, position.y - 20 - globe.getIconHeight());
            g2.drawImage(buffTitle, null, position.x + 10, position.y - 20 - globe.getIconHeight() + 5);
            g2.drawImage(buffText, null, position.x + 25, position.y - 20 - globe.getIconHeight() + 45);
        } else if (objeto instanceof MapPlace) {
            g2.drawImage(buffImg, null, position.x, position.y - 20 - globe.getIconHeight());
            g2.drawImage(buffTitle, null, position.x, position.y - 20 - globe.getIconHeight() + 5);
            g2.drawImage(buffText, null, position.x + 25, position.y - 20 - globe.getIconHeight() + 45);
        } else {
            g2.drawImage(buffImg, null, position.x, position.y - globe.getIconHeight());
            g2.drawImage(buffTitle, null, position.x, position.y - globe.getIconHeight() + 5);

            // The body starts 40 pixels below the balloon top, or 60 when a vehicle status strip
            // takes the 20 pixels in between.
            int offset = 40;
            if (objeto instanceof Vehiculo) {
                BufferedImage buffStatus = new BufferedImage(260, 20, BufferedImage.TYPE_INT_ARGB);
                Graphics2D gStatus = buffStatus.createGraphics();
                gStatus.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                gStatus.setComposite(ac);

                // Status icon for the vehicle, scaled to 18 by 18 and drawn at the left edge of a
                // 260 by 20 strip.
                ImageIcon globeStatus = Utiles.getStatusWithoutConnection((Vehiculo)objeto);
                Image imgStatus = Utiles.getScaledImage(globeStatus.getImage(), 18, 18, 1f);
                int left = 0;
                gStatus.drawImage(imgStatus, left, 0, null);

                Vehiculo coche = (Vehiculo)objeto;
                String timeStatus = null;
                String dateStatus = null;

                timeStatus = coche.getLifeStatus();
                dateStatus = coche.getDateStartStatus();

                // The status text combines the life status and start date: both give "X from D",
                // only the date gives "From D", only the status gives it alone, and neither leaves
                // the strip with just the icon.
                String valueCurrentState = null;

                if(timeStatus != null) {
                    valueCurrentState = timeStatus;
                }

                if (dateStatus != null) {
                    if (valueCurrentState != null)
                        valueCurrentState += " from "+dateStatus;
                    else {
                        valueCurrentState = "From " + dateStatus;
                    }
                }

                if (valueCurrentState != null)
                    paintTimeStatus(gStatus, valueCurrentState);

                // The strip sits 40 pixels below the balloon top, between the title and the body.
                g2.drawImage(buffStatus, null, position.x + 15, (position.y - globe.getIconHeight()) + offset);
                offset = offset + 20;
            }
            g2.drawImage(buffText, null, position.x + 15, (position.y - globe.getIconHeight()) + offset);
        }
    }

    /**
     * Zero bounds so the hidden component takes up no area.
     */
    private void RestablecerLimites() {
        setBounds(0, 0, 0, 0);
    }
}
