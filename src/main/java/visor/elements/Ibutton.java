/*
 * Ibutton is a map marker whose identity rests only on its numeric ID. It paints a buffered icon
 * centred on the given point, with its two-digit number and, when its IbuttonsLayer reports an
 * overlap, a "*". A label is added when the settings ask for one. Each paint records the ellipse
 * that contains and getArea use for hit tests, so those only work after a paint with a non-null
 * position. The coordinates drive both visibility and the text returned by getCoords.
 */
package visor.elements;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import fenravio.program.model.Settings;

import org.openstreetmap.gui.jmapviewer.interfaces.MapLayer;
import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.enumeration.TypeOrientation;
import visor.gui.IbuttonsLayer;
import visor.utilities.Utiles;

public class Ibutton extends JComponent implements MapMarker {

    private static final long serialVersionUID = 1L;
    private static final int WIDTH = 36;
    private static final int HEIGHT = 22;
    /**
     * These are half of WIDTH and HEIGHT (18 and 11). Subtracting them from the marker point
     * centres both the icon and the hit ellipse on it.
     */
    private static final int CENTER_X = Math.round(18f);
    private static final int CENTER_Y = Math.round(11f);
    private MapLayer owner;
    private long ibuttonID;
    private String name;
    private String fecha;
    private double latitud;
    private double longitud;
    private boolean visible;
    private String lugar = "";
    /**
     * This is created on the first showBallon call and then reused for later ones.
     */
    private JGloboInfo globo;
    private boolean isSelected = false;
    private int autonumerico;
    private boolean intersecta = false;
    private Shape area = null;

    public void setLayer(MapLayer layer) {
        owner = layer;
    }

    public MapLayer getLayer() {
        return owner;
    }

    public void showIconIntersection(boolean value) {
        intersecta = value;
    }

    public boolean intersection() {
        return intersecta;
    }

