/*
 * A text codec for RenameEvent that writes the codec name, an optional target and the source as
 * fields, and reads them back into a new event. write skips the target when StringTools rejects
 * it, so the number of fields written varies. read reads two fields after the keyword and uses
 * EMPTY wherever one of them comes back null. isEnabled reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec4 implements Codec2 {
	private static final String EMPTY = "";
	private static final String[]
	decodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars("")),
			xorDecode(xorChars(""))};

	public String getName() {
		return decodedStrings[1];
	}

	public Class getMessageClass() {
		return RenameEvent.class;
	}

	public String getHelp() {
		return decodedStrings[2];
	}

	public boolean isEnabled() {
		return false;
	}

	public void write(PendingMessage message, OutputStream stream) throws IOException {
		RenameEvent event = (RenameEvent)message;
		// The keyword goes first so that read can match it before reading any other field.
		MessageIo.writeField(this.getName(), decodedStrings[0], false, false, stream);
		String target = event.getTarget();
		if(StringTools.isValidString(target)) {
			MessageIo.writeField("" + target, decodedStrings[0], false, true, stream);
		}

		// The source is always written last, after the optional target.
		MessageIo.writeField(event.getSource(), decodedStrings[0], false, true, stream);
	}

	public PendingMessage read(Session session, InputStream stream) throws IOException {
		String keyword = MessageIo.readField(stream, false, decodedStrings[0]);
		if(!keyword.equalsIgnoreCase(this.getName())) {
			return null;
		} else {
			// The values use the two-argument readField, unlike the keyword read above, so the
			// keyword and the values are read with different flags.
			String first = MessageIo.readField(stream, decodedStrings[0]);
			String second = MessageIo.readField(stream, decodedStrings[0]);
			RenameEvent event;
			// A missing second field is replaced by EMPTY, and a missing first field leads to the
			// other branch, which also fills the gaps with EMPTY.
			if(first != null && first.startsWith(EMPTY)) {
				event = new RenameEvent(session, second != null ? second : EMPTY, first);
			} else {
				event = new RenameEvent(session, first != null ? first : EMPTY, EMPTY);
			}

			return event;
		}
	}

    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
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
                    key = 127;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
