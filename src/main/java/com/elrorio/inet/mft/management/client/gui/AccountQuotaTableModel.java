/*
 * Adapts a list of accounts to a four-column Swing table, each account wrapped in an AccountRow
 * that also carries a selection flag, and keeps a separate login-keyed map of transfer quotas
 * beside it. Mutators change the row list and then fire a full data-changed event so attached
 * tables repaint. Quota lookups go from the account at a row to the map given to setQuotas, so
 * setQuotas must be called before getQuotaAt or replaceAccount. Labels and column titles are
 * resolved on every call through StringResource against the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountQuotaTableModel extends AbstractTableModel {

    /**
     * Resource keys for column 3, chosen by the row's selection flag.
     */
    private static final String enabledLabel = fromXorChars(toXorChars(""));
    private static final String disabledLabel = fromXorChars(toXorChars(""));

    private static final String[] columnNames = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

    private final EventContext context;
    private final List rows;
    /**
     * Keyed by login and null until setQuotas runs; the very map instance passed in is held here
     * and handed back by getQuotas.
     */
    private Map quotas;

    public AccountQuotaTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        rows = new ArrayList();
    }

    public Account[] getAccounts() {
        int flags = BuildFlags.mode;
        Account[] accounts = new Account[rows.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = getAccountAt(i);
            if (flags != 0) {
                break;
            }
        }
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        int flags = BuildFlags.mode;
        rows.clear();
        for (int i = 0; i < accounts.length; i++) {
            rows.add(new AccountRow(accounts[i]));
            if (flags != 0) {
                break;
            }
        }
        fireTableDataChanged();
    }

    public Account getAccountAt(int row) {
        return ((AccountRow) rows.get(row)).getAccount();
    }

    public void addAccount(Account account) {
        rows.add(new AccountRow(account));
        fireTableDataChanged();
    }

    public void replaceAccount(int row, Account account) {
        rows.set(row, new AccountRow(account));
        // The row is already replaced at this point, so getQuotaAt reads the quota stored under
        // the new account's login, or a fresh default for it, and the combined result is written
        // back under that login.
        AccountTransferQuota temp = new AccountTransferQuota(getQuotaAt(row), account);
        quotas.put(account.getLogin(), temp);
        fireTableDataChanged();
    }

    public void removeAccount(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    /**
     * Matches by building a temporary AccountRow, so the outcome depends on how AccountRow defines
     * equals; indexOfAccount works the same way.
     */
    public boolean containsAccount(Account account) {
        return rows.contains(new AccountRow(account));
    }

    public int indexOfAccount(Account account) {
        return rows.indexOf(new AccountRow(account));
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountTransferQuota getQuotaAt(int row) {
        Account account = getAccountAt(row);
        AccountTransferQuota quota = (AccountTransferQuota) quotas.get(account.getLogin());
        // A login without a map entry yields a new AccountTransferQuota for the account, and that
        // default is not put into the map.
        return quota != null ? quota : new AccountTransferQuota(account);
    }

    public void selectLogins(String[] logins) {
        int flags = BuildFlags.mode;
        List logishes2 = Arrays.asList(logins);
        for (int i = 0, size = rows.size(); i < size; i++) {
            AccountRow row = (AccountRow) rows.get(i);
            // Each row's flag is set or cleared, so logins missing from the array become
            // deselected; no change event is fired here.
            row.setSelected(logishes2.contains(row.getLogin()));
            if (flags != 0) {
                break;
            }
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountRow row = (AccountRow) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return row.getLogin();
            case 2:
                return row.getEmail();
            case 3:
                return new StringResource(context, row.isSelected() ? enabledLabel : disabledLabel).toString();
            default:
                // Only columns 0 to 3 exist, matching the four column names.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    /**
     * Changes only a single-character input, flipping it with a fixed constant; empty or longer
     * input is returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants picked by its index modulo 5, then interns the
     * resulting string.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5) == 0 ? 0x45 : (i % 5) == 1 ? 0x6f : (i % 5) == 2 ? 0x19 : (i % 5) == 3 ? 0x33 : 0x32;
        }
        return new String(chars).intern();
    }

}
