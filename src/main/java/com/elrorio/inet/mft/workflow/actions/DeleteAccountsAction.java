/*
 * A workflow action that removes user accounts from the action's domain. execute lists the
 * domain's accounts with AccountLister and keeps each one that is expired while deleteExpired is
 * set, or disabled while deleteDisabled is set. Each kept account is passed to delete, which runs
 * UserDeleter. When deleteOwnedAccounts is set, delete then repeats itself for the accounts the
 * removed one owns. With both selection flags false, no account is selected.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.UserDeleter;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction extends AbstractAction {
    private static final String DESCRIPTION = unscramble(scramble(""));

    /**
     * Three boolean entries, one for each flag. Unlike the file actions, this list has no
     * LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscramble(scramble("")), false,  new BooleanField()),
        new PropertyDescriptor(unscramble(scramble("")), false,  new BooleanField()),
        new PropertyDescriptor(unscramble(scramble("")), false,  new BooleanField()),
    };

    /**
     * An account is selected when it matches either enabled criterion. For example, an expired but
     * enabled account is selected only when deleteExpired is true.
     */
    private boolean deleteExpired;
    private boolean deleteDisabled;
    private boolean deleteOwnedAccounts;

    // ~--- get methods --------------------------------------------------------

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public boolean getDeleteExpired() {
        return deleteExpired;
    }

    public boolean getDeleteDisabled() {
        return deleteDisabled;
    }

    public boolean getDeleteOwnedAccounts() {
        return deleteOwnedAccounts;
    }

    // ~--- set methods --------------------------------------------------------

    public void setDeleteExpired(boolean bool) {
        deleteExpired = bool;
    }

    public void setDeleteDisabled(boolean bool) {
        deleteDisabled = bool;
    }

    public void setDeleteOwnedAccounts(final boolean ownedAccounts) {
        this.deleteOwnedAccounts = ownedAccounts;
    }

    @Override
    protected void execute() throws Exception {
        // A fresh AccountLister runs for the domain. The anonymous Filter decides which of its
        // accounts are iterated and deleted.
        Iterator iterator = Algorithms.copyIf(new AccountLister(domain).execute().getAccounts(), new Filter() {
            public boolean accept(Object object) {
                // Objects that are not Account instances are rejected here instead of causing a
                // ClassCastException.
                if (object instanceof Account) {
                    Account account = (Account) object;

                    if (deleteExpired && account.isExpired()) {
                        return true;
                    }

                    if (deleteDisabled && account.isDisabled()) {
                        return true;
                    }

                    return false;
                }

                return false;
            }
        }).iterator();

        while (iterator.hasNext()) {
            delete((Account) iterator.next());
            if (AbstractRemoteAction.flowFlag != 0) {
                break;
            }
        }
    }

    /**
     * @param toDelete account selected to delete.
     */
    private void delete(Account toDelete) {
        // The account is removed by login first. Then, when deleteOwnedAccounts is set, its owned
        // accounts are removed by the same method, so each ownership chain is handled depth first.
        new UserDeleter(domain, toDelete.getLogin()).execute();

        if (getDeleteOwnedAccounts()) {
            Iterator owned = getChildren(toDelete);
            while (owned.hasNext()) {
                delete((Account) owned.next());
                if (AbstractRemoteAction.flowFlag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Lists the domain again and lazily keeps the accounts that the given account isOwnerOf. Any
     * account with the same login is excluded, so an account that counts as owning itself cannot
     * make delete recurse into itself without end.
     */
    private Iterator getChildren(final Account account) {
        return FilterIterator.adapt(ArrayIterator.iterator(new AccountLister(domain).execute().getAccounts()),
                                    new Filter() {
            public boolean accept(Object object) {
                // This cast has no instanceof check, unlike the selection filter in execute, so
                // any non-Account in the listing would throw ClassCastException.
                Account _account = (Account) object;

                return account.isOwnerOf(_account) &&
                       !_account.getLogin().equals(account.getLogin());
            }
        });
    }

    /**
     * Returns a fresh array. Only a one-character input has its character XORed with 67.
     */
    private static char[] scramble(final String desc) {
        char[] value = desc.toCharArray();

        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 67);
        }

        return value;
    }

    /**
     * The key is chosen by index mod 5. For example, index 2 uses 53. The array is changed in
     * place and the result is interned.
     */
    private static String unscramble(final char[] value) {
        for (int i = 0, l = value.length; i < l; i++) {
            char c = value[i];
            int j = i % 5;

            if (j == 0) {
                value[i] = (char) (c ^ 54);
            } else if (j == 1) {
                value[i] = (char) (c ^ 6);
            } else if (j == 2) {
                value[i] = (char) (c ^ 53);
            } else if (j == 3) {
                value[i] = (char) (c ^ 119);
            } else {
                value[i] = (char) (c ^ 67);
            }
        }

        return new String(value).intern();
    }
}
