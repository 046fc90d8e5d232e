package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataEvent2 extends ByteCommandBase {

    private final byte[] data;
    private final FileAttributes dataType;

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};

    public DataEvent2(Session session, long id, byte[] data, FileAttributes dataType) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(dataType);
        this.dataType = dataType;
    }

    public DataEvent2(Session session, byte[] data, FileAttributes dataType) {
        this(session, nextId(session), data, dataType);
    }

    public byte[] getData() {
        return data;
    }

    public FileAttributes getDataType() {
        return dataType;
    }

    @Override
    public String getName() {
        return encoded[0];
    }

    @Override
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encoded[3]).append(id);
        buffer.append(encoded[2]).append(new HexFormat().format(data));
        buffer.append(encoded[1]).append(dataType).append("");               
        return buffer.toString();
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((DataEventVisitor)handler).visit(this);
    }

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'n';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "f*\\\u0007n".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
