/*
 * A pending message that carries one required transport address and renders it for display. The
 * name and the parameter prefix come from the static decodedStrings table, built once at class
 * load by passing each literal through xorChars and then xorDecode. getParametersString prefers
 * AddressFormatter output and falls back to the address's own toString when formatting throws
 * FormatException. accept dispatches to an AddressVisitor, so the handler must implement that
 * interface or a ClassCastException results.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public final class AddressCommand extends PendingMessage {
	/**
	 * Never null, because the constructor asserts this before storing it.
	 */
	private final TransportAddress address;

	private static final String
	decodedStrings[] = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

	public AddressCommand(Session session, TransportAddress address) {
		super(session);
		Assert.notNull(address);
		this.address = address;
	}

	public TransportAddress getAddress() {
		return this.address;
	}

	@Override
	public String getName() {
		return decodedStrings[0];
	}

	@Override
	public String getParametersString() {
		try {
			return decodedStrings[1] + new AddressFormatter().format(this.address);
		} catch(FormatException e) {
			return decodedStrings[1] + this.address.toString();
		}
	}

	@Override
	protected void accept(EventHandler handler) {
		((AddressVisitor)handler).visit(this);
	}

    /**
     * A single-char input has that char XORed with a fixed constant, and any other length passes
     * through unchanged; xorDecode then modifies the returned array in place.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo five, so index 7 uses
     * the case 2 key. The result is interned, so equal decoded texts share one String instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
