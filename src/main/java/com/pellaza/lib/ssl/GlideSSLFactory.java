/*
 * Configures Glide so GlideUrl loads return their InputStream through an OkHttp client built here.
 * The client uses a TLS context, the platform's default X.509 trust manager and hostname verifier,
 * and 20-second connect and read timeouts.
 */
package com.pellaza.lib.ssl;

import android.content.Context;

import com.bumptech.glide.Registry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class GlideSSLFactory extends AppGlideModule {
	/**
	 * Initialising the factory with a null KeyStore loads the system default trust store. The
	 * first X509TrustManager among its managers is returned; if there is none,
	 * IllegalStateException is thrown.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		final TrustManagerFactory factory =
			TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore)null);
		for (final TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager)manager;
			}
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public void registerComponents(
		final Context context,
		final Glide builder,
		final Registry registry ) {

		OkHttpClient httpClient = null;

		// The do-while(false) body runs once. Any exception in the try is caught and leaves
		// httpClient null for the loader factory below.
		do {
			try {
				final SSLContext sslContext = SSLContext.getInstance("TLS");
				final X509KeyManager[] keyManagers = new X509KeyManager[1];
				final X509KeyManager keyManager = keyManagers[0];
				sslContext.init(keyManagers, null, null);

				final OkHttpClient.Builder httpClientBuilder =
					new OkHttpClient.Builder();

				final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
				final X509TrustManager trustManager = defaultTrustManager();
				// The two-argument overload hands OkHttp the trust manager directly instead of
				// having it derived from the socket factory.
				httpClientBuilder.sslSocketFactory(socketFactory, trustManager);

				// Add timeouts.
				final TimeUnit unit = TimeUnit.SECONDS;
				httpClientBuilder.readTimeout(20L, unit);
				httpClientBuilder.connectTimeout(20L, unit);

				httpClientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

				httpClient = httpClientBuilder.build();
			}
			catch (final Exception e) {
			}
		}
		while (false);

		// replace removes Glide's existing GlideUrl-to-InputStream loaders, so these loads use the
		// single OkHttp loader registered here.
		registry.replace(
			GlideUrl.class,
			InputStream.class,
			new OkHttpUrlLoader.Factory(
				httpClient)
		);
	}
}
