package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

/**
 * Asks the domain to send a user who lost the password an email with a link to set a new one;
 * the link points at the given scheme, host and port and works until the expiration date.
 */
public class LostPasswordRequest extends AbstractRequest {
    private final Domain domain;
    private final Account account;
    private final String scheme;
    private final String host;
    private final int port;
    private final Date expirationDate;

    public LostPasswordRequest(Domain domain, Account account, String scheme, String host, int port,
                               Date expirationDate) {
        super(domain);
        this.domain = domain;
        this.account = account;
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.expirationDate = expirationDate;
    }

    public LostPasswordRequest fire() throws RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
        return this;
    }

    public Domain getDomain() {
        return domain;
    }

    public Account getAccount() {
        return account;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(LostPasswordRequest request);
    }
}
