package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Outgoing message with a fixed name. Its parameter string is a fixed prefix followed by the
 * message id, and accept hands the message to a FlagVisitor.
 */
public final class FlagCommand extends PendingMessage {

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars(""))};

    public FlagCommand(Session s) {
        super(s);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler h) {
        ((FlagVisitor) h).visit(this);
    }

	/**
	 * One-character literals get the index-4 constant applied here before decodeString runs;
	 * others pass through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x1f;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// Each char is XORed in place with one of five constants picked by index mod 5, and the
		// interned result is returned.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x40;
				break;
			case 1:
				tc[i] ^= 0x18;
				break;
			case 2:
				tc[i] ^= 0x0c;
				break;
			case 3:
				tc[i] ^= 0x73;
				break;
			default:
				tc[i] ^= 0x1f;
				break;
			}
		}
		return new String(tc).intern();
	}

}
