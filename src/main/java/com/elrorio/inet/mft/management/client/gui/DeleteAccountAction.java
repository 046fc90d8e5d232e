/*
 * Deletes the account selected in an account table after a confirmation dialog, optionally also
 * deleting every account it owns, directly or through other owned accounts. actionPerformed maps
 * the selected view row to a model index, asks for confirmation with an extra checkbox, and then
 * calls deleteWithChildren. That method runs a ConnectTask for the account's login in the domain,
 * drops the account from the shared AccountQuotaTableModel, and recurses into accounts whose owner
 * equals that login. Any failure is reported through an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction
{

    private static final String actionName = descramble(toCharBuffer(""));
    private static final String actionDescription = descramble(toCharBuffer(""));
    private static final String confirmTitle = descramble(toCharBuffer(""));
    private static final String confirmMessage = descramble(toCharBuffer(""));
    private static final String checkboxLabel = descramble(toCharBuffer(""));
    private final JTable table;
    private final AccountQuotaTableModel model;
    private final String domain;

    public DeleteAccountAction(EventContext context_, String domain, JTable table, AccountQuotaTableModel model)
    {
        super(context_, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void actionPerformed(ActionEvent _event)
    {
label0:
        {
            // getSelectedRow returns -1 when nothing is selected, in which case the action does
            // nothing.
            int i = table.getSelectedRow();
            if(i == -1)
                break label0;
            // The table shows a sorted view, so the view row is translated to a model index before
            // the account lookup; the cast requires the table's model to be a TableSorter.
            i = ((TableSorter)table.getModel()).modelIndex(i);
            Account account = model.getAccountAt(i);
            JCheckBox jcheckbox = new JCheckBox((new StringResource(context, checkboxLabel)).toString());
            if(!confirm(account, ((JComponent) (jcheckbox))))
                break label0;
            try
            {
                // The checkbox state is read after the dialog closes and decides whether owned
                // accounts are deleted too.
                deleteWithChildren(account, jcheckbox.isSelected());
            }
            catch(Throwable throwable)
            {
                (new ErrorEvent(context, throwable, true)).fire();
            }
        }
    }

    private void deleteWithChildren(Account account, boolean includeOwned)
        throws Throwable
    {
        (new ConnectTask(context, domain, account.getLogin())).connect();
        // The account leaves the model before its owned accounts are searched, so it cannot be
        // found again: with A owning B and B owning A, deleting A removes A, then B, and the
        // search under B no longer finds A, so the recursion ends. If connect throws, the account
        // stays in the model and no children are visited.
        removeFromModel(account);
        if(includeOwned)
        {
            // Depth-first: with B owned by A and C owned by B, deleting A removes A, B and C in
            // that order.
            for(Iterator iterator = ownedAccounts(account); iterator.hasNext(); deleteWithChildren((Account)iterator.next(), includeOwned));
        }
    }

    private void removeFromModel(Account account)
    {
        // Locks the model so the index lookup and the removal happen as one step; an account no
        // longer present (index -1) is skipped.
        synchronized(model)
        {
            int i = model.indexOfAccount(account);
            if(i != -1)
                model.removeAccount(i);
        }
    }

    private Iterator ownedAccounts(Account root)
    {
        // Copies into an ArrayList because the list from Arrays.asList cannot remove elements; the
        // copy is a snapshot, so later removals from the model do not affect this iteration.
        List accounts = new ArrayList(Arrays.asList(model.getAccounts()));
        for(Iterator iterator = accounts.iterator(); iterator.hasNext();)
            if(!root.getLogin().equals(((Account)iterator.next()).getOwner()))
                iterator.remove();

        return accounts.iterator();
    }

    private boolean confirm(Account account, JComponent jcomponent)
    {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        confirmation.addInput(jcomponent);
        // The login is passed as the single argument to show; a false result makes actionPerformed
        // stop without deleting.
        return confirmation.show(new Object[] {
            account.getLogin()
        });
    }

    private static char[] toCharBuffer(String s) {
        final char[] buffer = s.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 112;
        }
        return buffer;
    }

    private static String descramble(char[] buffer) {
        final int key[] = {113, 10, 28, 37, 112};
        final int length = buffer.length;
        final int klength = key.length;
        for (int i = 0; i < length; ++i) {
            buffer[i] ^= key[i % klength];
        }
        return new String(buffer).intern();
    }
}
