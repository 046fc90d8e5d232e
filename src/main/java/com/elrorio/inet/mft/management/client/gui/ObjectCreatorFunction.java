/*
 * A function that creates an instance of the given Class through ObjectCreator. If creation throws
 * an Exception, it logs it at WARNING with the construction-time message and returns null. The
 * logger name is built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectCreator;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectCreatorFunction<T> extends UnaryFunction<Class, T> {

	private final String logMessage;

	private static final String loggerName;

	static {
		String name = "";
		loggerName = decode(prepareKey(name));
	}

	public ObjectCreatorFunction(String logMessage) {
		this.logMessage = logMessage;
	}

	@Override
	public T evaluate(Class type) {
		try {
			// The cast is unchecked, so a wrong class only fails later, where the caller uses the
			// result as T.
			return (T) ObjectCreator.create(type);
		} catch (Exception e) {
			Logger.getLogger(loggerName).log(Level.WARNING, logMessage, e);
		}
		// Reached only after a logged failure; callers must handle null.
		return null;
	}

	/**
	 * Only a one-character input is changed, using the same value decode applies at position 4.
	 */
	private static char[] prepareKey(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x61;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String decode(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= '+'; break;
					case 1: b ^= 'g'; break;
					case 2: b ^= 0x09; break;
					case 3: b ^= 0x1e; break;
					default: b ^= 'a'; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
