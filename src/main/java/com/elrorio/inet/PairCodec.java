package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a StringPairMessage as three fields: the codec name, the first value and the
 * second value. read returns null unless the first field equals the name, ignoring case. It turns
 * a null value into an empty string, so a message it builds never holds null. isEnabled always
 * returns false.
 */
public final class PairCodec implements Codec2 {

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return StringPairMessage.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage m, OutputStream os) throws IOException {
        StringPairMessage msg = (StringPairMessage) m;
        // Unlike the name in the single-argument codecs, all three fields here are written with
        // the last flag true.
        MessageIo.writeField(getName(), strings[0], false, true, os);
        MessageIo.writeField(msg.getFirstValue(), strings[0], false, true, os);
        MessageIo.writeField(msg.getSecondValue(), strings[0], false, true, os);
    }

    public PendingMessage read(Session s, InputStream is) throws IOException {
        if (!MessageIo.readField(is, false, strings[0]).equalsIgnoreCase(getName()))
            return null;
        // These two reads use the two-argument readField, not the flagged form used for the name
        // check.
        String first = MessageIo.readField(is, strings[0]);
        String second = MessageIo.readField(is, strings[0]);
        return new StringPairMessage(s, first != null ? first : "", second != null ? second : "");
    }

	/**
	 * One-character literals get the index-4 constant here before decodeString; longer ones pass
	 * through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x0d;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// XORs each char in place with one of five constants picked by index mod 5 and returns the
		// interned result.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x3b;
				break;
			case 1:
				tc[i] ^= 0x09;
				break;
			case 2:
				tc[i] ^= 0x0b;
				break;
			case 3:
				tc[i] ^= 0x26;
				break;
			default:
				tc[i] ^= 0x0d;
				break;
			}
		}
		return new String(tc).intern();
	}

}
