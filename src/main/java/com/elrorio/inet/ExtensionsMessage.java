package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtensionsMessage extends Packet {
    public static final int TYPE_CODE = 2;
    private final int version;
    private final Map extensionMap = new HashMap();
    private static final String[] strings = {
            unscramble(toKeyChars("")),          //0
            unscramble(toKeyChars("")),   //1
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
    };

    /**
     * Read a <CODE>ExtensionsMessage</CODE> from an <CODE>InputStream</CODE>.
     * @param inputStream the <CODE>InputStream</CODE> from which to read
     * @param encoding the name of the character encoding used to encode strings
     * @return the read <CODE>ExtensionsMessage</CODE>
     * @throws IOException if the read operation fails
     */
    public static Packet readFrom(InputStream inputStream, String encoding)
            throws IOException {
        boolean breakFlag = ArgumentList.breakFlag;
        int version = UnsignedInt.readIntValue(inputStream);
        Map extensions = new HashMap();

        while(inputStream.available() > 0) {
            String extensionName =
                BinaryIo.readString(inputStream, encoding);
            byte[] extensionData =
                BinaryIo.readBytes(inputStream);
            extensions.put(extensionName, extensionData);
            if(breakFlag) {
                break;
            }
        }

        return new ExtensionsMessage(version, extensions);
    }

    /**
     * Create a new <CODE>ExtensionsMessage</CODE>.
     * @param version the version
     * @param extensions the extensions map
     */
    public ExtensionsMessage(int version, Map extensions) {
        super(TYPE_CODE);

        Assert.notNull(extensions);

        this.version = version;
        extensionMap.putAll(extensions);
    }

    /**
     * Get a version number.
     * @return the version number
     */
    public int getVersion() {
        return version;
    }

    /**
     * Get an <CODE>Extensions</CODE> <CODE>Map</CODE>.
     * @return the unmodifiable <CODE>Extensions</CODE> <CODE>Map</CODE>
     */
    public Map getExtensions() {
        return Collections.unmodifiableMap(extensionMap);
    }

    /**
     * Write the <CODE>ExtensionsMessage</CODE> to the specified <CODE>
     * OutputStream</CODE>.
     * @param outputStream the <CODE>OutputStream</CODE> on which to write
     * @param encoding the name of the character encoding used to encode strings
     * @throws IOException if the output operation fails
     */
    @Override
    public void writeTo(OutputStream outputStream, String encoding)
            throws IOException {
        boolean breakFlag = ArgumentList.breakFlag;
        Assert.notNull(outputStream);

        BooleanCodec.write(type, outputStream);
        UnsignedInt.writeInt(version, outputStream);

        Iterator iterator = extensionMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            BinaryIo.writeString((String)entry.getKey(), encoding, outputStream);
            BinaryIo.writeBytes((byte[])entry.getValue(), outputStream);
            if(breakFlag) {
                break;
            }
        }
    }

    /**
     * Get a <CODE>String</CODE> representation of this message.
     * @return a <CODE>String</CODE> representation of this message
     */
    @Override
    public String toString() {
        boolean breakFlag = ArgumentList.breakFlag;
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[1]);
        buffer.append(strings[2]).append(version);

        Iterator iterator = extensionMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            buffer.append(strings[0]).append(entry.getKey());
            buffer.append(strings[3]);
            byte[] data = (byte[])entry.getValue();
            for(int i = 0; i < data.length; i++) {
                buffer.append(data[i]);
                if(i < data.length - 1) {
                    buffer.append(' ');
                }
                if(breakFlag) {
                    break;
                }
            }
            if(breakFlag) {
                break;
            }
        }

        return buffer.toString();
    }

    private static char[] toKeyChars(String s) {
        char[] buf = s.toCharArray();

        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 'q');
        }

        return buf;
    }

    private static String unscramble(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = '9'; break;
                case 1: key = ']'; break;
                case 2: key = 'o'; break;
                case 3: key = 'w'; break;
                default: key = 'q'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }

        return (new String(buf)).intern();
    }
}
