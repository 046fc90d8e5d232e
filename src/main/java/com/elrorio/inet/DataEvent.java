package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataEvent extends ByteCommandBase {


    public DataEvent(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }


    public DataEvent(Session session, byte[] data) {
        this(session, nextId(session), data);
    }


    private final byte[] data;

    public byte[] getData() {
        return data;
    }

    private static final String[] texts = {fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))};

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        return texts[1] + id + texts[2] + HexFormat.formatData(data);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler) eventHandler).onDataEvent(this);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 98;
                break;

            case 1:
                result = 120;
                break;

            case 2:
                result = 97;
                break;

            case 3:
                result = 119;
                break;

            default:
                result = 83;
                break;
        }
        return result;
    }
}
