/*
 * Side panel whose title label toggles the visibility of a content panel. Callers add their
 * components through addContent, never to the outer panel, whose BorderLayout already holds the
 * title and the content. The title text is kept in the label's name. This lets setCollapsed
 * rebuild the visible text with a collapsed or expanded marker.
 */
package fenravio.gui.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Side panel with a title bar; a click on the title shows or hides its content.
 */
public class JCollapsiblePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JLabel title;
	private final JPanel content;

	public JCollapsiblePanel(String text, LayoutManager layout) {
		super(new BorderLayout());
		title = new JLabel();
		title.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
		title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		title.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click on a visible content collapses it, and a click on a hidden one expands
				// it.
				setCollapsed(content.isVisible());
			}
		});
		// The label's name stores the plain title, because its text also carries the marker.
		title.setName(text);
		content = new JPanel(layout);
		add(title, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		// Sets the first visible text and starts the panel expanded.
		setCollapsed(false);
	}

	/**
	 * Adds a component to the content area with the constraints of its layout.
	 */
	public void addContent(Component c, Object constraints) {
		content.add(c, constraints);
	}

	public void setCollapsed(boolean collapsed) {
		content.setVisible(!collapsed);
		// Each call rebuilds the text from the name, so markers never pile up.
		title.setText((collapsed ? "\u25B8 " : "\u25BE ") + title.getName());
		// Revalidation lets the surrounding layout reclaim or restore the content's height.
		revalidate();
	}
}
