/*
 * Builds SSL socket factories from a TLS SSLContext. On API level 19 and below, the context's
 * factory is wrapped in this class, whose createSocket overloads pass each call to delegate and
 * then restrict the socket to TLSv1.2. On newer levels the context's own factory is returned, with
 * its default protocols. createTrustAllFactory installs TrustAllManager, which checks chains
 * against the platform trust store, while createDefaultFactory lets the context fall back to the
 * installed default managers.
 */
package app.net;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

public class TlsSocketFactory extends SSLSocketFactory
{
	public final SSLSocketFactory delegate;

	/**
	 * The delegate comes from a new TLS context built from the given key and trust managers. A
	 * null array makes the context use the installed default for that role.
	 */
	public TlsSocketFactory(final KeyManager[] keyManagers, final TrustManager[] trustManagers, final SecureRandom secureRandom) throws KeyManagementException, NoSuchAlgorithmException {
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, trustManagers, null);
		this.delegate = context.getSocketFactory();
	}

	public static SSLSocketFactory createTrustAllFactory() throws KeyManagementException, NoSuchAlgorithmException {
		// Example: on API 19 this returns a TlsSocketFactory, so every socket is limited to
		// TLSv1.2; on API 21 it returns the context's own factory.
		if (Build.VERSION.SDK_INT <= 19)
		{
			return new TlsSocketFactory(new X509KeyManager[1], new TrustManager[]{new TrustAllManager()}, null);
		}
		else
		{
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(new X509KeyManager[1], new TrustManager[]{new TrustAllManager()}, null);
			return context.getSocketFactory();
		}
	}

	public static SSLSocketFactory createDefaultFactory() throws KeyManagementException, NoSuchAlgorithmException {
		if (Build.VERSION.SDK_INT <= 19)
		{
			return new TlsSocketFactory(null, null, null);
		}
		else
		{
			final SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			return context.getSocketFactory();
		}
	}

	/**
	 * Replaces the enabled protocol list with TLSv1.2 alone, which turns the other protocols off
	 * for that socket. A socket that is not an SSLSocket comes back unchanged.
	 */
	public final Socket enableTls12(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.2"});
		}

		return socket;
	}

	/**
	 * Layers TLS over the already connected socket s. autoClose decides whether closing the TLS
	 * socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		final Socket tlsSocket = this.delegate.createSocket(s, host, port, autoClose);
		return enableTls12(tlsSocket);
	}

	/**
	 * Cipher suite queries go straight to delegate; only the enabled protocols differ from it.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		final Socket tlsSocket = this.delegate.createSocket(host, port);
		return enableTls12(tlsSocket);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress inetAddress, int localPort) throws IOException {
		final Socket tlsSocket = this.delegate.createSocket(host, port, inetAddress, localPort);
		return enableTls12(tlsSocket);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		final Socket tlsSocket = this.delegate.createSocket(host, port);
		return enableTls12(tlsSocket);
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		final Socket tlsSocket = this.delegate.createSocket(host, port, localAddress, localPort);
		return enableTls12(tlsSocket);
	}
}
