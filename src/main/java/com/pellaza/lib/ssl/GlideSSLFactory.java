package com.pellaza.lib.ssl;

import android.content.Context;

import com.bumptech.glide.Registry;

import d.c.a.c_2;
import d.c.a.o.a;


import h.h0.j.g_2;
import h.v;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Registers a network loader in Glide's registry that uses TLS, the default trust store and
 * 20-second timeouts.
 */
public class GlideSSLFactory extends a {
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		final TrustManagerFactory factory =
			TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust store.
		factory.init((KeyStore)null);
		for (final TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager)manager;
			}
		}
		// Thrown when the default factory offers no X509 manager; the caller's catch then leaves
		// httpClient null.
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public void b(
		final Context context,
		final c_2 builder,
		final Registry registry ) {

		v httpClient = null;

		do {
			try {
				final SSLContext sslContext = SSLContext.getInstance("TLS");
				final X509KeyManager[] keyManagers = new X509KeyManager[1];
				final X509KeyManager keyManager = keyManagers[0];
				sslContext.init(keyManagers, null, null);

				final v.b_2 httpClientBuilder =
					new v.b_2();

				final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
				final X509TrustManager trustManager = defaultTrustManager();
				Objects.requireNonNull(socketFactory, "sslSocketFactory == null");
				httpClientBuilder.l = socketFactory;
				httpClientBuilder.m_2 = g_2.a_4.c(trustManager);

				// Add timeouts.
				final TimeUnit unit = TimeUnit.SECONDS;
				httpClientBuilder.y = h.h0.c_2.d("timeout", 20L, unit);
				httpClientBuilder.x = h.h0.c_2.d("timeout", 20L, unit);

				// Hostnames are checked with the platform's default verifier.
				httpClientBuilder.n_2 = HttpsURLConnection.getDefaultHostnameVerifier();

				httpClient = new v(httpClientBuilder);
			}
			catch (final Exception e) {
			}
		}
		while (false);

		// Registration runs even if setup threw, and in that case the loader receives a null
		// httpClient.
		registry.i(
			d.c.a.m.u.g_2.class,
			InputStream.class,
			new d.c.a.l.a.c_2.a(
				httpClient)
		);
	}
}
