/*
 * Checks a key-generation form before any key is made and stops at the first failure, recording it
 * as an error key on the result rather than throwing. The key length must parse and be one of the
 * offered sizes. The challenge must equal a value held in the HTTP session, and the password must
 * match its confirmation.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;

import java.util.Arrays;

class PublicKeyAuthenticationValidator implements Validator {

	private static final String[] STRINGS;

	static {
		STRINGS = new String[]{
				unscrambleString(scrambleChars("")),
				unscrambleString(scrambleChars("")),
				unscrambleString(scrambleChars("")),
				unscrambleString(scrambleChars(""))
		};
	}

	/**
	 * Entry point for the Validator interface. The cast throws ClassCastException for any message
	 * other than GenerateKeyMessage.
	 */
	public void validate(WebMsg m, ResponseResult r) {
		GenerateKeyMessage message = (GenerateKeyMessage) m;
		validate(message, r);
	}

	/**
	 * The order matters: a length error hides any challenge error, and passwords are compared only
	 * after both earlier checks pass. For example, a length of 4096 sets the length error and
	 * returns without reading the challenge.
	 */
	public void validate(GenerateKeyMessage m, ResponseResult r) {
		int length;
		try {
			length = m.getLength();
		} catch (NumberFormatException e) {
			r.setErrorKey(STRINGS[3]);
			return;
		}
		if (!ManageKeystoreHandler.KEY_LENGTHS.contains(length)) {
			r.setErrorKey(STRINGS[3]);
			return;
		}
		String challenge = m.getChallenge();
		String sessionAttribute = (String) m.getRequestContext().getHttpSessionAttribute(STRINGS[0]);
		// A missing challenge fails even when the session holds no value, because of the explicit
		// null check.
		if (challenge == null || !challenge.equals(sessionAttribute)) {
			r.setErrorKey(STRINGS[1]);
			return;
		}
		if (!Arrays.equals(m.getFilePassword(), m.getFileConfirmPassword())) {
			r.setErrorKey(STRINGS[2]);
		}

	}
    /**
     * Single characters are XORed with 99 here, before unscrambleString runs.
     */
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 99;
        }
        return chars;
    }
    /**
     * The repeating key is 120, 58, 57, 14, 99, applied in place and followed by intern.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 120 : (i % 5 == 1) ? 58 : (i % 5 == 2) ? 57 : (i % 5 == 3) ? 14 : 99;
        }
        return new String(chars).intern();
    }
}
