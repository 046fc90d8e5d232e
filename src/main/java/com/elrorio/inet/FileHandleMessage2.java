package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage2 extends Packet implements VisitablePacket {
    public static final int TYPE_CODE = 10;
    private final byte[] handle;
    private final ArgumentList attrs;
    private static final String[] strings = {
            unscramble(toKeyChars("")),         //0
            unscramble(toKeyChars("")),   //1
            unscramble(toKeyChars("")),
    };
    /**
     * Read a <CODE>FileHandleMessage</CODE> from an <CODE>InputStream</CODE>.
     * @param inputStream the <CODE>InputStream</CODE> from which to read
     * @param encoding the name of the character encoding used to encode strings
     * @return the read <CODE>FileHandleMessage</CODE>
     * @throws IOException if the read operation fails
     */
    public static Packet readFrom(InputStream inputStream, String encoding)
            throws IOException {
    
        long packetLength = UnsignedInt.readUnsignedIntValue(inputStream);
        byte[] handle = BinaryIo.readBytes(inputStream);
        ArgumentList attrs =
            ArgumentList.read(inputStream, encoding);

        Packet packet = new FileHandleMessage2(handle, attrs);
        packet.setLength(packetLength);
    
        return packet;
    }
    /**
     * Create a new <CODE>FileHandleMessage</CODE>.
     * @param handle the handle value
     * @param attrs the attributes
     */
    public FileHandleMessage2(byte[] handle, ArgumentList attrs) {
        super(TYPE_CODE);
    
        Assert.notNull(handle);
        Assert.notNull(attrs);

        this.handle = handle;
        this.attrs = attrs;
    }
    /**
     * Get the data handle for this message.
     * @return the data handle
     */
    public byte[] getHandle() {
        return handle;
    }
    /**
     * Get the attributes for this message.
     * @return the attributes
     */
    public ArgumentList getAttrs() {
        return attrs;
    }
    /**
     * Write the <CODE>FileHandleMessage</CODE> to the specified <CODE>
     * OutputStream</CODE>.
     * @param outputStream the <CODE>OutputStream</CODE> on which to write
     * @param encoding the name of the character encoding used to encode strings
     * @throws IOException if the output operation fails
     */
    @Override
    public void writeTo(OutputStream outputStream, String encoding)
            throws IOException {
        super.writeTo(outputStream, encoding);
        BinaryIo.writeBytes(handle, outputStream);
        attrs.write(outputStream, encoding);
    }
    /**
     * Accept a visitor.
     * @param visitor the visitor
     * @return the <CODE>Packet</CODE> returned by the visitor
     * @throws IOException if an I/O error was caught
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }
    /**
     * Get a <CODE>String</CODE> representation of this message.
     * @return a <CODE>String</CODE> representation of this message
     */
    @Override
    public String toString() {
        boolean breakFlag = ArgumentList.breakFlag;
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(strings[2]);
        buffer.append(strings[1]);
        
        for (int i = 0; i < handle.length; i++) {
            buffer.append(handle[i]);
            if (i < handle.length - 1) {
                buffer.append(' ');
            }
            if (breakFlag) {
                break;
            }
        }
        
        buffer.append(strings[0]).append(attrs);
        
        return buffer.toString();
    }

    private static char[] toKeyChars(String s) {
        char[] buf = s.toCharArray();

        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 'A');
        }

        return buf;
    }

    private static String unscramble(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = 'p'; break;
                case 1: key = '\u0017'; break;
                case 2: key = 'c'; break;
                case 3: key = '%'; break;
                default: key = 'A'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }

        return (new String(buf)).intern();
    }
}
