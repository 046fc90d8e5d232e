/*
 * Answers each key-pair event from the event context by building a PKCS#10 certification request
 * for the event's principal and key pair. The request is Base64-encoded between fixed text lines
 * and written to the path the event names. The outcome goes back on the event (handled or error)
 * and is not thrown. The handler is bound from construction until destroy unbinds it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/**
 * This class provides GUI support for generating PKCS10 requests from key pairs.
 * It obtains the principal, the KeyPair object and the path where to write the request from KeyPairEvent,
 * generates PKCS10Request and saves it to file
 */

class CertificateRequestGenerator implements Destroyable, KeyPairEventHandler {

    private final EventContext context;

    /**
     * Signature algorithm names for the PKCS#10 constructor. selectHeader picks one of them from
     * the public key's algorithm.
     */
    private static final String rsaHeader = xorDecode(toXorChars(""));
    private static final String dsaHeader = xorDecode(toXorChars(""));
    /**
     * Indexes 0, 1 and 2 wrap the Base64 body in that order. Index 3 is compared with the key
     * algorithm name. Index 4 is the third argument to IOTools.writeFile.
     */
    private static final String[] strings = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public CertificateRequestGenerator(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(KeyPairEvent.class, this);
    }

    /**
     * setHandled is reached only after the file write returns. Any Throwable, including an invalid
     * principal name rejected by X500Principal, is stored on the event with setError.
     */
    public void handle(KeyPairEvent event) {
        try {
            String request = buildRequest(event.getPrincipal(), event.getKeyPair());
            IOTools.writeFile(request, new File(event.getPath()), strings[4]);
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        }
    }

    public void destroy() {
        context.unbind(KeyPairEvent.class, this);
    }

    /**
     * The private key signs the request and the public key is embedded in it. The null argument
     * means the request carries no attributes.
     */
    private String buildRequest(String principal, KeyPair keyPair) throws Exception {
        X500Principal x500Principal = new X500Principal(principal);

        String header = selectHeader(keyPair);
        byte[] requestBytes = new PKCS10CertificationRequest(header, x500Principal, keyPair.getPublic(), null, keyPair.getPrivate()).getEncoded();

        StringBuffer request = new StringBuffer(strings[0]);
        request.append(Base64Format.formatData(requestBytes)).append(strings[1]);
        request.append(strings[2]);

        return request.toString();
    }

    /**
     * The comparison ignores case. Any algorithm other than strings[3] gets the second header.
     */
    private String selectHeader(KeyPair keyPair) {
        return (keyPair.getPublic().getAlgorithm().equalsIgnoreCase(strings[3])) ?
                rsaHeader : dsaHeader;
    }

    /**
     * A one-character input gets an extra XOR with 112 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 112);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String xorDecode(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 20, 89, 94, 40 and 112. For example, index 6 gives 6 %
        // 5 = 1, so the key is 89.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 112;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
