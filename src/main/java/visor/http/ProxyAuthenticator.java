/*
 * Supplies proxy credentials to Java's networking layer from the stored settings, decoding the
 * password from Base64. For NTLM it prefixes the user name with a domain, taken from settings or
 * else asked for in a dialog and then saved. The first credentials built are kept and returned on
 * every later request to this instance.
 */
package visor.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import fenravio.program.model.Settings;

import org.apache.log4j.Logger;

import visor.utilities.Base64;

public class ProxyAuthenticator extends Authenticator {
	private static Logger log = Logger.getLogger(ProxyAuthenticator.class);
	private PasswordAuthentication authorization;
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String domain = Settings.getInstance().getDomainProxy();
		String userName = Settings.getInstance().getUser();
		String passPlain = new String(Base64.decode(Settings.getInstance().getPassword()));
		
		log.info("Authentication type " + getRequestingScheme());
		
		// Credentials are built only once per authenticator, so later requests reuse them even if
		// the scheme differs.
		if (authorization == null){
			if (getRequestingScheme().equalsIgnoreCase("NTLM")) {
				if (domain != null && domain.length() > 0) {				
					// A domain property that is already set in the system properties is left as it
					// is.
					if (System.getProperty("http.auth.ntlm.domain") == null)
						System.setProperty("http.auth.ntlm.domain", domain);
				}
				else {
					domain = JOptionPane.showInputDialog(null,"Set domain name: ", "Domain is missed", JOptionPane.WARNING_MESSAGE);
					if(domain != null)
					{
						System.setProperty("http.auth.ntlm.domain", domain);
						Settings.getInstance().setDomainProxy(domain);
						try {
							Settings.save();
						} catch (JAXBException e) {
							e.printStackTrace();
						}
					}
				}			
				authorization = new PasswordAuthentication(domain + "\\" + userName, passPlain.toCharArray());
			}
			else
				authorization = new PasswordAuthentication(userName,passPlain.toCharArray());
		}
	
		return authorization;
	}
}
