/*
 * Shows a modal settings dialog with a General tab and an Internet access tab, filled from the
 * shared Settings singleton, and writes the edited values back to it when Accept is pressed. The
 * constructor builds the tabs and buttons, packs the dialog and only then wires the listeners.
 * Accept runs validateSettings, then checkRestart, then either applySettings alone or
 * applySettings followed by an application restart. The refresh widgets, minRefresh and the
 * coordinate and time zone controls are shared between the panel builders, the validator and the
 * restart check. The coordinate keys "decDegree", "degreeDecMin" and "degreeMinSec" and the time
 * zone value "default" must stay the same in every method that reads or writes them.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import fenravio.gui.MainGUI;
import fenravio.mapsources.MapSourcesUpdater;
import fenravio.program.model.ProxyType;
import fenravio.program.model.Settings;
import fenravio.utilities.GBC;

import org.apache.log4j.Logger;

import visor.User;
import visor.VisorControl;
import visor.enumeration.TypeUser;
import visor.utilities.Base64;
import visor.utilities.TimeZones;
import visor.utilities.Utiles;

public class SettingsGUI extends JDialog
{

	private static final long serialVersionUID = 1L;
	private static Logger			log						  						= Logger.getLogger(SettingsGUI.class);

	// GENERAL

	private JCheckBox				showCourse;
	private JCheckBox				showVehicleLabels;
	private JCheckBox				showMatricula;
	private JCheckBox				showModelo;
	private JCheckBox				showConductor;
	private JCheckBox				showIbuttonsLabels;
	private JCheckBox				showWaypointsLabels;

	private JCheckBox				rememberLogin;
	private JTextField			   masterServer;
	private JTextField			   slaveServer;
	private JComboBox			  proxyType;
	private ButtonGroup			grpCoordFormat;
	private JRadioButton			rbDecDegree;
	private JRadioButton			rbDegreeDecMin;
	private JRadioButton			rbDegreeMinSec;
	private JComboBox			  cbTimeZone;
	private JCheckBox			   chbTimeZoneOS;
	private JLabel				  lblTimeZoneInfo;
	private JTextField			  proxyHost;
	private JTextField			  proxyPort;
	private JTextField			  domainTxt;
	private JTextField			  userTxt;
	private JPasswordField		  passField;

	private JButton				 okButton;
	private JButton				 cancelButton;

	private JTabbedPane 			  tabbedPane;

	private JCheckBox			showDateChangeStatus;

	/**
	 * Only checkRestart sets this, and it only ever sets it to true. It holds the result for the
	 * single Accept press it is computed in, because every branch after that press disposes the
	 * dialog.
	 */
	private boolean   isRestartNeeded = false;

	/**
	 * Builds the dialog on the Swing event thread. Because the dialog is modal, the setVisible
	 * call at the end of the constructor blocks inside that Runnable until the dialog is disposed.
	 */
	public static void showSettingsDialog(final JFrame owner)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new SettingsGUI(owner);
			}
		});
	}

	private SettingsGUI(JFrame owner)
	{
		super(owner);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setMinimumSize(new Dimension(200, 200));
		setLayout(new BorderLayout());
		setIconImage(Utiles.LOGO_APP16.getImage());
		setTitle("Configuration");

		// Both tabs must exist before createJButtons runs. addGeneralPanel also sets minRefresh
		// and the refresh fields, which validation relies on later.
		createTabbedPane();
		createJButtons();

		pack();
		// Listeners are attached after pack so that they reference buttons that already exist.
		// This call must stay before setVisible, because on a modal dialog setVisible does not
		// return until the dialog closes.
		addListeners();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void createTabbedPane()
	{
		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(0, 0, 492, 275);
		addGeneralPanel();
		addNetworkPanel();
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Each tab gets a 5 px empty margin. The panel is returned so that the caller can set its
	 * layout and add sections to it.
	 */
	private JPanel createNewTab(String tabTitle)
	{
		JPanel tabPanel = new JPanel();
		tabPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		tabbedPane.add(tabPanel, tabTitle);
		return tabPanel;
	}

	/**
	 * Copies every control into Settings, field by field. Server values are applied as one group,
	 * then proxy values, then proxy credentials, and each group's apply call runs right after that
	 * group's setters. After that it saves to file and refreshes the map and vehicle list.
	 */
	private void applySettings()
	{
		Settings s = Settings.getInstance();

		// GENERAL
		s.setMasterServer(masterServer.getText());
		s.setSlaveServer(slaveServer.getText());
		s.applyServerSettings();

		s.setProxyType((ProxyType) proxyType.getSelectedItem());
		s.setCustomProxyHost(proxyHost.getText());
		s.setCustomProxyPort(proxyPort.getText());
		s.applyProxySettings();

		s.setDomainProxy(domainTxt.getText());
		s.setUser(userTxt.getText());

		// Codifica password
		String password = new String(passField.getPassword());
		// The proxy password is stored Base64-encoded. addNetworkPanel reverses this with
		// Base64.decode when it fills passField.
		s.setPassword(Base64.encodeToString(password.getBytes(), false));
		s.applyCredentialsUser();

		// Recuerda Credenciales
		if (rememberLogin.isSelected())
		{
			// The remembered login comes from the User singleton and not from this dialog, which
			// only exposes the checkbox.
			s.appLogin.setRemember(true);
			s.appLogin.setUser(User.getInstance().getUserName());
			s.appLogin.setPass(User.getInstance().getPassword());
		}
		else
		{
			s.appLogin.setPass("");
			s.appLogin.setUser("");
			s.appLogin.setRemember(false);
		}

		// VIEW
		s.showCourse = showCourse.isSelected();

		// A value that does not parse leaves the old refresh value unchanged. validateSettings has
		// already rejected that case when applySettings is reached through Accept.
		try 
		{
			s.refresco = Integer.parseInt(txfRefresh.getText());
		} 
		catch (Exception e) {}

		if (rbDecDegree.isSelected())
			s.coordFormat = "decDegree";
		else if (rbDegreeDecMin.isSelected())
			s.coordFormat = "degreeDecMin";
		else
			s.coordFormat = "degreeMinSec";

		// "default" means the operating system time zone. Otherwise the combo index is looked up
		// in zonesValues, which addGeneralPanel indexes in step with TimeZones.zones.
		if (chbTimeZoneOS.isSelected())
			s.appTimeZone = "default";
		else
			s.appTimeZone = TimeZones.zonesValues.get(cbTimeZone.getSelectedIndex());

		s.showDateChangeStatus = showDateChangeStatus.isSelected();

		s.showLabels.setShowVehicles(showVehicleLabels.isSelected());
		s.showLabels.setShowMatricula(showMatricula.isSelected());
		s.showLabels.setShowModelo(showModelo.isSelected());
		s.showLabels.setShowConductor(showConductor.isSelected());

		s.showLabels.setShowIbuttons(showIbuttonsLabels.isSelected());
		s.showLabels.setShowWaypoints(showWaypointsLabels.isSelected());

		// If we do it is startup we do not have either the references
		if(MainGUI.getMainGUI() == null)
			return;

		// Save config into file
		try
		{
			// A save failure is logged and reported, but it does not stop the map refresh below,
			// so the in-memory settings still take effect.
			MainGUI.getMainGUI().checkAndSaveSettings();
		}
		catch (Exception e)
		{
			log.error("Error saving settings to file", e);
			JOptionPane.showMessageDialog(null, "Error saving settings to file:\n" + e.toString() + " ("
									+ e.getClass().getSimpleName() + ")", "Error saving settings to file",
							JOptionPane.ERROR_MESSAGE);
		}

		// Refresh the map and vehicle list with the new settings
		VisorControl.getInstance().removeAllTravels();
		VisorControl.getInstance().unselectAllMarkersFromMap();

		// Tracks and selected markers are cleared first, and then the map sources, the map
		// selection and the vehicle filter are rebuilt from the new Settings values.
		new MapSourcesUpdater();
		MainGUI.getMainGUI().previewMap.updateMapSelection();
		MainGUI.getMainGUI().previewMap.repaint();

		VisorControl.getInstance().getModelListVehiculos().refilter();		

	}

	/**
	 * Verifie les parametres de l'utilisateur
	 *
	 * @return Retourne true si les parametres sont bons false si c'est pas les bons.
	 */
	private boolean validateSettings()
	{
		// Three checks all have to pass. With a CUSTOM proxy, both host and port must be
		// non-blank. A ROOT user must give a non-blank main server. The refresh text must parse to
		// an integer that is at least minRefresh. For example, a non-root user has minRefresh 4,
		// so "3" fails and "4" passes, and "abc" always fails.
		boolean result = false;

		// check the actual settings in their respective GUI tab windows
		if ((ProxyType) proxyType.getSelectedItem() == ProxyType.CUSTOM)
		{
			if (proxyHost != null && proxyHost.getText().trim().length() > 0 && proxyPort != null
							&& proxyPort.getText().trim().length() > 0)
				result = true;
		}
		else
			result = true;

		if (User.getType() == TypeUser.ROOT)
		{
			if (masterServer != null && masterServer.getText().trim().length() > 0 && result)
				result = true;
			else
				result = false;
		}

		// Refresh interval must be a number not below the minimum
		int refresco = 0;
		try 
		{
			refresco = Integer.parseInt(txfRefresh.getText());
			if(refresco < minRefresh)
				result = false;
		} 
		catch (Exception e) 
		{
			result = false;
		}

		return result;
	}

	/**
	 * Compares the chosen coordinate format, refresh interval and time zone with the values
	 * currently in Settings, using the same mapping as applySettings. Any difference marks the
	 * change as needing a restart. Unparsable refresh text counts as no change here, but Accept
	 * calls this only after validation has passed.
	 */
	private void checkRestart()
	{
		Settings s = Settings.getInstance();

		// COORDINATE VARIABLES
		String newCoord;
		if (rbDecDegree.isSelected())
			newCoord = "decDegree";
		else if (rbDegreeDecMin.isSelected())
			newCoord = "degreeDecMin";
		else
			newCoord = "degreeMinSec";

		if(!newCoord.equals(s.coordFormat)) 
			isRestartNeeded = true;

		// Have the refresh been changed?
		int newRefresco = 0;
		try 
		{
			newRefresco = Integer.parseInt(txfRefresh.getText());
			if(newRefresco != s.refresco) 
				isRestartNeeded = true;
		} 
		catch (Exception e) {}

		String newTimeZone;
		if (chbTimeZoneOS.isSelected())
			newTimeZone = "default";
		else
			newTimeZone = TimeZones.zonesValues.get(cbTimeZone.getSelectedIndex());

		if(!newTimeZone.equals(s.appTimeZone)) 
			isRestartNeeded = true;
	}

	private void addListeners()
	{
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Failed validation keeps the dialog open so that the user can correct it.
				if (!validateSettings())
				{
					JOptionPane.showMessageDialog(null, "Review configuration, lack of data.", "Wrong configuration", JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					checkRestart();

					if(isRestartNeeded)
					{
						// Index 0 saves and restarts. Index 1, or closing the prompt (which
						// returns -1), closes the dialog without applying anything.
						Object[] options = {"Save changes and restart", "Discard changes and continue"};
						int response = JOptionPane.showOptionDialog(MainGUI.getMainGUI(),
										"We need restart the app to Save Changes",
										"Please confirm",
										JOptionPane.DEFAULT_OPTION,
										JOptionPane.QUESTION_MESSAGE,
										null,
										options,
										options[0]);

						if(response == 0)
						{
							applySettings();

							try 
							{
								// If the restart goes ahead, the process is replaced. Otherwise
								// the exceptions are only printed and the code continues to the
								// warning below.
								Utiles.restartApplication();
							} 
							catch (URISyntaxException e1) 
							{
								e1.printStackTrace();
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
							// Reached only when no restart took place.
							JOptionPane.showMessageDialog(MainGUI.getMainGUI(), "The application could not be restarted. Restart it to apply the changes.", "Restart", JOptionPane.WARNING_MESSAGE);
							dispose();
						}
						else
							dispose();
					}
					else
					{
						applySettings();
						dispose();
					}
				}

			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		// Handling for esc key
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke, "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);

	}

	/**
	 * Both buttons share one GBC in a GridBagLayout row, giving 5 px insets on every side, and the
	 * row is docked to the dialog's south edge.
	 */
	public void createJButtons()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		okButton = new JButton("Accept");
		cancelButton = new JButton("Cancel");

		GBC gbc = GBC.std().insets(5, 5, 5, 5);
		buttonPanel.add(okButton, gbc);
		buttonPanel.add(cancelButton, gbc);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Combines a lowered etched line with a 3 px inner margin inside a titled border, so that
	 * every section looks the same.
	 */
	private TitledBorder createSectionBorder(String title)
	{
		TitledBorder tb = BorderFactory.createTitledBorder(title);
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3, 3, 3, 3);
		tb.setBorder(new CompoundBorder(border, margin));
		return tb;
	}

	/**
	 * Builds the General tab from the current Settings values. Along the way it sets minRefresh by
	 * user type and creates the refresh, coordinate and time zone controls that the validator and
	 * checkRestart read.
	 */
	private void addGeneralPanel()
	{

		JPanel panel;
		JPanel backGround = createNewTab("General");
		backGround.setLayout(new GridBagLayout());
		GBC gbc_eolh = GBC.eol().fill(GridBagConstraints.HORIZONTAL);
		// USER CREDENTIALS
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("User credentials"));
		rememberLogin = new JCheckBox("Remember user credentials", Settings.getInstance().appLogin.getRemember());
		panel.add(rememberLogin, GBC.eol().fillH());
		backGround.add(panel, GBC.eol().fillH());

		// VIEW
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("View"));
		showCourse = new JCheckBox("Show bearing", Settings.getInstance().showCourse);
		showDateChangeStatus = new JCheckBox("Show state change date", Settings.getInstance().showDateChangeStatus);
		// The checkbox is created and still written back by applySettings, but it is hidden and
		// never added to a panel, so its value always stays the stored one.
		showDateChangeStatus.setVisible(false);
		panel.add(showCourse, GBC.eol().insets(0, 0, 0, 5));

		BTNHandler btnHandler = new BTNHandler();

		User user = User.getInstance();
		TypeUser tpUsuario = user.getType();
		// ROOT users may refresh every 1 unit, all others every 4 at least. The same value is used
		// in the label, in validation and in the minus button.
		if(tpUsuario == TypeUser.ROOT)
			minRefresh = 1;
		else
			minRefresh = 4;

		lblRefresh = new JLabel("Refresh ( Min. "+ minRefresh +" ) ");
		btnLessRefresh = new JButton("-");
		btnLessRefresh.setFocusable(false);
		btnLessRefresh.addActionListener(btnHandler);

		// Shows the stored refresh as a three-column integer field. It is editable directly as
		// well as through the -/+ buttons.
		txfRefresh = new JTextField(String.format("%d",Settings.getInstance().refresco),3);
		txfRefresh.setForeground(Color.BLACK);
		txfRefresh.setBackground(new Color(240, 240, 240));

		btnPlusRefresh = new JButton("+");
		btnPlusRefresh.setFocusable(false);
		btnPlusRefresh.addActionListener(btnHandler);

		JSeparator s = new JSeparator();
		s.setOrientation(JSeparator.HORIZONTAL);
		s.setPreferredSize(new Dimension(500,5));
		panel.add(s, GBC.eol().fillH());
		panel.add(lblRefresh, GBC.std().insets(0, 5, 0, 0));
		panel.add(btnLessRefresh, GBC.std().insets(0, 5, 0, 0));
		panel.add(txfRefresh, GBC.std().insets(0, 5, 0, 0));
		panel.add(btnPlusRefresh, GBC.std().insets(0, 5, 0, 0));

		backGround.add(panel, GBC.eol().fillH());

		// COORDINATES FORMAT
		JPanel coord = new JPanel(new GridBagLayout());
		coord.setBorder(createSectionBorder("Coordinates Format"));
		rbDecDegree = new JRadioButton("Decimal Degree ( 29.424032 -98.493805 )");
		rbDecDegree.setFocusable(false);
		rbDegreeDecMin = new JRadioButton("Degree Decimal Minutes ( N 29\u00b0 25.44' W 98\u00b0 29.62' )");
		rbDegreeDecMin.setFocusable(false);
		rbDegreeMinSec = new JRadioButton("Degree Minutes Seconds ( N 29\u00b0 25' 26.51\u2033 W 98\u00b0 29' 37.69\u2033 )");
		rbDegreeMinSec.setFocusable(false);
		grpCoordFormat = new ButtonGroup();
		grpCoordFormat.add(rbDecDegree);
		grpCoordFormat.add(rbDegreeDecMin);
		grpCoordFormat.add(rbDegreeMinSec);

		// Any stored format other than the two named keys selects Degree Minutes Seconds, which
		// matches the else branch in applySettings.
		if (Settings.getInstance().coordFormat.equals("decDegree"))
			grpCoordFormat.setSelected(rbDecDegree.getModel(), true);
		else if(Settings.getInstance().coordFormat.equals("degreeDecMin"))
			grpCoordFormat.setSelected(rbDegreeDecMin.getModel(), true);
		else
			grpCoordFormat.setSelected(rbDegreeMinSec.getModel(), true);

		coord.add(rbDecDegree, GBC.eol().fillH());
		coord.add(rbDegreeDecMin, GBC.eol());
		coord.add(rbDegreeMinSec, GBC.eol());

		backGround.add(coord, GBC.eol().fillH());

		// TIME ZONE
		JPanel tm = new JPanel(new GridBagLayout());
		tm.setBorder(createSectionBorder("Time Zone"));

		chbTimeZoneOS = new JCheckBox("Set time zone by operating system settings");
		chbTimeZoneOS.setFocusable(false);
		// Ticking the OS checkbox hides the combo and its note, and pack resizes the dialog to
		// match. The listener is attached before setSelected below, so the initial state already
		// fires it. That is why cbTimeZone and lblTimeZoneInfo are created before that call.
		chbTimeZoneOS.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				cbTimeZone.setVisible(!chbTimeZoneOS.isSelected());
				lblTimeZoneInfo.setVisible(!chbTimeZoneOS.isSelected());
				pack();
			}
		});

		lblTimeZoneInfo = new JLabel("* Times without specific region has fixed local zone (No summer time). For example \"(UTC +01:00)\"");
		cbTimeZone = new JComboBox<>(TimeZones.zones);
		cbTimeZone.setFocusable(false);

		if (Settings.getInstance().appTimeZone.equals("default"))
		{
			chbTimeZoneOS.setSelected(true);
		}
		else
		{
			chbTimeZoneOS.setSelected(false);
			// The stored zone value is turned back into a combo position through zonesValues, the
			// reverse of the lookup in applySettings.
			cbTimeZone.setSelectedIndex(TimeZones.zonesValues.indexOf(Settings.getInstance().appTimeZone));
		}
		tm.add(chbTimeZoneOS, GBC.eol().fillH());
		tm.add(lblTimeZoneInfo, GBC.eol().fillH().insets(4, 2, 0, 2));
		tm.add(cbTimeZone, GBC.eol().fill().insets(4, 2, 0, 2));

		backGround.add(tm, GBC.eol().fillH());

		// LABELS
		panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("Labels"));

		// Vehicle label options are linked through ActionCheckBoxLabels using the action command
		// strings set here, and those strings must match the ones tested in that class.
		showVehicleLabels = new JCheckBox("Vehicles", Settings.getInstance().showLabels.getShowVehicles());
		showVehicleLabels.setActionCommand("ShowLabelVehicles");
		showVehicleLabels.addActionListener(new ActionCheckBoxLabels());
		panel.add(showVehicleLabels, GBC.eol());

		JPanel subPanel = new JPanel(new GridBagLayout());
		showModelo = new JCheckBox("View model", Settings.getInstance().showLabels.getShowModelo());
		showModelo.setActionCommand("ShowModelo");
		showModelo.addActionListener(new ActionCheckBoxLabels());
		subPanel.add(showModelo, GBC.std());

		showMatricula = new JCheckBox("View registration", Settings.getInstance().showLabels.getShowMatricula());
		showMatricula.setActionCommand("ShowMatricula");
		showMatricula.addActionListener(new ActionCheckBoxLabels());
		subPanel.add(showMatricula, GBC.std().insets(15, 0, 0, 0));

		showConductor = new JCheckBox("View driver", Settings.getInstance().showLabels.getShowConductor());
		showConductor.setActionCommand("ShowConductor");
		showConductor.addActionListener(new ActionCheckBoxLabels());
		subPanel.add(showConductor, GBC.eol().insets(15, 0, 0, 0));
		panel.add(subPanel, GBC.eol().fillH().insets(5, 0, 5, 0));

		showIbuttonsLabels = new JCheckBox("Identifiers", Settings.getInstance().showLabels.getShowIbuttons());
		panel.add(showIbuttonsLabels, GBC.eol());

		showWaypointsLabels = new JCheckBox("Important points", Settings.getInstance().showLabels.getShowWaypoints());
		panel.add(showWaypointsLabels, GBC.eol());
		backGround.add(panel, GBC.eol().fillH());

		// Vertical glue takes up the spare height so that the sections stay packed at the top of
		// the tab.
		backGround.add(Box.createVerticalGlue(), GBC.eol().fill(GBC.VERTICAL));
	}

	private JLabel	lblRefresh;
	private JButton	btnLessRefresh;
	private JTextField txfRefresh;
	private JButton	btnPlusRefresh;
	/**
	 * Lowest accepted refresh value, set in addGeneralPanel before any control uses it. It stays 0
	 * until then.
	 */
	private int minRefresh;

	/**
	 * Handles the -/+ refresh buttons. Text that does not parse is treated as 1. Minus lowers the
	 * value only while it is above minRefresh: with minRefresh 4, "5" becomes "4" and then stays
	 * "4". Plus has no upper bound, so "abc" becomes "2".
	 */
	private class BTNHandler implements ActionListener 
	{

		@Override
		public void actionPerformed(ActionEvent e) 
		{

			if(e.getSource() == btnLessRefresh)
			{
				int refresh = 1;
				try 
				{
					refresh = Integer.parseInt(txfRefresh.getText());
				} 
				catch (Exception e1) 
				{
				}

				if(refresh > minRefresh)
				{
					txfRefresh.setText(String.format("%d", refresh - 1));
				}
			}

			if(e.getSource() == btnPlusRefresh)
			{
				int refresh = 1;
				try 
				{
					refresh = Integer.parseInt(txfRefresh.getText());
				} 
				catch (Exception e1) 
				{
				}

				txfRefresh.setText(String.format("%d", refresh + 1));
			}
		}
	}


	/**
	 * Builds the Internet access tab. The server fields are always created, because
	 * validateSettings and applySettings read them, but their panel is added to the tab only for
	 * ROOT users.
	 */
	private void addNetworkPanel()
	{
		JPanel backGround = createNewTab("Internet access");
		backGround.setLayout(new GridBagLayout());
		GBC gbc_eolh = GBC.eol().fill(GridBagConstraints.HORIZONTAL);
		JPanel panel;
		boolean usingHttps = true;

		ButtonGroup validateGroup = new ButtonGroup();

		panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("Servers"));

		JLabel masterServerLabel = new JLabel("Main server: ");
		masterServer = new JTextField(Settings.getInstance().getMasterServer());

		JLabel slaveServerLabel = new JLabel("Secondary server: ");
		slaveServer = new JTextField(Settings.getInstance().getSlaveServer());

		panel.add(masterServerLabel, GBC.std());
		panel.add(masterServer, gbc_eolh);
		panel.add(slaveServerLabel, GBC.std());
		panel.add(slaveServer, gbc_eolh);

		if (User.getType() == TypeUser.ROOT)
		{
			backGround.add(panel, gbc_eolh);
		}

		// PROXY SETTINGS

		panel = new JPanel(new GridBagLayout());
		panel.setBorder(createSectionBorder("HTTP Proxy"));
		JLabel proxyTypeLabel = new JLabel("Proxy configuration: ");
		proxyType = new JComboBox<>(ProxyType.values());
		proxyType.setSelectedItem(Settings.getInstance().getProxyType());
		JLabel proxyHostLabel = new JLabel("Name of proxy server: ");
		proxyHost = new JTextField(Settings.getInstance().getCustomProxyHost());
		JLabel proxyPortLabel = new JLabel("Proxy port: ");
		proxyPort = new JTextField(Settings.getInstance().getCustomProxyPort());

		JLabel domainLabel = new JLabel("Domain: ");
		domainTxt = new JTextField(Settings.getInstance().getDomainProxy());
		JLabel userLabel = new JLabel("User: ");
		userTxt = new JTextField(Settings.getInstance().getUser());
		JLabel passLabel = new JLabel("Password: ");

		// The stored password is Base64-decoded for editing, which mirrors the encoding in
		// applySettings.
		String decod = new String(Base64.decode(Settings.getInstance().getPassword()));
		passField = new JPasswordField(decod);

		// Enables the proxy host, port and credential fields only when the CUSTOM proxy type is
		// selected. The event argument is ignored, so the listener can be called directly.
		ActionListener al = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				boolean b = ProxyType.CUSTOM.equals(proxyType.getSelectedItem());
				proxyHost.setEnabled(b);
				proxyPort.setEnabled(b);
				proxyHostLabel.setEnabled(b);
				proxyPortLabel.setEnabled(b);

				userTxt.setEnabled(b);
				passField.setEnabled(b);

				domainTxt.setEnabled(b);
				domainLabel.setEnabled(b);
				userLabel.setEnabled(b);
				passLabel.setEnabled(b);
			}
		};

		// Called once with null before the listener is registered, so that the enabled state
		// matches the proxy type loaded from Settings.
		al.actionPerformed(null);
		proxyType.addActionListener(al);
		panel.add(proxyTypeLabel, GBC.std());
		panel.add(proxyType, gbc_eolh.insets(5, 2, 5, 2));
		panel.add(proxyHostLabel, GBC.std());
		panel.add(proxyHost, gbc_eolh);
		panel.add(proxyPortLabel, GBC.std());
		panel.add(proxyPort, gbc_eolh);

		JPanel subpanel = new JPanel(new GridBagLayout());
		subpanel.setBorder(createSectionBorder("User credentials"));
		subpanel.add(domainLabel, GBC.std());
		subpanel.add(domainTxt, gbc_eolh);
		subpanel.add(userLabel, GBC.std());
		subpanel.add(userTxt, gbc_eolh);
		subpanel.add(passLabel, GBC.std());
		subpanel.add(passField, gbc_eolh);
		panel.add(subpanel, gbc_eolh);

		backGround.add(panel, GBC.eol().fillH());
		backGround.add(Box.createVerticalGlue(), GBC.eol().fill(GBC.VERTICAL));
	}

	// GENERAL
	private final class ActionCheckBoxLabels implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent event)
		{
			JCheckBox item = (JCheckBox) event.getSource();
			boolean selectValueItem = item.isSelected();

			if (event.getActionCommand().equals("ShowLabelVehicles"))
			{
				showMatricula.setSelected(selectValueItem);
				showMatricula.setEnabled(selectValueItem);

				showModelo.setSelected(selectValueItem);
				showModelo.setEnabled(selectValueItem);

				showConductor.setSelected(selectValueItem);
				showConductor.setEnabled(selectValueItem);

			}
			else if (event.getActionCommand().equals("ShowModelo") || event.getActionCommand().equals("ShowMatricula")
							|| event.getActionCommand().equals("ShowConductor"))
			{
				if (!selectValueItem && !showMatricula.isSelected() && !showModelo.isSelected()
								&& !showConductor.isSelected())
				{
					// doClick fires this listener again with "ShowLabelVehicles", so the vehicle
					// box is cleared and all three details become disabled and unselected.
					showVehicleLabels.requestFocus();
					showVehicleLabels.doClick();
				}
				else if (!showVehicleLabels.isSelected())
					showVehicleLabels.setSelected(true);
			}
		}
	}

}
