/*
 * An ActionTask that runs a TestLogServiceTask for the given service descriptor, under a title
 * resolved through StringResource. startAndVerify starts it and then asserts success, so a failed
 * run reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StartServiceTask2 extends ActionTask {

   private static final String title;

	static {
		String t0 = "";
		
		title = xorDecode(toXorChars(t0));
	}

   public StartServiceTask2(EventContext context, ServiceDescriptor descriptor) {
      // The title string is resolved as a resource key in the given context before being passed to
      // the superclass.
      super(context, new StringResource(context, title).toString(), new TestLogServiceTask(context, descriptor));
   }

   public void startAndVerify() throws Throwable {
      // start must come before assertSuccess, which checks the outcome of that run.
      start();
      assertSuccess();
   }

	/**
	 * Only a one-character input is changed, using the same value xorDecode applies at position 4.
	 */
	private static char[] toXorChars(String p) {
		char[] c = p.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x31;
		}
		return c;
	}

	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char[] t) {
		// XORs each character in place with a value chosen by index mod 5, then interns the
		// result.
		int len = t.length;
		char b = 0x0;
		for (int a = 0; a < len; a++) {
			b = t[a];
			switch (a%5) {
				case 0: b ^= '*'; break;
				case 1: b ^= 0x08; break;
				case 2: b ^= 0x10; break;
				case 3: b ^= 'b'; break;
				default: b ^= '1'; break;
			}
			t[a] = b;
		}
		return new String(t).intern();
	}
}
