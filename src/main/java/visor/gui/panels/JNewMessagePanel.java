/*
 * Shows a singleton panel with a three-frame animated notice for new messages and opens the
 * messages window when it is clicked. The constructor reads the frames, blocks until the
 * MediaTracker has them, sizes itself to the first frame and starts hidden. showNotification makes
 * it visible and starts a 300 ms Swing timer. Each tick draws the next frame into an off-screen
 * ARGB image, which paintComponent copies to the screen. hideNotification or a click stops the
 * timer and hides the panel.
 */
package visor.gui.panels;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.Timer;

import fenravio.gui.MainGUI;
import fenravio.utilities.Utilities;

import visor.VisorControl;
import visor.gui.MessagesFrame;

/**
 * 
 * Animated notification that shows the user the new messages
 */
public class JNewMessagePanel extends JPanel implements ActionListener, MouseListener {
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static JNewMessagePanel INSTANCE = null;
	private Image[] images; 
	private MediaTracker tracker;
	private Dimension dimension = null;
	private int index = 0;
	private Timer cronoAnimation;
	private BufferedImage buffimage = null;
	private Graphics2D gbuffer = null;
		
	public static JNewMessagePanel getInstance()
	{
		createInstance();
		return INSTANCE;
	}
	
    private static void createInstance ()
    {
    	if (INSTANCE==null)
    	{
    		INSTANCE = new JNewMessagePanel();
    	}
    }
    
	private JNewMessagePanel() {
		images = new Image[3];
		try {
			tracker = new MediaTracker(this);
			images[0] = ImageIO.read(Utilities.getResourceImageUrl("frame1.png"));
			images[1] = ImageIO.read(Utilities.getResourceImageUrl("frame2.png"));
			images[2] = ImageIO.read(Utilities.getResourceImageUrl("frame3.png"));
			// Images are not loaded. We need to block until they all are loaded
			for (int i = 0; i < images.length; i++) {
				// Each frame uses its array index as its tracker ID, so checkID(index) asks about
				// exactly the frame about to be drawn.
				tracker.addImage(images[i], i);
			}
			
			// Blocks the constructing thread; on a read or interrupt failure the trace is printed,
			// dimension stays null and the panel keeps default settings.
			tracker.waitForAll();
			dimension = new Dimension(images[0].getWidth(null),images[0].getHeight(null));
			setLayout(null);
			setPreferredSize(dimension);
			setOpaque(false);
			setVisible(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resizes the panel to the current frame and allocates a fresh buffer on every tick, then
	 * advances index; the wrap back to 0 is left to actionPerformed.
	 */
	private void executePaintProgress()
	{
		// dimension stays null when the frames could not be read; nothing is drawn then.
		if (dimension != null && tracker.checkID(index)) {
			// Draw the current frame into the internal image buffer
			dimension.setSize(images[index].getWidth(null),images[index].getHeight(null));
        	setSize(dimension);
       		buffimage = new BufferedImage(dimension.width, dimension.height,
					BufferedImage.TYPE_INT_ARGB);
			gbuffer = buffimage.createGraphics();
			gbuffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			gbuffer.drawImage(images[index], 0, 0, null);			
			index++;
		}		
	}
	
	private void startAnimation()
	{
		setVisible(true);
		// The timer is created once; later calls restart it only when it is stopped, so repeated
		// notifications do not reset a running cycle.
		if (cronoAnimation==null)
		{
			index =0;
			cronoAnimation = new Timer(300, this);
			cronoAnimation.start();
		}
		else
		{
			if (!cronoAnimation.isRunning())
			{
				cronoAnimation.restart();
			}
		}
	}
	
	private void stopAnimation()
	{
		if (cronoAnimation != null)
			cronoAnimation.stop();
		// Resetting index makes the next showing start again at the first frame.
		index =0;
		setVisible(false);
	}
	
	public void showNotification()
	{
		startAnimation();
	}
	
	public void hideNotification()
	{
		stopAnimation();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(buffimage, null, 0, 0);
	}

	/**
	 * With three frames the ticks draw frames 0, 1, 2, 0 and so on, one every 300 ms, so a full
	 * cycle takes 900 ms.
	 */
	public void actionPerformed(ActionEvent e) {
		// We are repainting the progress in the buffered image
		if (index>=images.length)
		{
			index=0;
		}
		executePaintProgress();
		// Causes the paint method to be executed
		repaint();		
	}

	/**
	 * A click hides the notice before opening the messages window for the vehicles that have a
	 * messenger and refreshing its list.
	 */
	public void mouseClicked(MouseEvent e) {
		stopAnimation();
		MessagesFrame messages =  MessagesFrame.getInstance(MainGUI.getMainGUI(), null, VisorControl.getInstance().getVehiclesWithMessenger());		
		messages.updateMessages();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}	
}
