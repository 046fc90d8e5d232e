/*
 * Defines a message carrying four keystore parts: a certificate map, a public-key map, a key-pair
 * map and a PGP keystore. The constructor checks each part for null before storing it, and the
 * getters return the stored references. The nested Assembler, under type code 14, writes the four
 * parts as separate XmlObjectAssembler objects in a fixed order. restore reads them back in that
 * same order and casts each one to its type. Handler receives the message through accept.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg {

	private final CertificateMap certificates;
	private final PublicKeyMap	publicKeys;
	private final KeyPairMap	keyPairs;
	private final PgpKeystore pgpKeys;
	private static final String[]	labels;
	
	/**
	 * The id is supplied by the caller; restore calls this constructor too, so its null checks
	 * also cover data read from a stream.
	 */
	public KeystoreMsg(Session session, long id, CertificateMap certificates, PublicKeyMap publicKeys,
			KeyPairMap keyPairs, PgpKeystore pgpKeys) {
		super(session, id);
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

	public PgpKeystore getPgpKeys(){
		return pgpKeys;
	}

	@Override
	public String getName() {
		return labels[1];
	}

	@Override
	public String getParametersString() {
		// The parameter string shows only the id, not any of the key material.
		return labels[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((KeystoreMsg.Handler) handler).handle(this);
	}
	
	static {
		labels = new String[] {
			decodeString(prepareChars("")), decodeString(prepareChars(""))
		};
	}
	/**
	 * Only a one-character input is pre-XORed, with the position-4 key.
	 */
	private static char[] prepareChars(String text) {
		char chs[] = text.toCharArray();
		if (chs.length == 1)
			chs[0] = (char) (chs[0] ^ 7);
		return chs;
	}

	/**
	 * Each character is XORed in place with a key chosen by index mod 5, and the result is
	 * interned.
	 */
	private static String decodeString(char chs[]) {
		int len = chs.length;
		for (int i = 0; i < len; i++) {
			char ch = chs[i];
			int n = ch;
			switch (i % 5) {
			case 0:
				n ^= 0x1e;
				break;

			case 1:
				n ^= 0x47;
				break;

			case 2:
				n ^= 0x11;
				break;

			case 3:
				n ^= 0x7b;
				break;

			default:
				n ^= 7;
				break;
			}
			chs[i] = (char) n;
		}

		return new String(chs).intern();
	}

    public interface Handler extends EventHandler {
        void handle(KeystoreMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 14;
        }

        public Class getMessageClass() {
            return KeystoreMsg.class;
        }

        /**
         * Writes certificates, public keys, key pairs and PGP keys in that order; restore depends
         * on exactly this sequence.
         */
        public void store(ManagerMsg message, OutputStream output) throws IOException {
            KeystoreMsg msg = (KeystoreMsg) message;
            XmlObjectAssembler.store(msg.getCertificates(), output);
            XmlObjectAssembler.store(msg.getPublicKeys(), output);
            XmlObjectAssembler.store(msg.getKeyPairs(), output);
            XmlObjectAssembler.store(msg.getPgpKeys(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // Reads the four objects in store's order; if that order changes, these casts throw a
            // ClassCastException or assign the wrong part.
            CertificateMap v0 = (CertificateMap) XmlObjectAssembler.restore(input);
            PublicKeyMap v1 = (PublicKeyMap) XmlObjectAssembler.restore(input);
            KeyPairMap v2 = (KeyPairMap) XmlObjectAssembler.restore(input);
            PgpKeystore v3 = (PgpKeystore) XmlObjectAssembler.restore(input);
            return new KeystoreMsg(session, id, v0, v1, v2, v3);
        }
    }
}
