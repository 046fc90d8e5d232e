/*
 * Sends a restart command, then checks the connection's session verifier, treating a missing
 * verifier as trusted, and fails with a ProtocolException when the certificate is untrusted. On
 * the trusted path it runs the base negotiation, calls tryQuit and requests protection 'P',
 * falling back to 'C' if that request is rejected.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;

class ImplicitTlsHandler extends BaseHandler {

    ImplicitTlsHandler() {
        super(null);
    }

    @Override
    public void negotiate(FtpConnection c, String usr, String pwd, String account) throws ProtocolException {
        // This command goes out before the trust check, so it is sent even when negotiation then
        // fails.
        c.sendRestart(messages[pod]);

        boolean trustedCert = true;
        if(c.getSessionVerifier() != null) {
            trustedCert = c.getSessionVerifier().isTrusted();
        }

        if(trustedCert) {
            super.negotiate(c, usr, pwd, account);
            c.tryQuit();

            try { // may not be supported
                c.setProtection('P');
            }
            catch (ProtocolException ex) {
                // The fallback is not guarded, so a ProtocolException from it reaches the caller.
                c.setProtection('C');
            }
        }
        else {
            throw new ProtocolException(messages[fud]);
        }
    }

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private static final int pod = 0;
    private static final int fud = 1;

	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x15;
		}
		return charz;
	}
	
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= 4; continue;
				case 1: array[i] ^= 'V'; continue;
				case 2: array[i] ^= '\031'; continue;
				case 3: array[i] ^= 'e'; continue;
				default: array[i] ^= '\025';
			}
		}
		return new String(array).intern();
	}
}
