/*
 * Holds one HTTP session cookie for the whole program. set reads the Set-Cookie header of a
 * response, get returns the cookie as name=value for a later request, and expired compares its
 * stored expiry with the current time. The fields are static, so the single instance only gives
 * access to shared state, and each of the three methods locks on that instance.
 */
package visor.http;

import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public final class Session {
	private final static  Logger log = Logger.getLogger(Session.class);
	/**
	 * Created lazily by getInstance; the constructor clears the shared fields.
	 */
	private static Session INSTANCE = null;
	
	private static String Name;
	private static String Value;
	private static Date Expires;
		
	private Session(){
		Name = null;
		Value = null;
		Expires = null;
	}
	
    private static synchronized void createInstance() {
    	if (INSTANCE == null) { 
    		INSTANCE = new Session(); 
    	}
    }
	
	public static Session getInstance() {
        if (INSTANCE == null) { 
            createInstance(); 
        }
        return INSTANCE;
	}
	
	private void parseExpires(String value){
		try{
			// Drops the weekday along with the comma and space after it, leaving day, month name,
			// year, time and zone for the pattern; any failure leaves no expiry, so expired
			// reports false.
			value = value.substring(value.indexOf(",") + 2,value.length());
			SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
			Expires = df.parse(value);
        }
        catch (ParseException e) {
                e.printStackTrace();
                Expires = null;
        }
        catch (Exception e){
        	e.printStackTrace();
            Expires = null;
        }
	}
	
	public synchronized void set(URLConnection connection){
		if(connection == null) {
			log.error("URLConnection is null");
			return;
		}
		// A response without this header leaves the stored cookie unchanged.
		String cookieSession = connection.getHeaderField("Set-Cookie");
		if (cookieSession != null && cookieSession.length() > 0) {
			// Keeps the first name=value pair and drops the attributes after ';', reading the expiry
			// among them. For example "sid=ab12; Path=/" gives name "sid" and value "ab12", and
			// "sid=ab12" alone gives the same with no expiry.
			Expires = null;
			for (String attribute : cookieSession.split(";"))
				if (attribute.trim().toLowerCase(Locale.ROOT).startsWith("expires="))
					parseExpires(attribute.substring(attribute.indexOf("=") + 1));
			if (cookieSession.indexOf(";") >= 0)
				cookieSession = cookieSession.substring(0,cookieSession.indexOf(";"));
			Name = cookieSession.substring(0,cookieSession.indexOf("="));
			Value = cookieSession.substring(cookieSession.indexOf("=") + 1,cookieSession.length());
		}
	}
	
	public synchronized String get(){
		if(Name == null)
			return null;
		
		return Name + "=" + Value;

	}
	
	public synchronized boolean expired(){
	    // A cookie sent with no expiry lasts as long as the program runs.
	    if(Expires == null)
	        return false;
	    Date current= new Date(System.currentTimeMillis());
	    // Counts as expired only once the current time is strictly past the expiry; an equal time
	    // still counts as valid.
	    int r = current.compareTo(Expires);
	    if(r>0)
	        return true;
	    else
	        return false;
	}
}
