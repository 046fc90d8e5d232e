/*
 * Serves an account's keystore actions: generating a key pair, downloading the generated private
 * key, and deleting the stored public key. On bind it registers itself on the session as the
 * handler for the three message types. A POST to generate first validates the form. It then writes
 * the public key's encoding to a fixed file in the session's virtual file system, formats the
 * private key in the chosen file type, keeps those bytes in the HTTP session and shows their MD5
 * hash. A download must present that hash, and reading the bytes removes them from the session
 * whatever the outcome.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.subsystems.authentication.keystore.BcCertificateGenerator;
import com.elrorio.inet.mft.subsystems.authentication.keystore.JceFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PemFileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.Pkcs8FileFormat;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PrivateKeyFileFormat;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class ManageKeystoreHandler extends AccountMessageHandler implements GetPrivateKeyMessage.Handler,
		GenerateKeyMessage.Handler, DeleteKeyMessage.Handler {

	private static final String PUBLIC_KEY_FILE;
	protected static final String CHALLENGE_SESSION_ATTR;
	private static final String PRIVATE_KEY_SESSION_ATTR;
	/**
	 * The key sizes offered on the form, and the only ones the validator accepts. Any other
	 * submitted length is rejected before generation starts.
	 */
	static final List<Integer> KEY_LENGTHS = Arrays.asList(1024, 2048);

	/**
	 * View names, attribute names, message keys and format identifiers, all looked up by index.
	 * Each index is fixed by its position in the initializer, so inserting an entry shifts every
	 * later reference.
	 */
	private static final String[] STRINGS;

	static {
		PUBLIC_KEY_FILE = xorDecode(xorToChars(""));
		CHALLENGE_SESSION_ATTR = xorDecode(xorToChars(""));
		PRIVATE_KEY_SESSION_ATTR = xorDecode(xorToChars(""));
		STRINGS = new String[]{
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars("")),
				xorDecode(xorToChars(""))
		};
	}

	/**
	 * For each message type, records the class under a session attribute and binds this handler.
	 * Later messages of that type then reach the matching handle method.
	 */
	public void handle(BindEvent event) {
		boolean _checkFlag = GenerateKeyMessage.checkFlag;
		Session session = event.getSession();
		session.setAttribute(STRINGS[3], GetPrivateKeyMessage.class);
		session.bind(GetPrivateKeyMessage.class, this);
		session.setAttribute(STRINGS[2], GenerateKeyMessage.class);
		session.bind(GenerateKeyMessage.class, this);
		session.setAttribute(STRINGS[1], DeleteKeyMessage.class);
		session.bind(DeleteKeyMessage.class, this);
		if (_checkFlag) {
			AbstractEvent.counter++;
		}
	}

	/**
	 * Removes the stored private key bytes from the session before checking anything, so a wrong
	 * hash also uses them up and a retry finds nothing. With no stored bytes or a mismatched hash,
	 * the response is a 404. On a match, the bytes are written out through PrivateKeyView.
	 */
	public void handle(GetPrivateKeyMessage message) {
		byte[] data = removePrivateKeyData(message.getRequestContext());
		if (data != null) {
			String hash = getKeyHash(data);
			if (hash.equals(message.getHash())) {
				PrivateKeyView view = new PrivateKeyView(data);
				view.render(message.getRequest(), message.getResponse());
				if (!GenerateKeyMessage.checkFlag) {
					message.setHandled();
					return;
				}
			}
		}
		try {
			message.getResponse().sendError(404);
		} catch (IOException e) {
			// Rethrown unchecked because Handler.handle declares no checked exceptions.
			throw new RuntimeException(e);
		}
		message.setHandled();
	}

	/**
	 * Only a POST counts as a submission. A GET skips straight to the form view with a new
	 * challenge.
	 */
	public void handle(GenerateKeyMessage message) {
		boolean _checkFlag = GenerateKeyMessage.checkFlag;
		RequestContext requestContext = message.getRequestContext();
		ResponseResult result = message.getResult();
		View view = null;
		if (isSubmit(message)) {
			// The validator records errors in result instead of throwing, so result.isSuccess
			// decides whether generation runs.
			new PublicKeyAuthenticationValidator().validate((WebMsg) message, result);
			if (result.isSuccess()) {
				try {
					// Every step from key generation to hashing sits in one try block. A failure
					// at any point sets the generic error key and falls through to the form. The
					// public key file may already have been written when a later step fails.
					KeyPair keys = generateKeyPair(message.getType(), message.getLength());
					storePublicKey(keys.getPublic(), message.getSession());
					result.setSuccessKey(STRINGS[22]);
					PrivateKeyFileFormat fileFormat = getPrivateKeyFileFormat(keys, message);
					byte[] data = fileFormat.format(keys.getPrivate());
					storePrivateKeyData(data, requestContext);
					String hash = getKeyHash(data);
					view = new JstlView(STRINGS[21]);
					view.addObject(STRINGS[20], hash);
					view.addObject(result);
				} catch (Exception e) {
					result.setErrorKey(STRINGS[23]);
					logger.log(Level.WARNING, e.toString(), e);
				}
			}
		}
		// The form is shown when no result view was built or an error was recorded. Clearing the
		// session bytes here means a failed or first-time visit leaves nothing to download.
		if (view == null || result.isError()) {
			clearPrivateKeyData(requestContext);
			// A new challenge replaces the one in the session every time the form is rendered.
			String challenge = newChallenge(message);
			view = createFormView(challenge);
			view.addObject(result);
		}
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
		if (AbstractEvent.counter != 0) {
			GenerateKeyMessage.checkFlag = !_checkFlag;
		}
	}

	/**
	 * Deletes the public key file at the fixed path and reports the outcome through result. Any
	 * exception becomes the error key instead of propagating, and the same view renders in both
	 * cases.
	 */
	public void handle(DeleteKeyMessage message) {
		ResponseResult result = message.getResult();
		try {
			VirtualFile file = getVFS(message.getSession()).getFile(PUBLIC_KEY_FILE);
			file.delete(true);
			result.setSuccessKey(STRINGS[11]);
		} catch (Exception e) {
			result.setErrorKey(STRINGS[10]);
		}
		new InternalResourceView(STRINGS[12]).addObject(result)
				.render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	private boolean isSubmit(GenerateKeyMessage message) {
		return message.getRequestContext().isPostMethod();
	}

	private View createFormView(final String challenge) {
		View view = new JstlView(STRINGS[6]);
		view.addObject(STRINGS[8], Arrays.asList(STRINGS[5], STRINGS[4]));
		view.addObject(STRINGS[9], KEY_LENGTHS);
		view.addObject(STRINGS[7], challenge);
		return view;
	}

	/**
	 * Expects the virtual file system under a session attribute. The cast throws
	 * ClassCastException if another type is stored there.
	 */
	private VirtualFileSystem getVFS(Session session) {
		return (VirtualFileSystem) session.getAttribute(STRINGS[14]);
	}

	/**
	 * Creates the parent directory only when the key file does not yet exist. It then writes
	 * key.getEncoded() to a stream opened at position 0L, and finally closes the stream even if
	 * the write throws.
	 */
	private void storePublicKey(PublicKey key, Session session) throws IOException, VfsException {
		VirtualFileSystem vfs = getVFS(session);
		VirtualFile keyFile = vfs.getFile(PUBLIC_KEY_FILE);
		if (!keyFile.exists()) {
			VirtualFile parent = vfs.getFile(VfsPaths.getParentPath(keyFile.getPath()));
			parent.createDirectory();
		}
		OutputStream out = null;
		try {
			out = keyFile.getOutputStream(0L);
			out.write(key.getEncoded());
		} finally {
			IOTools.close(out);
		}
	}

	private void clearPrivateKeyData(final RequestContext requestContext) {
		requestContext.removeHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
	}

	private void storePrivateKeyData(byte[] data, final RequestContext requestContext) {
		requestContext.setHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR, data);
	}

	/**
	 * Reading and removing happen in one call, which is why each stored key can be fetched at most
	 * once.
	 */
	private byte[] removePrivateKeyData(final RequestContext requestContext) {
		byte[] data = (byte[]) requestContext.getHttpSessionAttribute(PRIVATE_KEY_SESSION_ATTR);
		clearPrivateKeyData(requestContext);
		return data;
	}

	/**
	 * Both the hash shown after generation and the check on download come from this method, so the
	 * two must stay on the same digest.
	 */
	private String getKeyHash(byte[] data) {
		return new MD5(data).getHash();
	}

	/**
	 * Asks the provider named in STRINGS[13] for the algorithm named by the form's key type. An
	 * unknown type or provider throws, and handle(GenerateKeyMessage) reports that as the
	 * generation error.
	 */
	private KeyPair generateKeyPair(String type, int length) throws NoSuchProviderException, NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(type, STRINGS[13]);
		generator.initialize(length, new SecureRandom());
		return generator.generateKeyPair();
	}

	/**
	 * MD5 of a formatted string built from the account login and the current time in milliseconds,
	 * so renderings in different milliseconds get different challenges.
	 */
	private String newChallenge(GenerateKeyMessage message) {
		String accountId = getAccount(message.getSession()).getLogin();
		String challenge = new MD5(String.format(STRINGS[0], accountId, System.currentTimeMillis())).getHash();
		message.getRequestContext().setHttpSessionAttribute(CHALLENGE_SESSION_ATTR, challenge);
		return challenge;
	}

	/**
	 * Maps the submitted file type to a formatter. PemFileFormat takes the file password and
	 * Pkcs8FileFormat takes none. Both JceFileFormat variants take the password and a certificate
	 * built from the key pair. An unrecognised type throws IllegalArgumentException.
	 */
	private PrivateKeyFileFormat getPrivateKeyFileFormat(KeyPair keys, GenerateKeyMessage message) throws Exception {
		String fileType = message.getFileType();
		if (STRINGS[16].equals(fileType)) {
			return new PemFileFormat(message.getFilePassword());
		}
		if (STRINGS[19].equals(fileType)) {
			return new Pkcs8FileFormat();
		}
		if (STRINGS[15].equals(fileType)) {
			JceFileFormat fileFormat = JceFileFormat.PKCS12();
			fileFormat.setPassword(message.getFilePassword());
			fileFormat.setCertificateChain(new BcCertificateGenerator().getCertificate(keys));
			return fileFormat;
		}
		if (STRINGS[18].equals(fileType)) {
			JceFileFormat fileFormat = JceFileFormat.JKS();
			fileFormat.setPassword(message.getFilePassword());
			fileFormat.setCertificateChain(new BcCertificateGenerator().getCertificate(keys));
			return fileFormat;
		}
		throw new IllegalArgumentException(String.format(STRINGS[17], fileType));
	}
    /**
     * A single character is XORed with 110 first, then xorDecode applies index 0's key as well.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 110;
        }
        return chars;
    }
    /**
     * The repeating key here is 31, 74, 124, 32, 110, and each decoded string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 31 : (i % 5 == 1) ? 74 : (i % 5 == 2) ? 124 : (i % 5 == 3) ? 32 : 110;
        }
        return new String(chars).intern();
    }
}
