/*
 * Carries a byte payload and the FileAttributes it came from, as a command dispatched to a
 * ContentCommandListener. The byte constructor takes an explicit local descriptor. The text
 * constructor draws one from nextId(session) and turns the text into bytes with
 * StringTools.encode, using the same table entry that getContentText later passes to
 * StringTools.decode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ContentCommand
    extends ByteCommandBase {
    private final byte[] content;
    private final FileAttributes source;

    private static final String[] strings;

    public ContentCommand(Session session, long localFd, byte[] content,
                          FileAttributes source) {
        super(session, localFd);
        // Both content and source must be non-null; the assertions run before either field is set.
        Assert.notNull(content);
        this.content = content;
        Assert.notNull(source);
        this.source = source;
    }

    public ContentCommand(Session session, String content,
                          FileAttributes source) {
        // Encoding here and decoding in getContentText both pass strings[3], so changing one
        // without the other breaks the round trip from text to bytes and back.
        this(session, nextId(session), StringTools.encode(content, strings[3]),
            source);
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentText() {
        return StringTools.decode(content, strings[3]);
    }

    public FileAttributes getSource() {
        return source;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // source is appended through string concatenation, so its toString form is what appears in
        // the output.
        return strings[1] + id + strings[0] + getContentText()
            + strings[2] + source + "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ContentCommandListener) handler).onContentCommand(this);
    }

    /**
     * A one-character input has its char XORed with 0x4 before decode; longer or empty inputs pass
     * through unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ( chars.length != 1 )
            return chars;
        chars[0] = (char) (chars[0] ^ 0x4);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key picked by index mod 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
      int length = chars.length;
      for ( int i = 0; length > i; i++ )
        chars[i] = (char) (chars[i] ^ new char[] { 0x69, 0x19, 0x3F, 0x50, 0x4 }[i % 5]);
      return new String(chars).intern();
    }

    static {
        strings = new String[] {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
            /* 2 */ decode(toChars("")),
            /* 3 */ decode(toChars("")),
            /* 4 */ decode(toChars("")),
        };
    }
}
