/*
 * Holds the settings for building an SSLContext: protocol, algorithm, key store type, and optional
 * providers for the key store, the manager factories and the context itself. Key and trust
 * managers come either from a key store file or from a KeyStore the caller has already loaded.
 * createSslContext combines whatever managers are held at that moment. Provider and type setters
 * only affect later load and init calls, so set them first. Failures from the JSSE and KeyStore
 * APIs are rethrown as ProtocolException carrying the original message and cause.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslConfig {

    protected static final String defaultKeyStoreType = decodeString(decodeChars(""));
    protected static final String defaultProtocol = decodeString(decodeChars(""));
    protected static final String defaultProvider = decodeString(decodeChars(""));
    protected static final String defaultAlgorithm = decodeString(decodeChars(""));

    protected String protocol;
    protected String keyStoreProvider = null;
    protected String sslProvider = null;
    protected String keyManagerProvider = null;
    protected String algorithm;
    protected String keyStoreType = defaultKeyStoreType;

    /**
     * Null arrays are passed as they are to SSLContext.init, which then falls back to the
     * platform's default key or trust managers.
     */
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = defaultTrustManagers();

    protected static TrustManager[] defaultTrustManagers() {
        return null;
    }


    /**
     * protocol and algorithm are checked with Assert.notNull, while provider may be null. A
     * provider string is only used when StringTools.isValidString accepts it; otherwise
     * getInstance picks by the platform's provider order.
     */
    public SslConfig(String protocol, String algorithm, String provider) {
        Assert.notNull(protocol);
        Assert.notNull(algorithm);

        this.protocol = protocol;
        this.algorithm = algorithm;
        this.sslProvider = provider;
    }

    /**
     * Uses the class defaults for protocol and algorithm, with no explicit context provider.
     */
    public SslConfig() {
        this(defaultProtocol, defaultAlgorithm, null);
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * The type is stored only after KeyStore.getInstance accepts it with the current key store
     * provider. A rejected type leaves the old value in place and raises IllegalArgumentException
     * with messages[pod] followed by the type.
     */
    public void setKeyStoreType(String keyStoreType) {
        Assert.notNull(keyStoreType);

        try { // fails if the type is not supported
            if (StringTools.isValidString(keyStoreProvider))
                KeyStore.getInstance(keyStoreType, keyStoreProvider);
            else
                KeyStore.getInstance(keyStoreType);

            this.keyStoreType = keyStoreType;
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(messages[pod]+keyStoreType);
        }
    }

    /**
     * Opens the file as a key store of keyStoreType. The same passphrase both loads the store and
     * unlocks its keys. An empty file name fails Assert.isTrue with messages[fud].
     */
    public void loadKeyManagers(String fileName, String passphrase) throws ProtocolException {
        Assert.notNull(fileName);
        Assert.isTrue(fileName.length() > 0, messages[fud]);
        Assert.notNull(passphrase);

        try {
            KeyStore ks;
            KeyManagerFactory kmf;

            if (StringTools.isValidString(keyStoreProvider))
                ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            else
                ks = KeyStore.getInstance(keyStoreType);

            if (StringTools.isValidString(keyManagerProvider))
                kmf = KeyManagerFactory.getInstance(algorithm, keyManagerProvider);
            else
                kmf = KeyManagerFactory.getInstance(algorithm);

            ks.load(new FileInputStream(fileName), passphrase.toCharArray());
            kmf.init(ks, passphrase.toCharArray());
            keyManagers = kmf.getKeyManagers();
        }
        catch (Exception ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    /**
     * The KeyStore must already be loaded by the caller. A null passphrase fails on toCharArray
     * inside the try, so it surfaces as a ProtocolException.
     */
    public void initKeyManagers(KeyStore ks, String passphrase) throws ProtocolException {
        try {
            KeyManagerFactory kmf;

            if (StringTools.isValidString(keyManagerProvider))
                kmf = KeyManagerFactory.getInstance(algorithm, keyManagerProvider);
            else
                kmf = KeyManagerFactory.getInstance(algorithm);


            kmf.init(ks, passphrase.toCharArray());
            keyManagers = kmf.getKeyManagers();
        }
        catch (Exception ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    public void loadTrustManagers(String fileName, String passphrase) throws ProtocolException {
        Assert.notNull(fileName);
        Assert.isTrue(fileName.length() > 0, messages[fud]);
        Assert.notNull(passphrase);

        try {
            KeyStore ks;
            TrustManagerFactory tmf;

            if (StringTools.isValidString(keyStoreProvider))
                ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            else
                ks = KeyStore.getInstance(keyStoreType);

            // Trust manager factories use keyManagerProvider and the same algorithm as the key
            // managers; there is no separate trust provider setting.
            if (StringTools.isValidString(keyManagerProvider))
                tmf = TrustManagerFactory.getInstance(algorithm, keyManagerProvider);
            else
                tmf = TrustManagerFactory.getInstance(algorithm);


            ks.load(new FileInputStream(fileName), passphrase.toCharArray());
            // The passphrase is only used to load the store, since trust managers need no key
            // password.
            tmf.init(ks);
            trustManagers = tmf.getTrustManagers();
        }
        catch (Exception ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    public void initTrustManagers(KeyStore ks) throws ProtocolException {
        try {
            TrustManagerFactory tmf;

            if (StringTools.isValidString(keyManagerProvider))
                tmf = TrustManagerFactory.getInstance(algorithm, keyManagerProvider);
            else
                tmf = TrustManagerFactory.getInstance(algorithm);


            tmf.init(ks);
            trustManagers = tmf.getTrustManagers();
        }
        catch (Exception ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    public SSLContext createSslContext() throws ProtocolException {
        try {
            SSLContext ctx;

            if(StringTools.isValidString(sslProvider))
                ctx = SSLContext.getInstance(protocol, sslProvider);
            else
                ctx = SSLContext.getInstance(protocol);

            // Each call builds a new context with a new SecureRandom, so later changes to the
            // managers do not reach contexts already created.
            ctx.init(keyManagers, trustManagers, new SecureRandom());
            return ctx;
        }
        catch (Exception ex) {
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    public String getKeyManagerProvider() {
        return keyManagerProvider;
    }

    public void setKeyManagerProvider(String keyManagerProvider) {
        this.keyManagerProvider = keyManagerProvider;
    }

    public String getKeyStoreProvider() {
        return keyStoreProvider;
    }

    public void setKeyStoreProvider(String keyStoreProvider) {
        this.keyStoreProvider = keyStoreProvider;
    }

    public String getSslProvider() {
        return sslProvider;
    }

    public void setSslProvider(String sslProvider) {
        this.sslProvider = sslProvider;
    }

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private static final int pod = 0;
    private static final int fud = 1;

	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x7c;
		}
		return charz;
	}
	
	/**
	 * XORs every char with the key for its index modulo 5 and interns the result, so equal strings
	 * share one instance.
	 */
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= 16; continue;
				case 1: array[i] ^= 10; continue;
				case 2: array[i] ^= '0'; continue;
				case 3: array[i] ^= 10; continue;
				default: array[i] ^= '|';
			}
		}
		return new String(array).intern();
	}
}
