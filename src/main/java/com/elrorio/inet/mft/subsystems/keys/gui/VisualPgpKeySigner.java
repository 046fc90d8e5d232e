/*
 * Controls signing a public key with one of the user's secret keys through a view and two
 * presenters. sign() stores the listener and either shows the no-keys error, if no secret rings
 * are given, or fills the view and shows it. On submit it unlocks the chosen secret key with the
 * stored password, signs the stored public key through the factory's signer, and reports the
 * result as a new public key ring. The listener, key and password set in sign() are shared with
 * the callbacks, so sign() must run first.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorPresenter;
import com.elrorio.util.gui.error.ExceptionPresenter;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class VisualPgpKeySigner implements PgpKeySigner, PgpKeySignView.Listener, ErrorPresenter.Listener, ExceptionPresenter.Listener {

	private final PgpKeySignView view;
	private final ErrorPresenter noKeysErrorPresenter;
	private final ExceptionPresenter exceptionPresenter;
	private final PgpFactory factory;
	private PgpKeySigner.Listener listener;
	private PGPPublicKey key;
	private char[] password;

	public VisualPgpKeySigner(
		PgpKeySignView view,
		ErrorPresenter noKeysErrorPresenter,
		ExceptionPresenter exceptionPresenter,
		PgpFactory factory
	) {
		Assert.notNull(view);
		this.view = view;
		Assert.notNull(noKeysErrorPresenter);
		this.noKeysErrorPresenter = noKeysErrorPresenter;
		Assert.notNull(exceptionPresenter);
		this.exceptionPresenter = exceptionPresenter;
		Assert.notNull(factory);
		this.factory = factory;
	}

	public void sign(
		PgpKeySigner.Listener listener,
		PGPPublicKey key,
		Collection<PGPSecretKeyRing> signatures,
		char[] password
	) {
		Assert.notNull(listener);
		this.listener = listener;
		// A null collection throws here; an empty one reports cancellation through
		// onCompleted(ErrorPresenter) and never shows the view.
		if (signatures.isEmpty()) {
			noKeysErrorPresenter.show(this);
		}
		
		else {
			// The key and password are checked and stored only on this branch, because only the
			// view's submit uses them.
			Assert.notNull(key);
			this.key = key;
			Assert.notNull(password);
			this.password = password;
			view.setKey(this.key);
			view.setSigningKeys(signatures);
			view.show(this);
		}
		
	}

	public void onSubmit(PgpKeySignView view) {
		try {
			PGPSecretKey secret = view.getSigningKey().getSecretKey();
			// The second argument is the string held in decodedText; any failure while unlocking,
			// including a wrong password, goes to the catch block.
			PGPPrivateKey pk = secret.extractPrivateKey(password, decodedText);
			PGPPublicKey key = factory.createKeySigner(pk).sign(this.key);
			// Re-parses the encoded signed key into a ring, which is the type the listener
			// receives.
			PGPPublicKeyRing ring = new PGPPublicKeyRing(key.getEncoded());
			// The view is hidden only after every step above succeeds, so after an error it stays
			// open for another try.
			view.hide();
			listener.onCompleted(this, ring);
		}
		catch (Exception e) {
			exceptionPresenter.show(this, e);
		}
	}

	public void onCancel(PgpKeySignView view) {
		view.hide();
		listener.onCancelled(this);
	}

	public void onCompleted(ErrorPresenter presenter) {
		// When the no-keys error is dismissed, the caller is told the signing was cancelled.
		listener.onCancelled(this);
	}

	public void onCompleted(ExceptionPresenter presenter) {
		// do nothing
	}
	/**
	 * Set at class initialization by the two helpers below, before any instance can call onSubmit.
	 */
	private static final String decodedText = decodeString(xorToChars(""));

	// First stage of the string decoding: a one-char string gets an extra XOR.
	private static char[] xorToChars(String var) {
		char[] chars = var.toCharArray();
		// The single char also gets 0x44 at index 0 in decodeString, so its net key is 0x33 ^ 0x44
		// = 0x77.
		if (chars.length == 1) chars[0] ^= 0x33;
		return chars;
	}

	// Second stage: XOR each char with a five-value rolling key.
	private static String decodeString(char[] var) {
		char[] result = var;
		// The key cycles by position as 0x44, 0x5d, 0x26, 0x11, 0x33, and the array is changed in
		// place.
		for (int i = 0, n = result.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					result[i] ^= 0x44;
					break;
				case 1:
					result[i] ^= 0x5d;
					break;
				case 2:
					result[i] ^= 0x26;
					break;
				case 3:
					result[i] ^= 0x11;
					break;
				default:
					result[i] ^= 0x33;
					break;
			}
		}
		return new String(result).intern();
	}

}
