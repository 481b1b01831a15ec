/*
 * Shows a modal dialog where the user picks a recolored icon for positions (flags) and a color
 * plus opacity for a track, then reads the choices back through the getters once the dialog
 * closes. The constructor sets both choices to the DEFAULT white entry, starts a SwingWorker that
 * renders one thumbnail per palette entry off the event thread, builds the sections, and blocks in
 * setVisible until Apply or the close box disposes it. The worker's process step turns each
 * published MiniaturaAction into a toggle button in the matching toolbar. Clicking a button runs
 * its action, which updates the previews and the shared color, name, opacity and isDef fields.
 */
package visor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import fenravio.gui.MainGUI;
import fenravio.utilities.GBC;
import fenravio.utilities.ImgColor;

import visor.actions.KmlLoad;
import visor.utilities.Utiles;

public class WinSelectIcon extends JDialog {

	/**
	 * Shared by every instance: 0 shows both sections, 1 only the flag section, 2 only the track
	 * section; any other value leaves just the Apply button.
	 */
	private static int whatShow;

	public static int getWhatShow() {
		return whatShow;
	}

	/**
	 * Base images that overlayImages recolors for each palette entry and for the final result; the
	 * rainbow pair stands in for the CUSTOM slot, whose color is only known after the chooser
	 * runs.
	 */
	ImageIcon FLAG = Utiles.FLAG;
	ImageIcon TRACK = Utiles.TRACK;

	ImageIcon FLAG_RAINBOW = Utiles.FLAG_RAINBOW;
	ImageIcon TRACK_RAINBOW = Utiles.TRACK_RAINBOW;

	/**
	 * Parallel to colorsName, nine entries each: index i becomes the flag button with command i
	 * and the track button with command i+10. The null last entry marks CUSTOM, which the worker
	 * shows with the rainbow icon and tags with ORANGE.
	 */
	private Color[] colors = { Color.WHITE, Color.BLUE, Color.GREEN, Color.RED, Color.PINK, Color.CYAN, Color.YELLOW,
			Color.BLACK, null };

	private String[] colorsName = { "DEFAULT", "BLUE", "GREEN", "RED", "PINK", "CYAN", "YELLOW", "BLACK", "CUSTOM" };

	private JToolBar toolBarFlag = new JToolBar();
	private JToolBar toolBarTrack = new JToolBar();
	private ButtonGroup grpFlag = new ButtonGroup();
	private ButtonGroup grpTrack = new ButtonGroup();
	private JLabel photoLblFlag = new JLabel();
	private JLabel photoLblTrack = new JLabel();
	private JButton btnOK;

	/**
	 * True while the track DEFAULT entry (command 10) is the current choice; picking any other
	 * track color, including an accepted custom one, sets it false.
	 */
	private boolean isDef;

	// FLAG
	private Color flagColor = null;
	/**
	 * Colors are kept as decimal strings of Color.getRGB, which includes the opaque alpha byte and
	 * so is negative: WHITE gives -1 and BLUE gives -16776961.
	 */
	private String flagColorName;

	// TRACK
	private Color trackColor = null;
	private String trackColorName;

	private JSlider slider;
	private JLabel lblOpacity;
	/**
	 * Raw slider value on the 0..255 scale, not a percent; 64 matches the slider's initial value.
	 */
	private int trackOpacity = 64;

	ImgColor ig = new ImgColor();

