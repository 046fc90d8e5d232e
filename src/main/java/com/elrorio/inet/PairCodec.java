package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairCodec implements Codec2 {

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};

    public String getCommandName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return StringPairMessage.class;
    }

    public String getHelpText() {
        return strings[1];
    }

    public boolean isSpecial() {
        return false;
    }

    public void encode(Message m, OutputStream os) throws IOException {
        StringPairMessage msg = (StringPairMessage) m;
        MessageIo.write(getCommandName(), strings[0], false, true, os);
        MessageIo.write(msg.getFirstValue(), strings[0], false, true, os);
        MessageIo.write(msg.getSecondValue(), strings[0], false, true, os);
    }

    public Message decode(Session s, InputStream is) throws IOException {
        if (!MessageIo.read(is, false, strings[0]).equalsIgnoreCase(getCommandName()))
            return null;
        String first = MessageIo.read(is, strings[0]);
        String second = MessageIo.read(is, strings[0]);
        return new StringPairMessage(s, first != null ? first : "", second != null ? second : "");
    }

	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x0d;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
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