    @Override
    public boolean isEqualTo(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Ibutton))
            return false;
        Ibutton other = (Ibutton) obj;
        // Equality compares the ID alone, and hashCodeMark hashes the same field, so the two stay
        // consistent.
        if (ibuttonID != other.ibuttonID)
            return false;
        return true;
    }

    @Override
    public int hashCodeMark() {
        final int prime = 31;
        int result = 1;
        // This folds the high and low 32 bits of the long ID into one int. For example, ID 5 gives
        // 31 * 1 + 5 = 36.
        result = prime * result + (int) (ibuttonID ^ (ibuttonID >>> 32));
        return result;
    }

    public void setID(long ID) {
        this.ibuttonID = ID;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String fecha) {
        this.fecha = fecha;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    @Override
    public void setVisible(boolean visible) {
        // The point (0, 0) counts as having no position, so set the coordinates before calling
        // this. The check runs only at call time, and later coordinate changes do not re-evaluate
        // it.
        if (latitud == 0 && longitud == 0) {
            this.visible = false;
        } else {
            this.visible = visible;
        }
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public long getID() {
        return ibuttonID;
    }

    @Override
    public String getName() {
        // A null or empty name becomes a single space, so the label always gets some text.
        if (name != null && !name.isEmpty()) {
            return name;
        } else {
            return " ";
        }
    }

    public String getDate() {
        return fecha;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public String getLugar() {
        if (lugar != null && !lugar.isEmpty()) {
            return lugar;
        } else {
            return " ";
        }
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setNumeroIbutton(int num) {
        autonumerico = num;
    }

    public int getNumeroIbutton() {
        return autonumerico;
    }

    @Override
    public double getLat() {
        return latitud;
    }

    @Override
    public double getLon() {
        return longitud;
    }

    /**
     * Coloca el número autonumerico del ibutton en el icono
     * 
     * @param g2
     */
    private void pintarDorsal(Graphics2D g2) {
        int left = 12, top = 14, sizeFont = 11;
        String value = null;

        // Numbers below 10 are zero-padded, so 7 is drawn as "07".
        if (autonumerico < 10) {
            value = "0" + Integer.toString(autonumerico);
        } else {
            value = Integer.toString(autonumerico);
        }

        // Three or more characters, for example 100, move the text left from x=12 to x=9 so it
        // fits the icon.
        if (value.length() > 2) {
            left = 9;
        }
        g2.setColor(Color.white);
        g2.setFont(new Font("Free Sans Bold", Font.BOLD, sizeFont));
        g2.drawString(value, left, top);
    }

    private void pintarString(Graphics2D g2d, String value) {
        // Fuente
        Font fontG = g2d.getFont();

        if (!value.isEmpty()) {
            // Obtenemos la fuente y calculamos el tamaño
            g2d.setFont(new Font("Free Sans Bold", Font.BOLD, 18));

            int leng = g2d.getFontMetrics().stringWidth(value);
            int hig = g2d.getFontMetrics().getHeight();

            // This centres the text horizontally on the icon. If the text is 10 pixels wide, left
            // = 18 - 5 = 13, and the baseline sits one sixth of the font height below the centre.
            int left = CENTER_X - leng / 2;
            int top = CENTER_Y + hig / 6;

            // Colocamos en la posición calculada el valor
            g2d.setColor(Color.black);
            g2d.drawString(value, left, top);

        }
        // The font that was set on entry is restored, so callers keep their own font even when
        // nothing was drawn.
        g2d.setFont(fontG);
    }

    @Override
    public void paint(Graphics2D g, Point position) {
        super.paint(g);

        // With no position, the hit area is cleared so contains returns false instead of matching
        // a stale location.
        if (position == null) {
            resetArea();
            return;
        }

        // Alpha transparency
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
        final BufferedImage buffImg = new BufferedImage(Utiles.IBUTTON2.getIconWidth(),
                Utiles.IBUTTON2.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics2D gbi = buffImg.createGraphics();
        gbi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gbi.setComposite(ac);

        // Con esto calculamos el area "intersectada" del vehiculo y de los
        // ibuttons para posteriormente comprobar la posicion de los
        // vehiculos
        // The hit area follows the last painted position, and contains and getArea read it.
        area = new Ellipse2D.Float(position.x - CENTER_X, position.y - CENTER_Y, WIDTH, HEIGHT);

        // Dibujamos la imagen en el buffer
        gbi.drawImage(Utiles.IBUTTON2.getImage(), 0, 0, null);

        // The owner must be an IbuttonsLayer for the cast to work. The result of each paint
        // overwrites any value set through showIconIntersection.
        if (owner != null) {
            if (Utiles.isIntersected(((IbuttonsLayer) owner).getList(), this)) {
                intersecta = true;
                pintarString(gbi, "*");
            } else {
                intersecta = false;
            }
        }

        // The number is drawn after the "*", so it lands on top of it.
        pintarDorsal(gbi);

        // Dibujamos el buffer en
        // la pantalla
        g.drawImage(buffImg, null, position.x - CENTER_X, position.y - CENTER_Y);

        // Liberamos recursos
        gbi.dispose();
        gbi = null;

        // The label is painted straight onto the target graphics after the icon, so it appears
        // above the icon.
        if (Settings.getInstance().showLabels.getShowIbuttons()) {
            MapLabel label = new MapLabel(getName(), new Color(176, 196, 222), TypeOrientation.TOP);
            label.paint(g, position);
        }
    }

    @Override
    public boolean contains(int x, int y) {
        // The area stays null until a paint with a position, so hit tests fail before that.
        if (area == null)
            return false;
        else
            return area.contains(x, y);
    }

    public void resetArea() {
        area = null;
    }

    public void showBallon(Graphics2D g, Point position) {
        if (globo == null) {
            globo = new JGloboInfo(this);
        }

        globo.paint(g, position);
    }

    @Override
    public Shape getArea() {
        return area;
    }

    @Override
    public String getCoords() {
        // Formatting is delegated to CoordFormat, so the output follows the coordinate format set
        // in Settings.
        return CoordFormat.getCoords(getLat(), getLon());
    }

}
