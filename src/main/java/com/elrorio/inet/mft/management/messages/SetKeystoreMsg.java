/*
 * Bundles four key stores into one management message and moves them to and from a stream: a
 * CertificateMap, a PublicKeyMap, a KeyPairMap and a PgpKeystore. createOutgoing takes its id from
 * a GetIdRequest fired on the session, while Assembler.restore rebuilds the message from an id it
 * is given. Assembler.store writes the four stores with XmlObjectAssembler in a fixed order, and
 * restore reads them back in that same order. accept sends the message to a Handler, and the name
 * and parameter text come from a two-entry table built at class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class SetKeystoreMsg extends ManagerMsg {
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;

    public static SetKeystoreMsg createOutgoing(Session session, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
        // Each outgoing message gets its id from a new GetIdRequest, so the caller provides only
        // the four stores.
        return new SetKeystoreMsg(session, new GetIdRequest(session).fire().getId(), certificates, publicKeys, keyPairs, pgpKeys);
    }

    public SetKeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
        super(session, id);

        // Each store is checked with Assert.notNull before its field is set, so none of the
        // getters or store calls below needs its own null check.
        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Entry 0 followed by the id; an id of 7 gives that entry followed by "7".
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetKeystoreMsg.Handler) handler).handle(this);
    }

    /**
     * Evaluated once when the class initializes; entry 1 is the name and entry 0 is the parameter
     * prefix.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Only a single-character input gets this XOR; input of any other length is returned
            // as it came from toCharArray.
            chars[0] = (char) (chars[0] ^ 0x38);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // The starting value of 56 applies only when i % 5 is 4, for example at index 4 or 9;
            // index 6 gives 1 and uses 9.
            int k1 = 56;
            if (key == 1) {
                k1 = 9;
            } else if (key == 2) {
                k1 = 44;
            } else if (key == 0) {
                k1 = 46;
            } else if (key == 3) {
                k1 = 20;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        // Interned so that equal results share one instance.
        return new String(input).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SetKeystoreMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 15;
        }

        public Class getMessageClass() {
            return SetKeystoreMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetKeystoreMsg msg = (SetKeystoreMsg) message;
            // Writes certificates, public keys, key pairs and PGP keys in that order; restore
            // depends on the same order, so reordering one side alone would hand objects to the
            // wrong casts.
            XmlObjectAssembler.store(msg.getCertificates(), output);
            XmlObjectAssembler.store(msg.getPublicKeys(), output);
            XmlObjectAssembler.store(msg.getKeyPairs(), output);
            XmlObjectAssembler.store(msg.getPgpKeys(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // Each cast assumes the stream holds the expected type at that position; a mismatch
            // throws ClassCastException before any message is built.
            CertificateMap v0 = (CertificateMap) XmlObjectAssembler.restore(input);
            PublicKeyMap v1 = (PublicKeyMap) XmlObjectAssembler.restore(input);
            KeyPairMap v2 = (KeyPairMap) XmlObjectAssembler.restore(input);
            PgpKeystore v3 = (PgpKeystore) XmlObjectAssembler.restore(input);
            return new SetKeystoreMsg(session, id, v0, v1, v2, v3);
        }
    }
}
