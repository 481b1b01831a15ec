/*
 * Shows a modal login dialog that reads a user name and password, checks them through
 * Utiles.validateLogin and reports the outcome as an int. Callers use the static show method,
 * which builds one shared dialog on first use, blocks while it is visible and then returns the
 * static Result. The accept handler prepares the credentials, validates them and, on success,
 * writes or clears the remembered login in Settings before disposing the dialog; cancel only sets
 * Result and disposes. Disposal fires windowClosed, which resets Result and drops the shared
 * instance, so the next show call builds a new dialog.
 */
package visor.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import fenravio.gui.MainGUI;
import fenravio.program.ProgramInfo;
import fenravio.program.model.Settings;
import fenravio.utilities.Utilities;

import org.apache.log4j.Logger;

import visor.actions.FullTextSelectorListener;
import visor.enumeration.TypeStatusLogin;
import visor.utilities.Utiles;

/**
 * Clase que muestra una ventana en la cual se especifica el usuario y su password para poder
 * acceder al mapa.
 */
public final class Logging extends JDialog implements WindowListener
{
    /**
     * Version
     */
    private static final long	   serialVersionUID	   = 1L;

    /**
     * Logging class
     */
    private static final Logger	   log	               = Logger.getLogger(Logging.class);
    
    /**
     * Valores de la variable resultado
     */
    private static final int	   ACEPTAR	           = 1;
    /**
     * Starting value of Result, so a dialog closed without pressing accept reports 0.
     */
    private static final int	   CANCELAR	           = 0;

    // Unica instancia.
    private static Logging	       INSTANCE	           = null;

    private static final String	   USUARIO	           = "User";
    private static final String	   PASSW	           = "Password";

    private static final String	   BTNACEPTAR	       = "Accept";
    private static final String	   BTNCANCEL	       = "Cancel";

    // Panel principal.
    private JPanel	               jContentPane	       = null;

    // Componentes del panel de login.
    private JLabel	               lbUser	           = null;
    private JLabel	               lbPass	           = null;
    private JTextField	           txtUser	           = null;
    private JPasswordField	       txtPass	           = null;
    private JCheckBox	           checkRemenberLogin  = null;
    private JButton	               btnAcept	           = null;
    private JButton	               btnCancel	       = null;

    /**
     * Static, so its value is shared by every instance and is read by show after the modal dialog
     * is hidden.
     */
    private static int	           Result	           = CANCELAR;  // Codigo donde se almacenara el resultado de la operacion
    private String	               response	           = null;

    private Hashtable              actions;

    /**
     * Funcion que muestra la ventana y devuelve el resultado. Se utiliza un patron singleton para
     * evitar que se pueda crear mas de una instancia de la clase.
     * 
     * @param Owner
     *            Ventana padre de la cual depende de la instancia.
     * @return Codigo del resultado de la operacion.
     */
    public static synchronized int show(JFrame Owner)
    {
        // The instance is created only when none exists; windowClosed sets it back to null after
        // disposal, so each show after a close builds a fresh dialog.
        if (INSTANCE == null) 
        {
          	INSTANCE = new Logging(Owner, true);
        }
        // The dialog is modal, so this call blocks until a handler hides it, and only then is
        // Result read.
        INSTANCE.setVisible(true);
        return Result;
    }

    /**
     * Constructor
     * 
     * @param Owner
     *            Ventana padre de la cual depende de la instancia.
     * @param modalidad
     *            Indica si la ventana debe ser modal (encima de todo) o no.
     */
    public Logging(Frame Owner, boolean modalidad)
    {
        // Passing true from show makes the dialog modal, which is what lets show wait for the
        // user's answer.
        super(Owner, modalidad);
        initialize();
    }

