package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/** A row of the accounts table: an account, and whether it is marked. */
final class AccountRow {

    private final Account account;
    private boolean selected;

    public AccountRow(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    public String getEmail() {
        return account.getEmailAddress();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Rows are the same where their accounts have the same login. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AccountRow && getLogin().equals(((AccountRow) o).getLogin());
    }

    @Override
    public int hashCode() {
        return getLogin().hashCode();
    }
}
