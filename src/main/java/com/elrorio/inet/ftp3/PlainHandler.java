/*
 * Negotiates without a restart command and builds its sessions through FtpConnection.createSecure.
 * Negotiation stops with a ProtocolException when the session verifier reports an untrusted
 * certificate. Otherwise the base negotiation runs, followed by a best-effort tryQuit and a
 * request for protection 'P'.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class PlainHandler extends BaseHandler {

    PlainHandler() {
        super(null);
    }

    @Override
    public void negotiate(FtpConnection c, String usr, String pwd, String account) throws ProtocolException {
        boolean trustedCert = true;
        if(c.getSessionVerifier() != null) {
            trustedCert = c.getSessionVerifier().isTrusted();
        }

        if(trustedCert) {
            super.negotiate(c, usr, pwd, account);

            // Both calls share one try, so if tryQuit fails the 'P' request is skipped. Unlike the
            // TLS handlers there is no fallback to 'C', and either failure still leaves
            // negotiation successful.
            try {
                c.tryQuit();
                c.setProtection('P');
            }
            catch (ProtocolException pe) {
                // ignored
            }
        }
        else {
            throw new ProtocolException(message);
        }
    }

    @Override
    public FtpConnection createSession(Connection2 e, ConnectionParameters cp, SSLContext ctx, String[] st, Logger logger) throws ProtocolException {
        FtpConnection connection = FtpConnection.createSecure(e, cp, ctx, st, logger);
        // The host is copied from the source connection after creation, so the new session reports
        // the same host.
        connection.setHost(e.getHost());
        return connection;
    }

    private static final String message = decodeString(decodeChars(""));

	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x1e;
		}
		return charz;
	}
	
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= '\f'; continue;
				case 1: array[i] ^= 28; continue;
				case 2: array[i] ^= 'a'; continue;
				case 3: array[i] ^= 1; continue;
				default: array[i] ^= 30;
			}
		}
		return new String(array).intern();
	}
}
