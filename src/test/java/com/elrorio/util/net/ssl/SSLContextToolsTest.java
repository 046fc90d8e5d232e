package com.elrorio.util.net.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.TestKeys;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;

class SSLContextToolsTest {

    /**
     * The default parameters are hidden strings, so {@link SSLContextTools} can't initialise as
     * shipped. With the defaults set to this JDK's key manager algorithm and provider, contexts built
     * from a key store shake hands on loopback: the server checks trust against its store, the client
     * trusts all.
     */
    @Test
    void contextsFromKeyStoreShakeHandsOnLoopback() throws Exception {
        assertThrows(IllegalArgumentException.class, SSLParameters::new);

        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        String provider = KeyManagerFactory.getInstance(algorithm).getProvider().getName();
        SSLParameters.DEFAULT_ALGORITHM = algorithm;
        SSLParameters.DEFAULT_PROVIDER = provider;

        KeyStore store = KeyStoreTools.create("PKCS12", "secret", null);
        store.setKeyEntry("server", TestKeys.KEY_PAIR.getPrivate(), "secret".toCharArray(),
                new Certificate[]{TestKeys.CERTIFICATE});
        SSLContext serverContext = SSLContextTools.createContext("TLS", store, "secret", new SSLParameters(), false);
        SSLContext clientContext = SSLContextTools.createContext("TLS", store, "secret", SSLContextTools.DEFAULT_PARAMETERS, true);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<Integer> accepted = executor.submit(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    InputStream in = socket.getInputStream();
                    int value = in.read();
                    socket.getOutputStream().write(value + 1);
                    return value;
                }
            });
            try (SSLSocket client = (SSLSocket) clientContext.getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                client.startHandshake();
                assertEquals(TestKeys.CERTIFICATE, client.getSession().getPeerCertificates()[0]);
                OutputStream out = client.getOutputStream();
                out.write(41);
                out.flush();
                assertEquals(42, client.getInputStream().read());
            }
            assertEquals(41, accepted.get().intValue());
        } finally {
            executor.shutdownNow();
        }

        KeyStore empty = KeyStoreTools.create("PKCS12", "secret", null);
        assertThrows(SSLContextTools.CreationException.class,
                () -> SSLContextTools.createContext("TLS", empty, "wrong", new SSLParameters("none", provider, null), false));
    }

}
