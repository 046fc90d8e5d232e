/*
 * Fetches the server's keystore contents through a request and reply exchange, then exposes them
 * through getters. execute registers the request and reply assemblers on the session, sends a
 * GetKeystoreMsg, waits for a KeystoreMsg and copies its certificate, public key, key pair and PGP
 * parts into fields. The getters return null until execute has finished successfully.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Retrieves the server keystore.
 */
public final class GetKeystoreTask extends ManagerRequest {
	/**
	 * Static and shared by all instances; it holds assemblers for both the outgoing request and
	 * the expected reply type.
	 */
	private static final ManagerMsgAssembler[] assemblers = {
			new GetKeystoreMsg.Assembler(), new KeystoreMsg.Assembler() };
	private CertificateMap certificates;
	private PublicKeyMap publicKeys;
	private KeyPairMap keyPairs;
	private PgpKeystore pgpKeys;

	public GetKeystoreTask(EventContext event_context) {
		super(event_context);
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

	protected void execute() throws Exception {
		// Clearing the fields first means that if the exchange throws, the getters return null
		// rather than results from an earlier run.
		certificates = null;
		publicKeys = null;
		keyPairs = null;
		pgpKeys = null;
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		// The reply type is passed to sendAndReceive, and the result is cast to that same type so
		// its parts can be read.
		KeystoreMsg msg = (KeystoreMsg) sendAndReceive(GetKeystoreMsg.createOutgoing(session),
				KeystoreMsg.class);
		certificates = msg.getCertificates();
		publicKeys = msg.getPublicKeys();
		keyPairs = msg.getKeyPairs();
		pgpKeys = msg.getPgpKeys();
	}

}
