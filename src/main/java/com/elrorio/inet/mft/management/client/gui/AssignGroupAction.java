/*
 * Lets the user edit which accounts belong to the group selected in a sortable table. It maps the
 * selected view row to a model row and loads every account under the configured path. It then
 * shows a dialog seeded with the ungrouped accounts and the accounts already in that group. Unless
 * the dialog is canceled, the accounts left available are cleared of any group and the chosen ones
 * are given the group's name, each through its own task, and any failure is fired as an error
 * event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

final class AssignGroupAction extends ContextAction {
    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer(""));     
	private final JTable table;
	private final GroupTableModel groupModel;
	private final String vfsPath;

	public AssignGroupAction(EventContext context, JTable table, String vfsPath, GroupTableModel groupModel) {
		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
		Assert.notNull(groupModel);
		this.groupModel = groupModel;
		Assert.notNull(vfsPath);
		this.vfsPath = vfsPath;
	}

	public void actionPerformed(ActionEvent event) {
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1) {
			return;
		}
		// The table's model must be a TableSorter. The view index is converted because sorting
		// reorders rows, so the raw selected row could pick the wrong group.
		int modelRow = ((TableSorter)table.getModel()).modelIndex(selectedRow);
		List<?> groups = new ArrayList<>(Arrays.asList(groupModel.toArray()));
		Group group = (Group) groups.get(modelRow);
		Account[] accounts = new AccountLoader(context, vfsPath).load().getAccounts();
		GroupAccountsDialog dialog = new GroupAccountsDialog(context, group, findUngroupedAccounts(accounts), findAccountsInGroup(group, accounts));

		if (isDialogCanceled(dialog)) {
            return;
        }
		try {
			// Available accounts are cleared first, then the selected ones get the group name. A
			// thrown error ends the loop, so accounts already sent keep their new group while
			// later ones are never sent.
			moveAccountsToGroup(null, dialog.getAvailableAccounts());
			moveAccountsToGroup(group.getName(), dialog.getSelectedAccounts());
		} catch (Throwable e) {
			new ErrorEvent(context, e, true).fire();
		}

	}

	/**
	 * Shows the dialog, then disposes it before reading its canceled flag, so the window is
	 * released however it was closed.
	 */
	private boolean isDialogCanceled(GroupAccountsDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * For each account, a copy carrying the new group name (null meaning no group) is sent through
	 * a LoadAccountTask. The local account is updated only after startAndCheck returns, so it
	 * reflects only changes that did not throw.
	 */
	@SuppressWarnings("unchecked")
	private void moveAccountsToGroup(String groupName, Set accounts) throws Throwable {
		for (Account account : (Set<Account>) accounts) {
			Account patch = new Account(account);
			patch.setGroupName(groupName);
			new LoadAccountTask(context, vfsPath, patch).startAndCheck();
			account.setGroupName(groupName);
		}
	}

	/**
	 * Matching uses exact name equality, called on the group's name, so accounts whose group name
	 * is null never match.
	 */
	private Account[] findAccountsInGroup(Group group, Account[] accounts) {
		List<Account> groupedAccounts = new ArrayList<>();
		for (int i = 0; i < accounts.length; i++) {
			Account account = accounts[i];
			if (group.getName().equals(account.getGroupName())) {
				groupedAccounts.add(account);
			}
		}
		return groupedAccounts.toArray(new Account[groupedAccounts.size()]);
	}

	private Account[] findUngroupedAccounts(Account[] accounts) {
		List<Account> ungroupedAccounts = new ArrayList<>();
		for (int i = 0; i < accounts.length; i++) {
			Account account = accounts[i];
			if (account.getGroupName() == null) {
				ungroupedAccounts.add(account);
			}
		}
		return ungroupedAccounts.toArray(new Account[ungroupedAccounts.size()]);
	}

    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 43);
        return c;
    }

    private static String descramble(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 86 :
                    i % 5 == 1 ? 121 :
                    i % 5 == 2 ? 69 :
                    i % 5 == 3 ? 37 :
                    43));
        }
        return new String(da).intern();
    }
}
