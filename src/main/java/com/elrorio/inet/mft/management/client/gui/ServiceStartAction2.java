/*
 * An ActionTask that runs a TestDatastoreServiceTask for the given service descriptor, under a
 * title resolved from one decoded key. startAndAwait calls start and then assertSuccess, and any
 * failure reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartAction2 extends ActionTask
{
	private static final String titleKey;

	static {
		titleKey = xorDecode(toXorChars(""));
	}

	public ServiceStartAction2(EventContext context, ServiceDescriptor servicedescriptor)
	{
		super(context, new StringResource(context, titleKey).toString(), new com.elrorio.inet.mft.management.TestDatastoreServiceTask(context, servicedescriptor));
	}

	public void startAndAwait() throws Throwable
	{
		start();
		// Must follow start, since success can only be checked after the task has run.
		assertSuccess();
	}

	/**
	 * A one-character input is pre-XORed with 0x33, the fifth key of xorDecode.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x33;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String xorDecode(char[] chars) {
		// Keys by index mod 5 are 0x02, 0x7b, 0x45, 0x02 and 0x33. Indexes 0 and 3 share a key.
		// The result is interned.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x02;
					break;
				}
				case 1: {
					ch ^= 0x7b;
					break;
				}
				case 2: {
					ch ^= 0x45;
					break;
				}
				case 3: {
					ch ^= 0x02;
					break;
				}
				default: {
					ch ^= 0x33;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}
}
