package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ListPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryPredicate;

public class SearchMessageHandler$PermissionVerifier extends UnaryPredicate<VirtualFile> {

    private final Session session;
    private final Account account;
    private final boolean requestSecured;

    public SearchMessageHandler$PermissionVerifier(Session session, Account account, boolean requestSecured) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        this.requestSecured = requestSecured;
    }

    @Override
    public boolean evaluate(VirtualFile virtualFile) {
        return isAccessAllowed(virtualFile) && isListOperationAllowed(virtualFile);
    }

    private boolean isAccessAllowed(VirtualFile file) {
        return !file.isSecureOnly() || requestSecured;
    }

    private boolean isListOperationAllowed(VirtualFile file) {
        if (!file.isDirectory()) {
            return true;
        }
        try {
            new ListPermissionCheck(session, account, file).check();
            return true;
        } catch (PermissionException ignore) {
            return false;
        }
    }

}
