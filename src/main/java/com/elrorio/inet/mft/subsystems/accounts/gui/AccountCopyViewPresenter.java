package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.StringTools;

/** Copies an account through a view that asks for the new login. */
public class AccountCopyViewPresenter implements AccountCopyPresenter, AccountCopyView.Listener {

    private final AccountCopyView view;

    public AccountCopyViewPresenter(AccountCopyView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Account copy(Account account, Account[] accounts) throws CancellationException {
        Assert.notNull(account);
        Assert.notNull(accounts);
        view.setAccounts(accounts);
        view.setLogin(account.getLogin());
        view.setCancelled(true);
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        return copy(account, view.getLogin());
    }

    public void onSubmit(AccountCopyView view) {
        String login = view.getLogin();
        if (!StringTools.isValidString(login)) {
            view.showBadLoginError();
            return;
        }
        Account[] accounts = view.getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getLogin().equalsIgnoreCase(login)) {
                view.showLoginExistsError(login);
                return;
            }
        }
        view.setCancelled(false);
        view.setUnvisible();
    }

    public void onCancel(AccountCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    private static Account copy(Account source, String login) {
        Account other = new Account(source);
        Account account = new Account(login, other.getUsername(), new char[0],
                other.getResources(), other.getExpirationDate());
        account.password().setHash(other.password().getHash());
        account.password().setCreationDate(other.password().getCreationDate());
        account.password().setHistory(other.password().getHistory());
        account.setOwner(other.getOwner());
        account.setGroupName(other.getGroupName());
        account.setBindedKeys(other.getBindedKeys());
        account.setSecured(other.isSecured());
        account.setEnabled(other.isEnabled());
        account.setPasswordChangingAllowed(other.getPasswordChangingAllowed());
        account.setEmailFileTransferAllowed(other.isEmailFileTransferAllowed());
        account.setEmailAddress(other.getEmailAddress());
        account.setUsePhoneAuthentication(other.isUsePhoneAuthentication());
        account.setIgnorePasswordAgingRules(other.isIgnorePasswordAgingRules());
        account.setPhone(other.getPhone());
        account.setUploadsQuota(other.getUploadsQuota());
        account.setDownloadsQuota(other.getDownloadsQuota());
        account.setTransfersQuota(other.getTransfersQuota());
        account.setAdministration(other.getAdministration());
        return account;
    }
}
