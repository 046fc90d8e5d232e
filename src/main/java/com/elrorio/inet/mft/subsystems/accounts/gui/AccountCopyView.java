package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;

/** Asks for the login of the copy of an account. */
public interface AccountCopyView {

    void setVisible(Listener listener);

    void setUnvisible();

    String getLogin();

    void setLogin(String login);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Account[] getAccounts();

    void setAccounts(Account[] accounts);

    void showBadLoginError();

    void showLoginExistsError(String login);

    interface Listener {

        void onSubmit(AccountCopyView view);

        void onCancel(AccountCopyView view);
    }
}
