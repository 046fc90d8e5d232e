package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NameListRecord extends Packet {

    private final List names = new ArrayList();
    public static final int TYPE_CODE = 104;

    public static Packet readFrom(InputStream in, String charsetName) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(in);
        List names = new ArrayList();
        int count = UnsignedInt.readIntValue(in);
        for (int i = 0; i < count; i++) {
            Envelope name = Envelope.readFrom(in, charsetName);
            names.add(name);
            if (ArgumentList.stopAfterFirst) {
                break;
            }
        }
        Packet packet = new NameListRecord(names);
        packet.setLength(length);
        return packet;
    }

    public NameListRecord(List names) {
        super(104);
        Assert.notNull(names);
        this.names.addAll(names);
    }

    public Envelope[] getNames() {
        return (Envelope[]) (Envelope[]) names.toArray(new Envelope[0]);
    }

    @Override
    public void writeTo(OutputStream out, String charsetName) throws IOException {
        super.writeTo(out, charsetName);
        (new UnsignedInt(names.size())).writeTo(out);
        for (Object item : names) {
            Envelope name = (Envelope) item;
            name.writeTo(out, charsetName);
            if (ArgumentList.stopAfterFirst) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).append(strings[2]);
        for (int i = 0; i < names.size(); i++) {
            buffer.append(names.get(i));
            if (i < names.size() - 1) {
                buffer.append(strings[1]);
            }
            if (ArgumentList.stopAfterFirst) {
                break;
            }
        }
        return buffer.toString();
    }

    private static final String[] strings = {unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars(""))};

    private static char[] toKeyChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x50);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x5e);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x69);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x6c);
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ 0x20);
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
