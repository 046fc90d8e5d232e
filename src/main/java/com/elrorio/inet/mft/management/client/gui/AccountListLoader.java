/*
 * Wraps an AccountListTask in an ActionTask whose label comes from a string resource. Calling load
 * runs the task; the accounts are then read back from it as an array or as a map.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountListTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Map;

final class AccountListLoader extends ActionTask {
  private static final String resourceKey = xorDecode(toXorChars(""));

  public AccountListLoader(EventContext context, String filter) {
    super(
      context, 
      new StringResource(context, resourceKey).toString(),
      new AccountListTask(context, filter)
    );
  }

  public Account[] getAccounts() {
    return ((AccountListTask)task).getAccounts();
  }

  public Map getAccountMap() {
    return ((AccountListTask)task).getAccountMap();
  }

  /**
   * Runs the task and checks it with assertSuccess before returning this, so callers can chain
   * load().getAccounts() or load().getAccountMap().
   */
  public AccountListLoader load() throws Throwable {
    start();
    assertSuccess();

    return this;
  }

    private static char[] toXorChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) 
	    chars[0] ^= 0x2;
	return chars;
    }

    /**
     * Each char is XORed in place with one of five constants, chosen by its index mod 5, and the
     * resulting string is interned.
     */
    private static String xorDecode(char[] chars) {
	for(int i = 0, l = chars.length; i < l; i++) {
	    chars[i] ^= (i % 5 == 0) ? 0x29 : 
		(i % 5 == 1) ? 0x70 :
		(i % 5 == 2) ? 0x6A : 
		(i % 5 == 3) ? 0x7C : 0x02;
	}
	return new String(chars).intern();
    }

}
