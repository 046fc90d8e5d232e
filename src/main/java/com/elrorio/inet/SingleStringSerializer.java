/*
 * Reads and writes a NameParamEvent as two MessageIo fields: first this codec's name as a tag,
 * then the event's parameter, both with strings[1] as the shared argument. read consumes the tag
 * and returns null when it does not match getName (ignoring case). Otherwise it reads the
 * parameter and builds the event. isEnabled always reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringSerializer
    implements Codec2 {

    private static final String[] strings;

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return NameParamEvent.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage object, OutputStream stream)
        throws IOException {
        NameParamEvent event = (NameParamEvent) object;
        MessageIo.writeField(getName(), strings[1], false, false, stream);
        // The parameter field differs from the tag only in its final flag; read mirrors this by
        // passing true when reading the second field.
        MessageIo.writeField(event.getParameter(), strings[1], false, true, stream);
    }

    public PendingMessage read(Session session, InputStream stream)
        throws IOException {
        String tag = MessageIo.readField(stream, false, strings[1]);
        // On a mismatch the tag field has already been consumed from the stream by the time null
        // is returned.
        if (!tag.equalsIgnoreCase(getName()))
            return null;
        String text = MessageIo.readField(stream, true, strings[1]);
        return new NameParamEvent(session, text);
    }

    /**
     * Only a one-character input is changed, XORed with 0x39.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ( chars.length != 1 )
            return chars;
        chars[0] = (char) (chars[0] ^ 0x39);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key picked by index mod 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
      int length = chars.length;
      for ( int i = 0; length > i; i++ )
        chars[i] = (char) (chars[i] ^ new char[] { 0x28, 0x31, 0x62, 0x3A, 0x39 }[i % 5]);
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