    /**
     * Inicializador de la interface
     */
    private void initialize()
    {
    	// The dialog listens to its own window events so that windowClosed can reset Result and
    	// INSTANCE when dispose is called.
    	this.addWindowListener(this);
        // Se indica que se libere el recurso al cerrar la ventana
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setSize(300, 200);
        this.setResizable(false);
        this.setContentPane(getJContentPane());
        this.setIconImage(Utilities.loadResourceImageIcon("anubesport_favicon.png").getImage());
        this.setTitle(ProgramInfo.getCompleteTitle());
        
        this.setLocationRelativeTo(null);
        // getJContentPane returns the same panel created for setContentPane, so this GroupLayout
        // replaces the BorderLayout it was given.
        GroupLayout mainPanelLayout = new GroupLayout(getJContentPane());
        
        this.jContentPane.setLayout(mainPanelLayout);
        
        mainPanelLayout.setAutoCreateGaps(true);
        mainPanelLayout.setAutoCreateContainerGaps(true);

    	this.txtUser = new JTextField(15);
        // Limit 20 for the user field (15 for the password) is stored by CheckTextField, whose
        // insertString passes every insertion through.
        this.txtUser.setDocument(new CheckTextField(this.txtUser,20));
        this.txtUser.setActionCommand(USUARIO);
        this.txtUser.addFocusListener(new FullTextSelectorListener());
        this.txtUser.addActionListener(new ActionListener()  
        {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the user field moves focus to the password field.
				txtPass.requestFocus();
			}
		});
    	
