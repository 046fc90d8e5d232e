package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the sign-in services for the account of a login and password.
 */
public class AuthenticationRequest implements Request<AuthenticationHandler> {

    private final String login;
    private final String password;
    private final String domain;
    private boolean accountCreationAllowed = true;
    private Account account;
    private Group group;
    private VirtualFileSystem fileSystem;

    /**
     * @param login    the sign-in name
     * @param password the password
     * @param domain   the peer's address
     */
    public AuthenticationRequest(String login, String password, String domain) {
        Assert.notNull(login);
        Assert.notNull(password);
        this.login = login;
        this.password = password;
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * @return whether a service may make the account from its template when it has none
     */
    public boolean isAccountCreationAllowed() {
        return accountCreationAllowed;
    }

    /**
     * Gives the request its result: the signed-in account, its group and its file system.
     */
    public void setResult(Account account, Group group, VirtualFileSystem fileSystem) {
        Assert.notNull(account);
        Assert.notNull(fileSystem);
        this.account = account;
        this.group = group;
        this.fileSystem = fileSystem;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * @return the account's group, or null
     */
    public Group getAccountProperties() {
        return group;
    }

    /**
     * @return the account's file system
     */
    public VirtualFileSystem getAccountOptions() {
        return fileSystem;
    }

    public boolean accept(AuthenticationHandler handler, EventContext context) throws Request.RequestException {
        return handler.handle(this, context) && account != null;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String toString() {
        return login + "@" + domain;
    }
}
