/*
 * A TLS socket factory for Apache HttpClient whose sockets come from its own SSLContext,
 * initialized with the trust managers of the given key store.
 */
package com.lenovo.lasf.speech.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryImp extends SSLSocketFactory {
    /**
     * Created at field initialization, before the constructor body; a missing TLS provider
     * surfaces as the constructor's NoSuchAlgorithmException.
     */
    final SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public SSLSocketFactoryImp(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        
        // Server certificates are checked against the given trust store (system default when null)
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(truststore);
        
        // No key managers are given, so no client certificate is offered; null randomness makes
        // the context use the default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; if a hostname verifier is set, it checks
        // the host and throws on a mismatch.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (getHostnameVerifier() != null) {
            getHostnameVerifier().verify(host, sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; no hostname check happens here.
        return sslContext.getSocketFactory().createSocket();
    }

}
