/*
 * Defines a message with no payload: its name is fixed at class load, its parameter string is a
 * constant literal, and accept hands it to a StatusEvent3Handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class StatusEvent3 extends PendingMessage {
    private static final String NAME = xorDecode(xorChars(("")));

    public StatusEvent3(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return ("");
    }

  /**
   * The cast requires a StatusEvent3Handler; any other handler throws ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
      ((StatusEvent3Handler)handler).handle(this);
  }


	/**
	 * Changes only a one-character input, by XOR with 110.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 110);
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a mask that cycles by index mod 5, then interns the
	 * result.
	 */
	private static String xorDecode(char[] chars) {
		char mask;
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
						mask = '9';
					break;
				case 1:
						mask = 'a';
					break;
				case 2:
						mask = 30;
					break;
				case 3:
						mask = '?';
					break;
				default:
						mask = 'n';
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
