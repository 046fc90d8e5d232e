package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataCommand extends PendingMessage {

    private final byte[] data;

    public HexDataCommand(Session c, byte[] data) {
        super(c);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public String getName() {
        return stringTable[0];
    }

    @Override
    public String getParametersString() {
        return stringTable[2] + id + stringTable[1] + new HexFormat().format(data, 0, displayLength(data.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((HexDataHandler) handler).handle(this);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x63);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x1c :
            i % 5 == 1 ? 0x4a :
            i % 5 == 2 ? 0x12 :
            i % 5 == 3 ? 0x41 : 0x63));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
