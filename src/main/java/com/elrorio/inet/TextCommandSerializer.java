/*
 * Uses the same two-field layout as the NameParamEvent codec, but for TextCommand: a tag, then the
 * text, both through MessageIo with strings[0]. read returns null on a tag mismatch after the tag
 * has been consumed. isEnabled always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCommandSerializer
    implements Codec2 {

    private static final String[] strings;

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return TextCommand.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage object, OutputStream stream)
        throws IOException {
        TextCommand command = (TextCommand) object;
        MessageIo.writeField(getName(), strings[0], false, false, stream);
        // The text field differs from the tag only in its final flag, matching the true that read
        // passes for the second field.
        MessageIo.writeField(command.getText(), strings[0], false, true, stream);
    }

    public PendingMessage read(Session session, InputStream stream)
        throws IOException {
        String tag = MessageIo.readField(stream, false, strings[0]);
        if (!tag.equalsIgnoreCase(getName()))
            return null;
        // A null text becomes the empty string, because the TextCommand constructor asserts that
        // its text is non-null.
        String text = MessageIo.readField(stream, true, strings[0]);
        return new TextCommand(session, text != null ? text : "");
    }

    /**
     * Only a one-character input is changed, XORed with 0x49.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ( chars.length != 1 )
            return chars;
        chars[0] = (char) (chars[0] ^ 0x49);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key picked by index mod 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
      int length = chars.length;
      for ( int i = 0; length > i; i++ )
        chars[i] = (char) (chars[i] ^ new char[] { 0x77, 0x10, 0x2D, 0x29, 0x49 }[i % 5]);
      return new String(chars).intern();
    }

    static {
        strings = new String[] {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
        };
    }
}
