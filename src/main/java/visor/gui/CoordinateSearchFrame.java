/*
 * Modal dialog that reads a latitude and longitude and starts a coordinate search. showMe runs on
 * the Swing event thread: it first clears the whole-fleet view, the selected vehicle and every
 * selected marker, then builds the dialog. Both text fields use a filtering document that accepts
 * only digits, a leading sign and a dot placed right after a digit. Enter in the latitude field
 * moves focus to longitude, and Enter there triggers Search. Search parses both fields and
 * launches JobSearchCoordinates, closing the dialog on success and reporting bad input otherwise.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import fenravio.utilities.GBC;

import visor.VisorControl;
import visor.actions.FullTextSelectorListener;
import visor.utilities.Utiles;
import visor.workers.JobSearchCoordinates;

public class CoordinateSearchFrame extends JDialog
{
	private JFrame					owner;
	private JButton					btnSearch;
	private JButton					btnCancel;
	private JTextField			txtLatitud;
	private JTextField			txtLongitud;

	public static void showMe(final JFrame owner)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Map selections are cleared before the dialog opens, so the search result is not
				// shown alongside earlier selections.
				VisorControl vc = VisorControl.getInstance();
				vc.viewAllFleet(false);
				vc.UnselectMapVehicle();
				vc.unselectAllMarkersFromMap();
				new CoordinateSearchFrame(owner);
			}
		});
	}

	private CoordinateSearchFrame(JFrame owner)
	{
		super(owner, true);
		this.owner = owner;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(290, 100));
		setResizable(false);
		setLayout(new BorderLayout());
		setIconImage(Utiles.COORDINATES_SEARCH.getImage());
		setTitle("Search by coordinates");
		createControls();
		pack();
		setLocationRelativeTo(owner);
		// Because the dialog is modal, this call blocks until it is disposed, so all setup must
		// happen before it.
		setVisible(true);
	}

	private void createControls()
	{
		JPanel panelControls = new JPanel(new GridBagLayout());
		panelControls.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Labels
		JLabel lbLatitud = new JLabel("Latitude: ");
		txtLatitud = new JTextField();
		txtLatitud.setHorizontalAlignment(JTextField.RIGHT);
		// Replacing the field's document makes every typed or pasted insertion go through
		// JTextFieldFilter.
		txtLatitud.setDocument(new JTextFieldFilter());
		txtLatitud.addFocusListener(new FullTextSelectorListener());
		txtLatitud.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				txtLongitud.requestFocus();
			}
		});

		JLabel lbLongitud = new JLabel("Longitude: ");
		txtLongitud = new JTextField();
		txtLongitud.setHorizontalAlignment(JTextField.RIGHT);
		txtLongitud.setDocument(new JTextFieldFilter());
		txtLongitud.addFocusListener(new FullTextSelectorListener());
		txtLongitud.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// doClick sends Enter through the same listener as the button, so validation and
				// closing behave identically.
				btnSearch.doClick();
			}
		});

		GBC gbc = GBC.std().insets(5, 5, 5, 5);
		panelControls.add(lbLatitud, gbc);
		panelControls.add(txtLatitud, GBC.eol().fillH());
		panelControls.add(lbLongitud, gbc);
		panelControls.add(txtLongitud, GBC.eol().fillH());

		panelControls.add(Box.createVerticalGlue(), GBC.eol().fill(GBC.VERTICAL));
		add(panelControls, BorderLayout.CENTER);
		createPanelButtons();
	}

	private void createPanelButtons()
	{
		JPanel panelButtons = new JPanel(new GridBagLayout());

		btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// On bad input the dialog stays open and focus returns to the latitude field for
				// another try.
				if (!executeSearch())
				{
					JOptionPane.showMessageDialog(null, "Incorrect coordinate values", "Wrong coordinate", JOptionPane.INFORMATION_MESSAGE);
					txtLatitud.requestFocus();
				}
				else
					dispose();
			}
		});

		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				dispose();
			}
		});

		GBC gbc = GBC.std().insets(5, 5, 5, 5);
		panelButtons.add(btnSearch, gbc);
		panelButtons.add(btnCancel, gbc);

		add(panelButtons, BorderLayout.SOUTH);
	}

	/**
	 * Accepts an insertion whose first character is a digit. Any other insertion is accepted only
	 * if it is exactly "-" or "+" at offset 0, or "." directly after a digit; everything else is
	 * dropped silently.
	 */
	private static class JTextFieldFilter extends PlainDocument {
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
		{
			if (Character.isDigit(text.charAt(0)))
			{
				super.insertString(offs, text, attributes);
			}
			else if (text.equals("-") || text.equals("+"))
			{

				// The negative/positive symbol is only allowed as the first character
				if (offs == 0)
					super.insertString(offs, text, attributes);
			}
			else if (text.equals("."))
			{
				// Requiring a positive offset means a dot can never be the first character.
				if (offs > 0)
				{
					String value = super.getText(0, offs);
					// The decimal separator is only acceptable right after a digit.
					if (value.length() > 0 && Character.isDigit(value.charAt(offs - 1)))
						super.insertString(offs, text, attributes);
				}

			}

		}
	}

	private boolean executeSearch()
	{

		try
		{
			// Commas become dots before parsing, so pasted text such as 40,5 reads as 40.5. An
			// empty field or a lone "-" throws NumberFormatException and ends in false.
			double latitud = Double.parseDouble(txtLatitud.getText().replace(',', '.'));
			double longitud = Double.parseDouble(txtLongitud.getText().replace(',', '.'));
			JobSearchCoordinates search = new JobSearchCoordinates(latitud, longitud);
			// Returning true only means the search job was started, not that anything was found.
			search.execute();
		}
		catch (NumberFormatException e)
		{
			return false;
		}

		return true;
	}
}
