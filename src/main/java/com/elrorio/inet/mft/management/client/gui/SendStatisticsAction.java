/*
 * Refreshes an account table and then marks the users found in the statistics. actionPerformed
 * loads the account list and quotas for the named target into the table model, then loads the
 * statistics and selects the logins they list. Any failure is fired as an ErrorEvent rather than
 * thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class SendStatisticsAction
  extends ContextAction {
  
  private static final String title;
  
  static {
    title = descramble(toCharBuffer(""));
  }
  
  private static final String description = descramble(toCharBuffer(""));
  
  private final String name;

  private final AccountQuotaTableModel userTable;
  
  public SendStatisticsAction(EventContext context, String name, AccountQuotaTableModel table) {
    super(context, title, description);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(table);
    this.userTable = table;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      // Accounts and quotas are stored first, so the table still shows fresh data if loading the
      // statistics fails afterwards.
      AccountListLoader userLoader = new AccountListLoader(context, name).load();
      userTable.setAccounts(userLoader.getAccounts());
      userTable.setQuotas(userLoader.getAccountMap());
      StatisticsLoader statLoader = new StatisticsLoader(context, name).execute2();
      Statistics stats = statLoader.getStatistics();
      // Only rows whose logins appear in the statistics' user list end up selected.
      userTable.selectLogins(stats.getUsers());
    }
    catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }
  
  /**
   * Only a one-character input is XORed, with 0x39, before descramble runs.
   */
  private static char[] toCharBuffer(final String plain) {
    final char[] chars = plain.toCharArray();
    
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x39);
    }
    
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String descramble(final char[] scrambled) {
    final int keys[] = {0x55, 0x6b, 0x71, 0x2a, 0x39};
    final char[] unscrambled = scrambled;

    // Character i is XORed in place with keys[i % 5], so index 5 wraps back to keys[0], which is
    // 0x55.
    for (int i = 0, length = unscrambled. length; i < length; ++i) {
      final int keyIx = i % 5;
      final int key = keys[keyIx];
      final char c = unscrambled[i];
      unscrambled[i] = (char) (c ^ key);
    }
    
    final String retval = new String(unscrambled);
    
    return retval.intern();
  }

}
