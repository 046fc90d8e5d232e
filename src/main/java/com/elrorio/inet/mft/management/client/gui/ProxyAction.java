/*
 * An action that only calls discardChanges on its owning DomainConfigurationPanel; its name and
 * description come from two strings built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ProxyAction extends ContextAction {

   private final DomainConfigurationPanel owner;

   private static final String[] labels = new String[2];

   static {
      String t0 = "";
      labels[0] = descramble(toCharBuffer(t0));

      String t1 = "";
      labels[1] = descramble(toCharBuffer(t1));
   }

   public ProxyAction(EventContext context, DomainConfigurationPanel owner) {
      super(context, labels[0], labels[1]);
      Assert.notNull(owner);
      // Non-null by the assertion above, so actionPerformed can call it without a check.
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      owner.discardChanges();
   }

	/**
	 * Only a one-character input is changed, using the same value descramble applies at position
	 * 4.
	 */
	private static char[] toCharBuffer(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x09;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String descramble(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= 'R'; break;
					case 1: b ^= 'P'; break;
					case 2: b ^= 'Q'; break;
					case 3: b ^= 0x15; break;
					default: b ^= 0x09; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
