package com.elrorio.inet.ftp3;

import javax.net.ssl.SSLSession;

/**
 * Checks the TLS session of an FTPS connection: whether its certificate is trusted.
 */
public interface SessionVerifier {

    boolean isTrusted();

    boolean isVerified();

    void verify(SSLSession session);
}
