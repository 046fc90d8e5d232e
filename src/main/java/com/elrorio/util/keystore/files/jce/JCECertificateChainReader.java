/*
 * Decodes every certificate in a stream into an array, using a CertificateFactory of the
 * configured type and, optionally, a named provider. Each read looks up a fresh factory and keeps
 * no state between calls, and any failure during lookup or parsing is rethrown through
 * IOTools.ioException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Reads Certificate Chain using given type
 */
public class JCECertificateChainReader implements DataReader<Certificate[]> {

    /**
     * Certificate type handed to CertificateFactory.getInstance on each read.
     */
    private final String type;
    /**
     * Optional provider name; when StringTools.isValidString rejects it, read uses the default
     * lookup.
     */
    private final String provider;

    /**
     *
     * @param type certificate type see {@link java.security.cert.CertificateFactory#getInstance(String)}
     * @param provider {@link java.security.Provider} java provider name or <code>null</code> to use default
     * Java provider
     */
    public JCECertificateChainReader(String type, String provider) {
        // Only type goes through Assert.notNull; provider stays unchecked because a null value is
        // handled in read by choosing the default lookup.
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public Certificate[] read(InputStream inputStream) throws IOException {
        try {
            CertificateFactory certificateFactory;
            if (StringTools.isValidString(provider)) {
                // With a named provider, getInstance throws NoSuchProviderException if that
                // provider is not registered, and the catch below wraps it.
                certificateFactory = CertificateFactory.getInstance(type, provider);
            } else {
                certificateFactory = CertificateFactory.getInstance(type);
            }
            // generateCertificates consumes the stream and returns every certificate it finds, in
            // order.
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(inputStream);
            // Passing an array of exactly the collection's size lets toArray fill it and return
            // it.
            return certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        }
    }

    @Override
    public String toString() {
        // Both fields are joined by string concatenation, so a null provider appears as the text
        // null.
        return strings[1] + type + '\'' + strings[0] + provider + '\'' + '}';
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 90);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 8 : i % 5 == 1 ? 36 : i % 5 == 2 ? 93 : i % 5 == 3 ? 107 : 90)));
        }
        return new String(chars).intern();
    }

}
