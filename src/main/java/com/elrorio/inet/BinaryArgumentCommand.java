package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryArgumentCommand extends ByteCommandBase {

    private final byte[] data;

    public BinaryArgumentCommand(Session aConnection, long aId, byte[] aData) {
        super(aConnection, aId);
        Assert.notNull(aData);
        data = aData;
    }

    public BinaryArgumentCommand(Session aConnection, String aData) {
        this(aConnection, nextId(aConnection), StringTools.encode(aData, strings[1]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[3] + id + strings[2] + getText();
    }

    @Override
    protected void accept(EventHandler aHandler) {
        ((EventVisitor)aHandler).visit(this);
    }

    private static final String strings[] = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x71;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x3; break;
                case 1 : key = 0xd; break;
                case 2 : key = 0xf; break;
                case 3 : key = 0x59; break;
                default: key = 0x71;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
