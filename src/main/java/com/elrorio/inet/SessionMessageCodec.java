/*
 * A text codec for AddressMessage with no parameters. write emits only the codec's name as one
 * field, and read builds an empty AddressMessage when the first field matches that name. Both
 * directions pass decodedStrings[2] to MessageIo, so they stay symmetric. read returns null for
 * any other keyword to signal that this codec does not apply, and isEnabled always reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionMessageCodec implements Codec2 {
	private static final String[]
	decodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars("")),
			xorDecode(xorChars("")), xorDecode(xorChars(""))};

	public String getName() {
		return decodedStrings[0];
	}

	public Class getMessageClass() {
		return AddressMessage.class;
	}

	public String getHelp() {
		return decodedStrings[1];
	}

	public boolean isEnabled() {
		return true;
	}

	public void write(PendingMessage message, OutputStream stream) throws IOException {
		// The class must match exactly, so a subclass of AddressMessage fails the assertion with
		// the decodedStrings[3] message.
		Assert.areEqual(message.getClass(), getMessageClass(), decodedStrings[3]);
		MessageIo.writeField(this.getName(), decodedStrings[2], false, false, stream);
	}

	public PendingMessage read(Session session, InputStream stream) throws IOException {
		String keyword = MessageIo.readField(stream, false, decodedStrings[2]);
		// Case is ignored, so the name is accepted in any mix of upper and lower case.
		if(!keyword.equalsIgnoreCase(this.getName())) {
			return null;
		} else {
			AddressMessage message = new AddressMessage(session);
			return message;
		}
	}

    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
