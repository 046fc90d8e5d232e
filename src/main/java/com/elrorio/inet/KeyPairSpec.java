/*
 * Holds an algorithm name with public and private key specs and turns them into a KeyPair through
 * the JCA KeyFactory. The constructor rejects an invalid algorithm string and null specs through
 * Assert. generateKeyPair looks up a factory for the algorithm on each call and converts both
 * specs, so a spec that does not fit the algorithm surfaces as InvalidKeySpecException and an
 * unknown algorithm as NoSuchAlgorithmException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class KeyPairSpec {
	private String algorithm;

	private KeySpec publicKeySpec = null;

	private KeySpec privateKeySpec = null;

	/**
	 * When true, each construction also increments the shared AbstractEvent.counter; the
	 * constructor reads the flag once, at its start.
	 */
	public static boolean trace = false;

	public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
		boolean tracing = KeyPairSpec.trace;

		Assert.isValidString(algorithm);
		Assert.notNull(publicKeySpec);
		Assert.notNull(privateKeySpec);
		this.algorithm = algorithm;
		this.publicKeySpec = publicKeySpec;
		this.privateKeySpec = privateKeySpec;
		if(tracing)
			AbstractEvent.counter++;

	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	public KeySpec getPublicKeySpec() {
		return this.publicKeySpec;
	}

	public KeySpec getPrivateKeySpec() {
		return this.privateKeySpec;
	}

	public KeyPair generateKeyPair()
			throws KeyFormatException, NoSuchAlgorithmException, InvalidKeySpecException {
		// No factory is cached, so every call performs a fresh provider lookup.
		KeyFactory factory = KeyFactory.getInstance(this.algorithm);
		PublicKey publicKey = factory.generatePublic(this.publicKeySpec);
		PrivateKey privateKey = factory.generatePrivate(this.privateKeySpec);

		return new KeyPair(publicKey, privateKey);
	}
}
