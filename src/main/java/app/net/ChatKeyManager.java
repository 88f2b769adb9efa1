package app.net;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Client-side X509KeyManager that passes certificate-chain, client-alias and private-key lookups
 * to delegate, but always chooses the fixed alias "chatea". The TLS stack then asks for the chain
 * and key under that alias, so delegate must hold an entry with that name.
 */
public class ChatKeyManager implements X509KeyManager {
	public X509KeyManager delegate;

	@Override
	public X509Certificate[] getCertificateChain(String s) {
		return this.delegate.getCertificateChain(s);
	}

	@Override
	public String[] getClientAliases(String s, Principal[] principals) {
		return this.delegate.getClientAliases(s, principals);
	}

	@Override
	public PrivateKey getPrivateKey(String s) {
		return this.delegate.getPrivateKey(s);
	}

	@Override
	public String chooseClientAlias(String[] types, Principal[] issuers, Socket socket) {
		return "chatea";
	}


	/**
	 * This manager offers no server alias, so it cannot supply a key for the server side of a
	 * handshake.
	 */
	@Override
	public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
		return null;
	}


	@Override
	public String[] getServerAliases(String s, Principal[] principals) {
		return new String[0];
	}
}
