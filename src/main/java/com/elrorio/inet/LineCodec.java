package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineCodec extends AbstractLineCodec {

    private static final byte TYPE_CODE = 1;
    private static final String charset = xorDecode(xorChars(""));

    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }

    @Override
    public Class getType() {
        return ErrorMessage.class;
    }

    @Override
    public Resource2 read(InputStream in) throws IOException {
        String line = readLine(in);
        return new ErrorMessage(line);
    }

    @Override
    public void write(Resource2 message, OutputStream out) throws IOException {
        checkType(message);
        ErrorMessage error = (ErrorMessage) message;
        String text = error.getMessage();
        byte encoded[] = text.getBytes(charset);
        byte data[] = new byte[encoded.length + 2];
        data[0] = TYPE_CODE;
        System.arraycopy(encoded, 0, data, 1, encoded.length);
        data[data.length - 1] = 10;
        out.write(data);
    }

    private static char[] xorChars(String s) {
        char enc[] = s.toCharArray();
        if (enc.length == 1) {
            enc[0] ^= 8;
        }
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorDecode(char enc[]) {
        for (int i = 0; i < enc.length; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] ^= 0x2e;
                    break;
                case 1:
                    enc[i] ^= 0x7d;
                    break;
                case 2:
                    enc[i] ^= 0x24;
                    break;
                case 3:
                    enc[i] ^= 0x32;
                    break;
                case 4:
                    enc[i] ^= 0x08;
                    break;
            }
        }
        return new String(enc).intern();
    }
}
