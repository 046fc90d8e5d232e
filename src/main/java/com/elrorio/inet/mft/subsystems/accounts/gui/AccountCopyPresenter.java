package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;

/** Copies an account under a login the user gives. */
public interface AccountCopyPresenter {

    /**
     * @param account the account to copy
     * @param accounts the accounts whose logins the copy may not take
     * @return the copy
     * @throws CancellationException where the user cancels
     */
    Account copy(Account account, Account[] accounts) throws CancellationException;
}
