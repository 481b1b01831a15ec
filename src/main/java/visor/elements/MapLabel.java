/*
 * Draws a text label on a map as a rounded box with a black border, a fill colour and black text,
 * placed around the screen point passed to paint according to a TypeOrientation. It implements
 * MapMarker, but the marker methods return fixed values (zero coordinates, no area, empty
 * coordinates) and selection does nothing, so placement depends only on the point given to paint.
 */
package visor.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;

import org.openstreetmap.gui.jmapviewer.interfaces.MapMarker;

import visor.enumeration.TypeOrientation;

public class MapLabel extends JComponent implements MapMarker {

    private double latitud, longitud;

    /** Texto a pintar */
    private String texto;

    /** Orientación del texto */
    private TypeOrientation orientacion;

    private Color colorFondo;

    public MapLabel(String texto, Color color, TypeOrientation orientacion) {
        this.texto = texto;
        this.colorFondo = color;
        this.orientacion = orientacion;
    }

    public void setColorFondo(Color color) {
        colorFondo = color;
    }

    public Color getColorFondo() {
        return colorFondo;
    }

    public void setValue(String texto) {
        this.texto = texto;
    }

    /**
     * Falls back to a single space for null or empty text, so the width measurement and glyph
     * outline in paint always get a non-empty string.
     */
    public String getValue() {
        if (texto != null && !texto.isEmpty())
            return texto;
        else
            return " ";
    }

    @Override
    public Shape getArea() {
        return null;
    }

    @Override
    public double getLat() {
        return 0;
    }

    @Override
    public double getLon() {
        return 0;
    }

    @Override
    public int hashCodeMark() {
        return 0;
    }

    @Override
    public boolean isEqualTo(Object obj) {
        return false;
    }

    @Override
    public void paint(Graphics2D g, Point position) {
        g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Placement: BUTTON and TOP centre the text 25 px below or 18 px above the point, LEFT
        // ends it at the point and RIGHT starts it 12 px to the right; with text 40 px wide and x
        // at 100, the text starts at 80, 80, 60 or 112.
        int x = position.x;
        Font f = new Font("Free Sans Bold", Font.BOLD, 11);
        g.setFont(f);
        int leng = g.getFontMetrics().stringWidth(getValue());
        Shape s = null;
        if (this.orientacion == TypeOrientation.BUTTON) {
            x -= (leng / 2);
            s = f.createGlyphVector(g.getFontRenderContext(),
                    getValue()).getOutline(x, position.y + 25);
        } else if (this.orientacion == TypeOrientation.TOP) {
            x -= (leng / 2);
            s = f.createGlyphVector(g.getFontRenderContext(),
                    getValue()).getOutline(x, position.y - 18);
        } else if (this.orientacion == TypeOrientation.LEFT) {
            x -= leng;
            s = f.createGlyphVector(g.getFontRenderContext(),
                    getValue()).getOutline(x, position.y);
        } else if (this.orientacion == TypeOrientation.RIGHT) {
            x += 12;
            s = f.createGlyphVector(g.getFontRenderContext(),
                    getValue()).getOutline(x, position.y);
        }

        // The box is sized from the outline stroked 1 px wide, so it covers the full ink of the
        // glyphs rather than just their advance.
        BasicStroke pincel = new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER);
        Shape forma = pincel.createStrokedShape(s);

        Rectangle fondo = forma.getBounds2D().getBounds();
        g.setStroke(pincel);

        // The black rounded border pads the text bounds by 5 px on each side, 2 px above and 3 px
        // below; the fill that follows is one pixel smaller on each side, so it sits just inside
        // the border.
        g.setPaint(Color.black);
        g.drawRoundRect(fondo.x - 5, // posiciónX
                fondo.y - 2, // posiciónY
                fondo.width + 10, // anchura
                fondo.height + 5, // altura
                15, 15);

        // A null background colour falls back to opaque white.
        if (this.colorFondo != null) {
            g.setPaint(this.colorFondo);
        } else {
            g.setPaint(new Color(1.0f, 1.0f, 1.0f, 1.0f));
        }
        g.fillRoundRect(fondo.x - 4, // posiciónX
                fondo.y - 1, // posiciónY
                fondo.width + 9, // anchura
                fondo.height + 4, // altura
                15, 15);

        // The text is filled last so it lies on top of the box; the antialiasing hint and stroke
        // stay set on the caller's Graphics2D afterwards.
        g.setStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER));
        g.setPaint(Color.black);
        g.fill(s);
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public String getCoords() {
        return "";
    }
}
