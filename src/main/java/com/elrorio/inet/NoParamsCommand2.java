package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Outgoing message with a fixed name and an always empty parameter string; accept dispatches it to
 * a CommandVisitor.
 */
public final class NoParamsCommand2 extends PendingMessage {

    /**
     * Built once when the class loads and shared by all instances.
     */
    private static final String name = decodeString(toChars(""));

    public NoParamsCommand2(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CommandVisitor) handler).visit(this);
    }

	/**
	 * One-character literals get the index-4 constant applied here before decodeString; others
	 * pass through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x72;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// XORs each char in place with the constant for its index mod 5 and returns the interned
		// string.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x52;
				break;
			case 1:
				tc[i] ^= 0x62;
				break;
			case 2:
				tc[i] ^= 0x48;
				break;
			case 3:
				tc[i] ^= 0x59;
				break;
			default:
				tc[i] ^= 0x72;
				break;
			}
		}
		return new String(tc).intern();
	}

}
