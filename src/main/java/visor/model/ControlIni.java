/*
 * Loads program control settings once from the control.xml resource with JAXB: a domain and a list
 * of disabled option names. getInstance unmarshals the file on first use; if reading fails, it
 * shows an error dialog and ends the program. isDisabledOption checks a name against the list,
 * ignoring case.
 */
package visor.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

import visor.utilities.Utiles;

@XmlRootElement
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)

public class ControlIni {
	private static Logger log = Logger.getLogger(ControlIni.class);
	private static ControlIni INSTANCE = null;
	@XmlElement(name="domain")
	private String domain;
	@XmlElementWrapper(name="disabledOptions")
	@XmlElement(name="option")
	private Vector<String> disabledOptions;
	
	
	public static ControlIni getInstance() {
		if(INSTANCE == null)
    		try {
				createInstance();
			} catch (JAXBException e) {
				log.error(e);
				JOptionPane.showMessageDialog(null,"Could not read file control.xml program will exit.", "Error",JOptionPane.ERROR_MESSAGE);
				System.out.println(e.getMessage());
				System.exit(0);
			} catch (IOException e) {
				log.error(e);
				JOptionPane.showMessageDialog(null,"Could not read file control.xml program will exit.", "Error",JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		return INSTANCE;
	}
	
	private static void createInstance() throws JAXBException, IOException{
		if(INSTANCE == null) {
			InputStream is = Utiles.loadResourceAsStream("control.xml");
	        
	        JAXBContext context = JAXBContext.newInstance(ControlIni.class);
	        Unmarshaller um = context.createUnmarshaller();
	        INSTANCE = (ControlIni) um.unmarshal(is);
		}
	}
	
	/**
	 * JAXB needs a no-argument constructor; starting with an empty vector keeps isDisabledOption
	 * working when the file lists no options.
	 */
	public ControlIni() {
		disabledOptions = new Vector<String>();
	}
	
	public boolean isDisabledOption(String value){
		boolean result = false;
		
		ListIterator<String> lstIt = disabledOptions.listIterator(); 
		
		while(lstIt.hasNext()){
			String option = lstIt.next();
			// Stops at the first match; for example, "Export" matches a stored "export".
			if(option.equalsIgnoreCase(value)){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public String getDomain(){
		return domain;
	}
}
