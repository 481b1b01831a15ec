/*
 * Static image helpers with no state. overlayImages recolours an icon onto a new ARGB image.
 * IntToRgb splits a packed colour integer into three 0..255 values.
 */
package fenravio.utilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * Colour helpers for the flag and track icons.
 */
public class ImgColor {

	/**
	 * Returns a copy of the icon painted in the given colour, keeping the icon's shape (its
	 * transparency).
	 */
	public static ImageIcon overlayImages(ImageIcon base, Color color) throws IOException {
		// A width or height of 0 or less is treated as an image that never loaded. An exception is
		// thrown instead of building a zero-sized image.
		if (base.getIconWidth() <= 0 || base.getIconHeight() <= 0) {
			throw new IOException("Image not loaded");
		}
		BufferedImage img = new BufferedImage(base.getIconWidth(), base.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(base.getImage(), 0, 0, null);
		// SrcAtop paints the colour only where the icon already has alpha, with the icon's own
		// alpha. Transparent pixels stay transparent, and opaque pixels take the flat colour.
		g.setComposite(AlphaComposite.SrcAtop);
		g.setColor(color);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		return new ImageIcon(img);
	}

	/**
	 * Splits an RGB value into its components, in the order blue, green, red.
	 */
	public static int[] IntToRgb(int rgb) {
		// Bits 0-7 come first, then 8-15, then 16-23, and the alpha byte is dropped. For example,
		// 0xFF8000 gives {0, 128, 255}.
		return new int[] { rgb & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 16) & 0xFF };
	}
}
