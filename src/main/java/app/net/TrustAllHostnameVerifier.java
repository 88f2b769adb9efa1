package app.net;

import com.pellaza.lib.ssl.GlideSSLFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname check that passes each verify call to the default verifier of HttpsURLConnection, which
 * is read again on every call.
 */
public class TrustAllHostnameVerifier implements HostnameVerifier
{
	public TrustAllHostnameVerifier(GlideSSLFactory sslSocketFactory)
	{
	}
	@Override
	public boolean verify(String s, SSLSession sslSession)
	{
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}
}
