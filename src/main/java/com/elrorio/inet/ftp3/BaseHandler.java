package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * How an FTPS connection is opened and secured: the session it creates and the sign-in it negotiates.
 */
abstract class BaseHandler {

    private final String name;

    BaseHandler(String name) {
        this.name = name;
    }

    /**
     * Signs in: the user, the password, and the account where one is given.
     */
    public void negotiate(FtpConnection c, String usr, String pwd, String account) throws ProtocolException {
        c.sendLogin(usr);
        c.sendPassword(pwd);
        if (account != null && account.length() > 0) {
            c.sendStringArg(account);
        }
    }

    /**
     * Opens the control connection, plain until the handler secures it.
     */
    public FtpConnection createSession(Connection2 e, ConnectionParameters cp, SSLContext ctx, String[] st, Logger logger)
            throws ProtocolException {
        FtpConnection connection = FtpConnection.createPlain(e, cp, ctx, st, logger);
        connection.setHost(e.getHost());
        return connection;
    }

    @Override
    public String toString() {
        return name != null ? name : getClass().getSimpleName();
    }
}
