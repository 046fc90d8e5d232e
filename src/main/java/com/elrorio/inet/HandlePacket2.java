package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandlePacket2 extends Packet {

    public static final int PACKET_TYPE = 102;
	
    private final byte[] handle;  

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars(""))};

    public static Packet readFrom(InputStream is, String encoding) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(is);           
        byte[] handle = BinaryIo.readBytes(is);                        
        return new HandlePacket2(length, handle);
    }

    private HandlePacket2(long length, byte[] handle) {
        this(handle);
        setLength(length);
    }    
    
    public HandlePacket2(byte[] handle) {    
        super(PACKET_TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream os, String encoding) throws IOException {
        super.writeTo(os, encoding);
        BinaryIo.writeBytes(handle, os);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(encoded[0]);
	buffer.append(encoded[1]);                                                                
        for (int _i = 0; _i < handle.length; _i++) {
            buffer.append((int)handle[_i]);            
	    if (_i < handle.length - 1) {
               buffer.append(' ');
            }
            if (ArgumentList.flag) {
               break;
            }
        }
        return buffer.toString();
    }

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'H';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "7T\u0016\u0003H".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
