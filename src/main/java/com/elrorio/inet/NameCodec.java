package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCodec implements Codec2 {

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars(""))};

    public String getCommandName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return SingleStringMessage.class;
    }

    public String getHelpText() {
        return strings[2];
    }

    public boolean isSpecial() {
        return false;
    }

    public void encode(Message m, OutputStream os) throws IOException {
        SingleStringMessage msg = (SingleStringMessage) m;
        MessageIo.write(getCommandName(), strings[0], false, false, os);
        MessageIo.write(msg.getText(), strings[0], false, true, os);
    }

    public Message decode(Session s, InputStream is) throws IOException {
        if (!MessageIo.read(is, false, strings[0]).equalsIgnoreCase(getCommandName()))
            return null;
        String argument = MessageIo.read(is, true, strings[0]);
        return new SingleStringMessage(s, argument);
    }

	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x56;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x1b;
				break;
			case 1:
				tc[i] ^= 0x5d;
				break;
			case 2:
				tc[i] ^= 0x0f;
				break;
			case 3:
				tc[i] ^= 0x27;
				break;
			default:
				tc[i] ^= 0x56;
				break;
			}
		}
		return new String(tc).intern();
	}

}
