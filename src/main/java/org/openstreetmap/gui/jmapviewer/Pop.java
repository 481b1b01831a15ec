/*
 * Builds and shows a small undecorated window with a bold coloured title and a monospaced message,
 * anchored near the bottom right of the focused window or of the usable screen. It closes itself
 * after a fixed delay through a one-shot Swing timer, or earlier when the user clicks it. Each
 * call makes an independent window; nothing is kept between calls.
 */
package org.openstreetmap.gui.jmapviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A short-lived notice shown near the bottom right corner of the active window.
 */
public class Pop {

	/** How long a notice stays up; a click closes it sooner. */
	private static final int SHOW_MILLIS = 4000;

	private Pop() {
	}

	/**
	 * Shows a notice. Call it on the event dispatch thread.
	 * 
	 * @param title
	 *            first line, in the accent colour
	 * @param message
	 *            text, may hold several lines
	 * @param accent
	 *            colour of the title and the border
	 * @param background
	 *            colour of the notice
	 */
	public static void showNoti(String title, String message, Color accent, Color background) {
		// In a headless environment no window can be made, so the notice is silently dropped.
		if (GraphicsEnvironment.isHeadless())
			return;
		// The active window is null when none of the program's windows has the focus; the notice
		// then still appears, placed against the screen.
		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		final JWindow window = new JWindow(owner);

		JPanel panel = new JPanel(new BorderLayout(0, 6));
		panel.setBackground(background);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(accent, 2), BorderFactory
				.createEmptyBorder(8, 10, 8, 10)));
		JLabel lblTitle = new JLabel(title);
		lblTitle.setForeground(accent);
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
		JTextArea txtMessage = new JTextArea(message);
		txtMessage.setEditable(false);
		txtMessage.setOpaque(false);
		txtMessage.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		panel.add(lblTitle, BorderLayout.NORTH);
		panel.add(txtMessage, BorderLayout.CENTER);
		window.setContentPane(panel);
		window.pack();

		// getMaximumWindowBounds is the screen area minus taskbars, so the notice is not hidden
		// under one.
		Rectangle r = owner != null ? owner.getBounds() : GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();
		// A 20-pixel gap from the corner: with owner x 100, width 1000 and a notice 300 wide, x is
		// 100 + 1000 - 300 - 20 = 780.
		window.setLocation(r.x + r.width - window.getWidth() - 20, r.y + r.height - window.getHeight() - 20);

		// The listener goes on the panel and on the text area, since the text area would otherwise
		// take clicks over the message without reaching the panel.
		MouseAdapter close = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				window.dispose();
			}
		};
		panel.addMouseListener(close);
		txtMessage.addMouseListener(close);
		Timer timer = new Timer(SHOW_MILLIS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				window.dispose();
			}
		});
		// One-shot: the timer fires once, SHOW_MILLIS after start.
		timer.setRepeats(false);
		timer.start();
		// Shown only after packing and placing, so it never appears first at the default location.
		window.setVisible(true);
	}
}
