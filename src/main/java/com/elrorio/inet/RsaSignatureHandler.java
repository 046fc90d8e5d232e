/*
 * Serves five event types bound to a session. It encodes an RSA public key as a tag string,
 * exponent and modulus, and rebuilds a key from that layout. It also signs data with an RSA
 * private key, and verifies or unwraps tagged signatures. Every encoded form starts with the same
 * tag written through BinaryIo, and stripHeader checks and removes it before signature bytes are
 * used. Handlers skip keys that are not RSA and log failures as warnings instead of throwing, so a
 * failed step just leaves the event's result unset.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RsaSignatureHandler class encodes and decodes RSA public keys and
 * creates and verifies RSA signatures.
 *
 */
public class RsaSignatureHandler implements MessageHandler, PublicKeyRequest.Handler,
	KeyGenerator.Handler, SignRequest.Handler, SignedDataRequest2.Handler, DataSender.Handler {

	private static final String magic;
        private static final String keyAlgorithm;
        private static final String signatureAlgorithm;

	private final String provider;
	private final Logger log;

	private static final String[] messages;

	static {
		// The three algorithm strings and nine messages are unmasked once at class load.
		// messages[1] is passed with the tag to every BinaryIo string read and write, so writer
		// and reader agree on it.
		String[] strings = new String[9];
		signatureAlgorithm = unmask(toMaskedChars(""));
		magic = unmask(toMaskedChars(""));
		keyAlgorithm = unmask(toMaskedChars(""));
		strings[0] = unmask(toMaskedChars(""));
		strings[1] = unmask(toMaskedChars(""));
		strings[2] = unmask(toMaskedChars(""));
		strings[3] = unmask(toMaskedChars(""));
		strings[4] = unmask(toMaskedChars(""));
		strings[5] = unmask(toMaskedChars(""));
		strings[6] = unmask(toMaskedChars(""));
		strings[7] = unmask(toMaskedChars(""));
		strings[8] = unmask(toMaskedChars(""));
		messages = strings;
	}

	/**
	 * An empty provider selects the default Signature lookup; any other value names the provider
	 * to request in signMessage and verifySignature.
	 */
	public RsaSignatureHandler(String provider) {
		Assert.notNull(provider);
		this.provider = provider;
		this.log = Logger.getLogger(messages[2]);
	}

	public void handle(BindEvent event) {
		Session session = event.getSession();
		session.bind(PublicKeyRequest.class, this);
		session.bind(KeyGenerator.class, this);
		session.bind(SignRequest.class, this);
		session.bind(SignedDataRequest2.class, this);
		session.bind(DataSender.class, this);
	}

	public void sendPublicKey(PublicKeyRequest event) {
		PublicKey key = event.getKey();
		if (!(key instanceof java.security.interfaces.RSAPublicKey)) {
			return;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		java.security.interfaces.RSAPublicKey rsaKey
			= (java.security.interfaces.RSAPublicKey)key;
		try {
			// Order is tag, exponent, modulus, which receivePublicKey reads back the same way.
			// toByteArray gives two's-complement bytes, and new BigInteger(bytes) restores the
			// same positive values.
			BinaryIo.writeString(magic, messages[1], buf);
			BinaryIo.writeBytes(rsaKey.getPublicExponent().toByteArray(), buf);
			BinaryIo.writeBytes(rsaKey.getModulus().toByteArray(), buf);
			event.setEncodedKey(buf.toByteArray());
		} catch (Throwable t) {
			log.log(Level.WARNING, messages[0], t);
		}
	}

	public void receivePublicKey(KeyGenerator event) {
		// The event's format must equal the tag before parsing, and the tag inside the bytes is
		// checked again; a mismatch there fails the Assert and is logged.
		if (!magic.equals(event.getFormat())) {
			return;
		}
		ByteArrayInputStream buf = new ByteArrayInputStream(event.getEncodedKey());
		try {
	      Assert.isTrue(BinaryIo.readString(buf, messages[1]).equals(magic), messages[5]);
			BigInteger e = new BigInteger(BinaryIo.readBytes(buf));
			BigInteger n = new BigInteger(BinaryIo.readBytes(buf));
			// RSAPublicKeySpec takes modulus first, then exponent, the reverse of the order in the
			// stream.
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(n, e);
			KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
			PublicKey key = keyFactory.generatePublic(keySpec);
			event.setKey(key);
		} catch (Throwable t) {
			log.log(Level.WARNING, messages[4], t);
		}
	}

	public void decodeMessage(SignedDataRequest2 event) {
		try {
			// Only the tag is stripped here, and the raw signature is handed back; no key or
			// verification is involved.
			event.setSignature(stripHeader(event.getBlob())); 
	    } catch (Throwable t) {
	      log.log(Level.WARNING, messages[3], t); 
	    }
	}

	public void signMessage(SignRequest event) {
		PrivateKey key = event.getKey();
		if (!(key instanceof java.security.interfaces.RSAPrivateKey)) {
			return;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			Signature signature;
			if (provider.length() > 0)
				signature = Signature.getInstance(signatureAlgorithm, provider);
			else
				signature = Signature.getInstance(signatureAlgorithm);
			signature.initSign(key);
			signature.update(event.getData());
			byte[] signedData = signature.sign();
			// The result is the tag followed by the signature bytes, the form stripHeader unwraps
			// in decodeMessage and verifySignature.
			BinaryIo.writeString(magic, messages[1], buf);
			BinaryIo.writeBytes(signedData, buf);
			event.setSignature(buf.toByteArray());
		} catch (Throwable t) {
			log.log(Level.WARNING, messages[6], t);
		}

	}

	public void verifySignature(DataSender event) {
		PublicKey key = event.getKey();
		if (!(key instanceof java.security.interfaces.RSAPublicKey)) {
			return;
		}
		try {
			Signature signature;
			if (provider.length() > 0)
				signature = Signature.getInstance(signatureAlgorithm, provider);
			else
				signature = Signature.getInstance(signatureAlgorithm);
			signature.initVerify(key);
			signature.update(event.getData());
			// Only a true verification marks the event handled; a false result and an exception
			// both leave it unhandled, and the exception is also logged.
			if (signature.verify(stripHeader(event.getSignature())))
				event.setHandled();
		} catch (Throwable t) {
			log.log(Level.WARNING, messages[7], t);
		}

	}

	private byte[] stripHeader(byte[] signedData)
		throws Exception {
		ByteArrayInputStream buf = new ByteArrayInputStream(signedData);
		// A tag mismatch throws IOException, which each caller's catch turns into a logged
		// warning.
		if (!BinaryIo.readString(buf, messages[1]).equals(magic)) {
			throw new IOException(messages[8]);
		}
		return BinaryIo.readBytes(buf);
	}

        // Reverses the XOR masking of the string constants
        private static char[] toMaskedChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) chars[0] ^= 61;
                return chars;
        }
        private static String unmask(char[] c) {
                for (int x = 0, len = c.length; x < len; x++) {
                        c[x] ^= x % 5 == 0 ? 30 : x % 5 == 1 ? 6 : x % 5 == 2 ? 111 : x % 5 == 3 ? 23 : 61;
                }
		return new String(c).intern();
	}
}