	public WinSelectIcon(JFrame owner, int whatShow, String fileName) {
		super(owner);
		// Both start as the DEFAULT entry at index 0, which starts selected and fills the previews.
		this.flagColor = colors[0];
		this.flagColorName = String.format("%d", this.flagColor.getRGB());
		this.isDef = true;
		this.trackColor = colors[0];
		this.trackColorName = String.format("%d", this.trackColor.getRGB());
		// Thumbnails are rendered in the background; process adds them on the event thread, which
		// keeps running while the modal dialog below is shown.
		loadColors.execute();
		try {
			// Pauses the calling thread for 200 ms before the layout is built and packed, giving
			// the worker a head start; an interruption is only printed.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Set before createComponents, which reads this static field to decide which sections to
		// add.
		WinSelectIcon.whatShow = whatShow;
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setModal(true);
		this.setMinimumSize(new Dimension(700, 250));
		this.setLayout(new GridBagLayout());
		this.setIconImage(Utiles.LOGO_APP16.getImage());
		this.setTitle("Customization - " + fileName);
		// Closing with the window's close box resets the KmlLoad flag and track indexes to 0
		// before disposing; Apply disposes without touching them.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				KmlLoad.flagsIndex = 0;
				KmlLoad.trackIndex = 0;
				dispose();
			}
		});
		createComponents();
		this.pack();
		this.setResizable(false);
		this.setLocationRelativeTo(owner);
		// Modal, so this call returns only after dispose, and the caller can then read the
		// getters.
		this.setVisible(true);
	}

	private TitledBorder createSectionBorder(String title) {
		TitledBorder tb = BorderFactory.createTitledBorder(title);
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border margin = new EmptyBorder(3, 3, 3, 3);
		tb.setBorder(new CompoundBorder(border, margin));
		return tb;
	}

	private void createComponents() {
		Font dFONT = new JLabel().getFont();
		Font FONT = new Font(dFONT.getName(), Font.BOLD, 13);

		JPanel flags = new JPanel(new GridBagLayout());
		flags.setBorder(createSectionBorder("Set the icon for the positions"));

		JPanel tracks = new JPanel(new GridBagLayout());
		tracks.setBorder(createSectionBorder("Set the color for the track"));

		JLabel lblPreviewFlag = new JLabel("PREVIEW", JLabel.CENTER);
		lblPreviewFlag.setFont(FONT);
		JLabel lblPreviewTrack = new JLabel("PREVIEW", JLabel.CENTER);
		lblPreviewTrack.setFont(FONT);

		JPanel ok = new JPanel();

		GBC gbc = GBC.eol().fill(GridBagConstraints.BOTH);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.ipady = 0;
		gbc.ipadx = 110;
		toolBarFlag.setFloatable(false);
		toolBarFlag.setFocusable(false);
		// The two glues bracket the thumbnail panel, which process inserts just before the last
		// glue so the row stays centered.
		toolBarFlag.add(Box.createGlue());
		toolBarFlag.add(Box.createGlue());
		toolBarFlag.setOpaque(false);
		flags.add(toolBarFlag, gbc);

		JPanel pPreviewFlag = new JPanel();
		pPreviewFlag.setLayout(new GridBagLayout());
		GridBagConstraints gbcPF = new GridBagConstraints();
		gbcPF.gridx = 0;
		gbcPF.gridy = 0;
		gbcPF.gridwidth = 1;
		gbcPF.gridheight = 2;
		gbcPF.ipady = 0;
		gbcPF.ipadx = 0;
		JSeparator separatorFlag = new JSeparator();
		separatorFlag.setOrientation(JSeparator.VERTICAL);
		separatorFlag.setPreferredSize(new Dimension(10, 150));
		pPreviewFlag.add(separatorFlag, gbcPF);
		gbcPF.gridx = 1;
		gbcPF.gridy = 0;
		gbcPF.gridwidth = 1;
		gbcPF.gridheight = 1;
		gbcPF.ipady = 80;
		gbcPF.ipadx = 0;
		pPreviewFlag.add(lblPreviewFlag, gbcPF);
		gbcPF.gridx = 1;
		gbcPF.gridy = 1;
		gbcPF.gridwidth = 1;
		gbcPF.gridheight = 1;
		gbcPF.ipady = 50;
		gbcPF.ipadx = 0;
		try {
			// The preview starts as FLAG recolored with colors[0], matching the selected DEFAULT
			// button; on IOException the label stays empty.
			this.photoLblFlag.setIcon(ImgColor.overlayImages(FLAG, colors[0]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		pPreviewFlag.add(photoLblFlag, gbcPF);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.ipady = 0;
		gbc.ipadx = 80;
		flags.add(pPreviewFlag, gbc);

		gbc = GBC.std().fill(GridBagConstraints.HORIZONTAL);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.ipady = 50;
		gbc.ipadx = 110;
		toolBarTrack.setFloatable(false);
		toolBarTrack.setFocusable(false);
		toolBarTrack.add(Box.createGlue());
		toolBarTrack.add(Box.createGlue());
		toolBarTrack.setOpaque(false);
		tracks.add(toolBarTrack, gbc);

		JPanel pSlider = new JPanel();
		pSlider.setLayout(new GridBagLayout());
		GridBagConstraints gbcSlider = new GridBagConstraints();
		gbcSlider.gridx = 1;
		gbcSlider.gridy = 0;
		gbcSlider.gridwidth = 1;
		gbcSlider.gridheight = 1;
		gbcSlider.ipadx = 50;
		JLabel lblOpacityInfo = new JLabel("OPACITY", JLabel.CENTER);
		lblOpacityInfo.setFont(FONT);
		pSlider.add(lblOpacityInfo, gbcSlider);
		gbcSlider.gridx = 1;
		gbcSlider.gridy = 1;
		gbcSlider.gridwidth = 1;
		gbcSlider.gridheight = 1;
		gbcSlider.ipadx = 50;
		this.lblOpacity = new JLabel("25%", JLabel.CENTER);
		lblOpacity.setFont(new Font(dFONT.getName(), Font.PLAIN, 12));
		pSlider.add(lblOpacity, gbcSlider);
		gbcSlider.gridx = 0;
		gbcSlider.gridy = 0;
		gbcSlider.gridwidth = 1;
		gbcSlider.gridheight = 2;
		gbcSlider.ipadx = 100;
		// Value 64, extent 0, range 0..255. The slider starts disabled because the DEFAULT track
		// entry is selected.
		DefaultBoundedRangeModel model = new DefaultBoundedRangeModel(64, 0, 0, 255);
		this.slider = new JSlider(model);
		slider.setFocusable(false);
		slider.setMajorTickSpacing(64);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setEnabled(false);
		// 0.3923 approximates 100/255, so the raw value shows as a truncated percent: 64 gives 25,
		// 128 gives 50, 255 gives 100.
		lblOpacity.setText(String.format("%d", (int) (slider.getValue() * 0.3923)) + "%");

		slider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				lblOpacity.setText(String.format("%d", (int) (slider.getValue() * 0.3923)) + "%");
				// Also runs when actionPerformed calls setValue, so trackOpacity always follows
				// the slider.
				trackOpacity = slider.getValue();
			}
		});
		// Places percent labels at the raw positions 0, 64, 128, 192 and 255.
		Hashtable<Integer, JLabel> position = new Hashtable<>();
		position.put(0, new JLabel("0"));
		position.put(64, new JLabel("25"));
		position.put(128, new JLabel("50"));
		position.put(192, new JLabel("75"));
		position.put(255, new JLabel("100"));
		slider.setLabelTable(position);
		pSlider.add(slider, gbcSlider);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.ipady = 0;
		gbc.ipadx = 0;
		tracks.add(pSlider, gbc);

		JPanel pPreviewTrack = new JPanel();
		pPreviewTrack.setLayout(new GridBagLayout());
		GridBagConstraints gbcPT = new GridBagConstraints();
		gbcPT.gridx = 0;
		gbcPT.gridy = 0;
		gbcPT.gridwidth = 1;
		gbcPT.gridheight = 2;
		gbcPT.ipady = 0;
		gbcPT.ipadx = 0;
		JSeparator separatorTrack = new JSeparator();
		separatorTrack.setOrientation(JSeparator.VERTICAL);
		separatorTrack.setPreferredSize(new Dimension(10, 150));
		pPreviewTrack.add(separatorTrack, gbcPT);
		gbcPT.gridx = 1;
		gbcPT.gridy = 0;
		gbcPT.gridwidth = 1;
		gbcPT.gridheight = 1;
		gbcPT.ipady = 80;
		gbcPT.ipadx = 0;
		pPreviewTrack.add(lblPreviewTrack, gbcPT);
		gbcPT.gridx = 1;
		gbcPT.gridy = 1;
		gbcPT.gridwidth = 1;
		gbcPT.gridheight = 1;
		gbcPT.ipady = 50;
		gbcPT.ipadx = 0;
		try {
			this.photoLblTrack.setIcon(ImgColor.overlayImages(TRACK, colors[0]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		pPreviewTrack.add(photoLblTrack, gbcPT);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.ipady = 0;
		gbc.ipadx = 80;
		tracks.add(pPreviewTrack, gbc.fill());

		btnOK = new JButton("Apply");
		btnOK.setFocusable(false);
		btnOK.setEnabled(true);
		// Apply only closes the dialog; each selection was already stored when its button was
		// clicked.
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		if (whatShow == 0 || whatShow == 1)
			add(flags, GBC.eol().fillH());
		if (whatShow == 0 || whatShow == 2)
			add(tracks, GBC.eol().fillH());
		ok.add(btnOK);
		add(ok, GBC.eol().fillH());
		this.pack();
	}

	/**
	 * Publishes the nine flag thumbnails first and then the nine track thumbnails, 18 in that
	 * order; whatIs 0 or 1 tells process which toolbar gets each one.
	 */
	private SwingWorker<Void, MiniaturaAction> loadColors = new SwingWorker<Void, MiniaturaAction>() {
		@Override
		protected Void doInBackground() throws Exception {

			for (int i = 0; i < colors.length; i++) {

				ImageIcon icon;
				Color color;
				if (colors[i] == null) {
					icon = FLAG_RAINBOW;
					color = Color.ORANGE;
				} else {
					// An IOException here ends doInBackground and is held by the SwingWorker, so
					// no later thumbnail is published.
					icon = ImgColor.overlayImages(FLAG, colors[i]);
					color = colors[i];
				}

				MiniaturaAction miniAction = null;

				if (icon != null)
					miniAction = new MiniaturaAction(icon, color.toString(),
							String.format("%d", color.getRGB()), 0);

				publish(miniAction);
			}
			for (int i = 0; i < colors.length; i++) {
				ImageIcon icon;
				Color color;
				if (colors[i] == null) {
					icon = TRACK_RAINBOW;
					color = Color.ORANGE;
				} else {
					icon = ImgColor.overlayImages(TRACK, colors[i]);
					color = colors[i];
				}

				MiniaturaAction miniAction = null;
				if (icon != null) {
					miniAction = new MiniaturaAction(icon, color.toString(),
							String.format("%d", color.getRGB()), 1);
				}
				publish(miniAction);
			}
			return null;
		}

		// The thumbnails may reach process in several batches, so the position and the panel
		// carry over from one batch to the next.
		private int cont = 0;
		private JPanel panel = new JPanel(new GridBagLayout());
		private GridBagConstraints gbc = new GridBagConstraints();

		@Override
		protected void process(List<MiniaturaAction> miniaturas) {
			for (MiniaturaAction miniatura : miniaturas) {
				// Trace: flags take cont 0..8; the first track thumbnail sees cont 9, resets to 0
				// and gets a fresh panel, so colorsName[0..8] and the command numbers line up in
				// both rows.
				if (cont > 8) {
					cont = 0;
					panel = new JPanel(new GridBagLayout());
				}
				JToggleButton btnMiniatura = new JToggleButton(miniatura);
				// The first button of each row starts selected, matching the DEFAULT colors the
				// constructor sets.
				if (cont == 0)
					btnMiniatura.setSelected(true);
				btnMiniatura.setFocusable(false);
				JLabel lblColorName = new JLabel(" " + colorsName[cont] + " ", JLabel.CENTER);
				gbc.gridx = cont;
				gbc.gridy = 0;
				panel.add(btnMiniatura, gbc);

				gbc.gridx = cont;
				gbc.gridy = 1;
				panel.add(lblColorName, gbc);

				// Flag buttons use commands 0-8, track buttons 10-18
				if (miniatura.whatIs == 0) {
					btnMiniatura.setActionCommand(cont + "");
					grpFlag.add(btnMiniatura);
					// The same panel is added again for each button; Swing moves a component that
					// is already a child rather than duplicating it, so each toolbar holds one row
					// panel.
					toolBarFlag.add(panel, toolBarFlag.getComponentCount() - 1);
				} else {
					btnMiniatura.setActionCommand((cont + 10) + "");
					grpTrack.add(btnMiniatura);
					toolBarTrack.add(panel, toolBarTrack.getComponentCount() - 1);
				}
				cont++;
			}
		}
	};

	/**
	 * The action behind each toggle button; the button's action command, not whatIs, decides
	 * whether a click changes the flag or the track choice.
	 */
	private class MiniaturaAction extends AbstractAction {
		private Icon iconFlag;
		private Icon iconTrack;

		// 0 -> FLAG - 1 -> TRACK
		private int whatIs;

		public MiniaturaAction(Icon icono, String description, String color, int whatIs) {
			super();

			// Both icons start as the thumbnail itself and serve as the preview image; only the
			// CUSTOM actions replace them with the base image recolored to the chosen color.
			this.iconFlag = icono;
			this.iconTrack = icono;
			this.whatIs = whatIs;

			// NOMBRE holds the decimal RGB string that actionPerformed turns back into a Color.
			putValue("NOMBRE", color);
			putValue(Action.LARGE_ICON_KEY, icono);
		}

		public void actionPerformed(ActionEvent event) {
			Color cFlag = null;
			Color cTrack = null;
			// Commands below 10 belong to flag buttons. For example, clicking BLUE in the flag row
			// (command 1) stores "-16776961" and builds Color(0, 0, 255).
			if (Integer.parseInt(event.getActionCommand()) < 10) {

				if (Integer.parseInt(event.getActionCommand()) == 8) {
					// A null result means the chooser was cancelled, which leaves cFlag null so
					// the flag choice below is not changed.
					cFlag = JColorChooser.showDialog(MainGUI.getMainGUI(), "Pick a color", Color.ORANGE);
					if (cFlag != null) {
						flagColorName = String.format("%d", cFlag.getRGB());
						try {
							iconFlag = ImgColor.overlayImages(FLAG, cFlag);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} else {
					flagColorName = getValue("NOMBRE").toString();
					cFlag = new Color(Integer.parseInt(flagColorName));
				}
			} else {
				if (Integer.parseInt(event.getActionCommand()) == 18) {
					// As for the flag, a cancelled chooser leaves the track choice unchanged.
					cTrack = JColorChooser.showDialog(MainGUI.getMainGUI(), "Pick a color", Color.ORANGE);
					if (cTrack != null) {
						isDef = false;
						slider.setEnabled(true);
						trackColorName = String.format("%d", cTrack.getRGB());
						try {
							iconTrack = ImgColor.overlayImages(TRACK, cTrack);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Command 10 is the track DEFAULT: opacity returns to 64 (25%) and the slider
					// is locked. setValue also fires the change listener, so the next two lines
					// repeat its work.
					if (Integer.parseInt(event.getActionCommand()) == 10) {
						slider.setEnabled(false);
						isDef = true;
						slider.setValue(64);
						lblOpacity.setText(String.format("%d", (int) (slider.getValue() * 0.3923)) + "%");
						trackOpacity = slider.getValue();
					} else {
						slider.setEnabled(true);
						isDef = false;
					}
					trackColorName = getValue("NOMBRE").toString();
					cTrack = new Color(Integer.parseInt(trackColorName));
				}
			}
			// The stored color is rebuilt from the name string, so the alpha byte from getRGB is
			// dropped and the Color is opaque.
			if (cFlag != null) {
				photoLblFlag.setIcon(iconFlag);
				flagColor = new Color(Integer.parseInt(flagColorName));

			}
			if (cTrack != null) {
				photoLblTrack.setIcon(iconTrack);
				trackColor = new Color(Integer.parseInt(trackColorName));
			}
		}
	}

	/**
	 * Recolors the base FLAG with the current flagColor on every call; returns null if
	 * overlayImages throws IOException.
	 */
	public ImageIcon getFlagIcon() {
		ImageIcon img = null;
		try {
			img = ImgColor.overlayImages(FLAG, flagColor);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	public String getFlagColor() {
		return flagColorName;
	}

	/**
	 * Same as getFlagIcon but with TRACK and trackColor.
	 */
	public ImageIcon getTrackIcon() {
		ImageIcon img = null;
		try {
			img = ImgColor.overlayImages(TRACK, trackColor);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	public String getTrackColor() {
		return trackColorName;
	}

	/**
	 * On the 0..255 scale, so the default 64 corresponds to the 25% shown on the label.
	 */
	public int getTrackOpacity() {
		return trackOpacity;
	}

	/**
	 * When true, trackOpacity is 64, because choosing DEFAULT resets the slider and disables it.
	 */
	public boolean isDef() {
		return isDef;
	}
}