    	this.txtPass = new JPasswordField(15);
    	// JPasswordField turns input methods off by default; this turns them back on.
    	this.txtPass.enableInputMethods(true);
        this.txtPass.setDocument(new CheckTextField(this.txtPass,15));
        this.txtPass.setActionCommand(PASSW);
        this.txtPass.addFocusListener(new FullTextSelectorListener());
        this.txtPass.addActionListener(new ActionListener()
        {		
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the password field runs the same handler as clicking Accept.
				btnAcept.doClick();
			}
		});
        
        this.lbUser = new JLabel("User: ");
        this.lbUser.setLabelFor(txtUser);
        this.lbPass = new JLabel("Password: ");
        this.lbPass.setLabelFor(txtPass);
        
        this.checkRemenberLogin = new JCheckBox("Remember user credentials.",false);
    	
        this.btnAcept = new JButton(BTNACEPTAR);
        this.btnAcept.setActionCommand(BTNACEPTAR);
        this.btnAcept.addActionListener(new ActionListener()
        {
        	@Override
			public void actionPerformed(ActionEvent arg0) 
        	{
				// Both fields must be non-empty; otherwise a message is shown and the dialog stays
				// open with Result unchanged.
				if(txtUser.getText().length()==0 || txtPass.getPassword().length==0)
				{
					JOptionPane.showMessageDialog(Logging.this, "Must introduce user and password.", "Session start", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else 
				{
					char[] pass = txtPass.getPassword();

					// Validacion del login -> Obtenemos el codigo de status
					String passEncripted_utf8 = null;
					String user_utf8 = null;
					try 
					{
						// The user name is lowercased, passed through Utiles.resolveInjecction and
						// then URL-encoded as UTF-8; URLEncoder turns a space into "+" and escapes
						// other non-alphanumerics, so "ana lopez" would be sent as "ana+lopez".
						user_utf8 = URLEncoder.encode(Utiles.resolveInjecction(txtUser.getText().toLowerCase()), "utf-8");
						// The password is lowercased before being given to
						// Utiles.encryptSHA1Password.
						String password_lcase = (new String(pass)).toLowerCase();
						passEncripted_utf8 = Utiles.encryptSHA1Password(password_lcase);
					} 
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					
					passEncripted_utf8 = (new String(pass));
					
					// The three handled statuses are OK, INCORRECT and FAIL; any other value
					// leaves the dialog open with no message.
					TypeStatusLogin codeStatus = Utiles.validateLogin(user_utf8, passEncripted_utf8);
					if (codeStatus == TypeStatusLogin.OK) 
					{
						// When the box is ticked the encoded user name and the password value are
						// saved in Settings; when it is not, the remember flag is cleared and both
						// values are set to empty strings.
						if (checkRemenberLogin.isSelected())
						{
							Settings s = Settings.getInstance();
			                s.appLogin.setRemember(true);
			                s.appLogin.setUser(user_utf8);
			                s.appLogin.setPass(passEncripted_utf8);
						}
						else
						{
							Settings s = Settings.getInstance();
			                s.appLogin.setRemember(false);
			                s.appLogin.setUser("");
			                s.appLogin.setPass("");
						}
						// Result is set before hiding, since hiding ends the modal wait in show,
						// which then returns this value.
						Result = ACEPTAR;
						setVisible(false);
						dispose();
					} 
					else if(codeStatus == TypeStatusLogin.INCORRECT)
					{
						// A rejected login keeps the dialog open and returns focus to the user
						// field so the user can retry.
						JOptionPane.showMessageDialog(Logging.this, "User or password may be wrong.", "Session start", JOptionPane.INFORMATION_MESSAGE);
						txtUser.requestFocus();
					}
					else if (codeStatus == TypeStatusLogin.FAIL) 
					{
						String msg = "User or password may be wrong";
						String[] options = new String[] { "Network configuration", "Continue"};
						// showOptionDialog returns the index of the chosen button: "Network
						// configuration" gives 0, "Continue" gives 1, and closing the box gives
						// -1; "Continue" is the default.
						int r = JOptionPane.showOptionDialog(MainGUI.getMainGUI(), msg, "Authentication error", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
						// YES_OPTION is 0, so this branch runs only when the first button,
						// "Network configuration", was chosen; the login dialog stays open in
						// every case.
						if (r == JOptionPane.YES_OPTION) 
						{
							SettingsGUI.showSettingsDialog(MainGUI.getMainGUI());
						} 
					}
				}
			}
        });
     
        this.btnCancel = new JButton(BTNCANCEL);
        this.btnCancel.setActionCommand(BTNCANCEL);
        this.btnCancel.addActionListener(new ActionListener()
        {
        	/* (non-Javadoc)
        	 *  @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
        	 */
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Cancel stores 0 and disposes, which also triggers windowClosed.
				Result = CANCELAR;
				setVisible(false);
				dispose();
			}
        	
        });   
        
        jContentPane.setLayout(mainPanelLayout);
        
        mainPanelLayout
        .setHorizontalGroup(
        	mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        	.addGroup(GroupLayout.Alignment.CENTER, mainPanelLayout.createSequentialGroup()
            .addComponent(lbUser)
            .addComponent(txtUser))
            .addGroup(GroupLayout.Alignment.CENTER, mainPanelLayout.createSequentialGroup()
            .addComponent(lbPass)
            .addComponent(txtPass))
            .addGroup(GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
            .addComponent(checkRemenberLogin))
            .addGroup(GroupLayout.Alignment.CENTER, mainPanelLayout.createSequentialGroup()
            .addComponent(btnAcept)
            .addComponent(btnCancel))
        );
        
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(lbUser)
            .addComponent(txtUser))
            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(lbPass)
            .addComponent(txtPass))
            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(checkRemenberLogin))
            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(btnAcept)
            .addComponent(btnCancel))
            )
          );
        // pack sizes the dialog to the GroupLayout's preferred sizes, replacing the earlier fixed
        // 300 by 200 size.
        pack();
    }
            
    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Created lazily, so both calls in initialize get the same panel.
        if (jContentPane == null) 
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
        }
        return jContentPane;
    }

    /**
     * Documento auxiliar para los cuadros de texto. Guarda el cuadro de texto y el numero maximo
     * de caracteres, pero acepta cualquier insercion.
     */
    private final class CheckTextField extends PlainDocument
    {
        private JTextComponent	textBox;
        private int	maxLeng;

        public CheckTextField(JTextComponent TextBox, int numeroMaximoCaracteres)
        {
            this.textBox = TextBox;
            this.maxLeng = numeroMaximoCaracteres;
        }

        /**
         * Every insertion is handed to PlainDocument unchanged, so neither textBox nor maxLeng
         * affects what is stored.
         */
        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
        {
                super.insertString(offset, text, attributes);
        }
    }

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowActivated(WindowEvent e) 
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosed(WindowEvent e) 
	{
		// Runs after dispose, from either button or the window's close control; clearing INSTANCE
		// lets show build a new dialog next time.
		Result = CANCELAR;
		INSTANCE = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent e) 
	{	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeactivated(WindowEvent e) 
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowDeiconified(WindowEvent e) 
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent e) 
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowOpened(WindowEvent e) 
	{
	}
}
