package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.security.PublicKey;

/**
 * Asks the sign-in services for the account of a login that proves it holds a public key.
 */
public class KeyResult implements Request<KeyResult.Handler> {

    private final String login;
    private final PublicKey publicKey;
    private Account account;
    private Group group;
    private VirtualFileSystem fileSystem;

    public KeyResult(String login, PublicKey publicKey) {
        Assert.notNull(login);
        Assert.notNull(publicKey);
        this.login = login;
        this.publicKey = publicKey;
    }

    public String getLogin() {
        return login;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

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

    public Group getAccountProperties() {
        return group;
    }

    public VirtualFileSystem getAccountOptions() {
        return fileSystem;
    }

    public boolean accept(Handler handler, EventContext context) throws Request.RequestException {
        return handler.handle(this, context) && account != null;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public interface Handler extends Request.RequestHandler {

        boolean handle(KeyResult request, EventContext context) throws Request.RequestException;
    }
}
