/*
 * Hands host name checks for HTTPS connections to the platform's default verifier, captured once
 * when the class loads.
 */
package visor.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SimpleHostNameVerifier implements HostnameVerifier
{	
  private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  @Override	
  public boolean verify(String hostname, SSLSession session) {	
    // Uses the platform host name verification
    return PLATFORM_VERIFIER.verify(hostname, session);
  }	
}
