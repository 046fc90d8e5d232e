package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a ValueStringMessage as two fields, the codec name and then the argument, both
 * passed strings[0]. read returns null when the first field does not match the name, ignoring
 * case. isEnabled always returns false.
 */
public final class PathCodec implements Codec2 {

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return ValueStringMessage.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage m, OutputStream os) throws IOException {
        ValueStringMessage msg = (ValueStringMessage) m;
        // The last flag is false for the name and true for the argument, and read passes false and
        // then true in the same order, so both sides must change together.
        MessageIo.writeField(getName(), strings[0], false, false, os);
        MessageIo.writeField(msg.getArgument(), strings[0], false, true, os);
    }

    public PendingMessage read(Session s, InputStream is) throws IOException {
        if (!MessageIo.readField(is, false, strings[0]).equalsIgnoreCase(getName()))
            return null;
        String argument = MessageIo.readField(is, true, strings[0]);
        return new ValueStringMessage(s, argument);
    }

	/**
	 * One-character literals get the index-4 constant applied here before decodeString; others
	 * pass through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x34;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// XORs each char in place with the constant for its index mod 5 and interns the result.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x58;
				break;
			case 1:
				tc[i] ^= 0x44;
				break;
			case 2:
				tc[i] ^= 0x2d;
				break;
			case 3:
				tc[i] ^= 0x12;
				break;
			default:
				tc[i] ^= 0x34;
				break;
			}
		}
		return new String(tc).intern();
	}

}
