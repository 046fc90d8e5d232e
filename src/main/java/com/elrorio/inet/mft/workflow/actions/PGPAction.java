/*
 * Shared base for PGP workflow steps. It looks up keys by alias in the current domain's PGP key
 * store and gives subclasses one common factory and password. Each lookup returns null for an
 * alias that fails StringTools.isValidString. Otherwise it strips a known prefix with stripAlias
 * and asks a new DomainContext for the store. The decrypt action, for example, combines two of
 * these lookups and passes the rings to FACTORY.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.DomainContext;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.PgpFactoryImpl;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction
		extends AbstractAction {

	/**
	 * These are public prefixes that stripAlias removes from the front of an alias.
	 */
	public static final String SECRET_KEY_PREFIX = decode(toChars(""));
	public static final String PUBLIC_KEY_PREFIX = decode(toChars(""));

	/**
	 * One factory instance is shared by every subclass and instance, and PASSWORD is likewise a
	 * single shared char array.
	 */
	protected static final PgpFactory FACTORY = new PgpFactoryImpl();
	protected static final char[] PASSWORD = decode(toChars("")).toCharArray();

	protected PGPPublicKey findEncryptionKey(String alias) {
		// An alias that fails the validity check yields null without touching the key store.
		if (!StringTools.isValidString(alias)) {
			return null;
		}
		return new DomainContext(domain).getKeyServices().getPgpKeyStore()
				.findEncryptionKey(stripAlias(alias));
	}

	protected PGPSecretKeyRing findDecryptionKeys(String alias) throws Exception {

		if (!StringTools.isValidString(alias)) {
			return null;
		}
		return new DomainContext(domain).getKeyServices().getPgpKeyStore()
				.findSecretKey(stripAlias(alias));
	}

	protected PGPSecretKey findSigningKey(String alias) throws Exception {
		int flag = AbstractRemoteAction.controlFlag;
		if (!StringTools.isValidString(alias)) {
			return null;
		}
		PGPSecretKeyRing ring = new DomainContext(domain).getKeyServices().getPgpKeyStore()
				.findSecretKey(stripAlias(alias));
		if (ring == null) {
			return null;
		}
		// Returns the first secret key, in the ring's iteration order, whose isSigningKey is true;
		// if the loop ends without a match the method returns null.
		for (Iterator i = ring.getSecretKeys(); i.hasNext(); ) {
			PGPSecretKey key = (PGPSecretKey) i.next();
			if (key.isSigningKey()) {
				return key;
			}
			if (flag != 0) {
				break;
			}
		}
		return null;
	}

	protected PGPPublicKeyRing findVerificationKeys(String alias) {

		if (!StringTools.isValidString(alias)) {
			return null;
		}
		return new DomainContext(domain).getKeyServices().getPgpKeyStore()
				.findPublicKey(stripAlias(alias));
	}

	protected String stripAlias(String s) {
		// The public prefix is tested before the secret one. At most one prefix is removed, and a
		// string with neither prefix is returned unchanged.
		if (s.startsWith(PUBLIC_KEY_PREFIX)) {
			return s.substring(PUBLIC_KEY_PREFIX.length());
		}
		if (s.startsWith(SECRET_KEY_PREFIX)) {
			return s.substring(SECRET_KEY_PREFIX.length());
		}
		return s;
	}

	protected String getUserId(PGPPublicKey pgpPublicKey) {
		// Takes the first user ID in the key's iteration order, or the empty string when the key
		// lists none.
		Iterator itr = pgpPublicKey.getUserIDs();
		return itr.hasNext() ? (String) itr.next() : "";
	}

	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x61;
		}
		return cs;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] cs) {
		// Each character is XORed with the key for its index mod 5, and the result is interned.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 97;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
