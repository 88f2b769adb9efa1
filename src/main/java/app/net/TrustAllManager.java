package app.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks client and server certificate chains against the platform's default
 * X509 trust manager and reports that manager's accepted issuers. The platform manager is loaded
 * once per instance, when the field is initialised.
 */
public class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

	/**
	 * Initialising the factory with a null KeyStore selects the system default trust store, and
	 * the first X509TrustManager it yields is used. If loading fails or no such manager exists,
	 * construction fails with IllegalStateException.
	 */
	private static X509TrustManager loadPlatformTrustManager() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Client certificates are checked against the platform trust store.
		platformTrustManager.checkClientTrusted(chain, authType);
	};

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Server certificates are checked against the platform trust store.
		platformTrustManager.checkServerTrusted(chain, authType);
	};

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}
}
