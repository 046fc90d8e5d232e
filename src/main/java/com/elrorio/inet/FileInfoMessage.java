/*
 * Packet of type 3 that carries a file name, access flags, an access type and an attribute list,
 * with methods to read and write it on a stream. readFrom reads a length, the file name in the
 * given encoding, the flags and access type together through AccessOptions, and then the attribute
 * list, and sets the length on the new packet. writeTo writes the name, options and attributes
 * after the base class's output and does not write the length itself. accept dispatches to a
 * PacketVisitor and returns the packet the visitor yields.
 */
package com.elrorio.inet;

import com.elrorio.inet.access.AccessFlags;
import com.elrorio.inet.access.AccessType;
import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;
import lombok.Getter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileInfoMessage extends Packet implements VisitablePacket {
    public static final int TYPE = 3;

    @Getter
    protected final String fileName;
    @Getter
    protected final AccessFlags flags;
    @Getter
    protected final AccessType accessType;

    @Getter
    protected final ArgumentList attrs;

    private static final String[] strings = {
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
            unscramble(toKeyChars(""))
    };

    public static Packet readFrom(final InputStream in, final String encoding) throws IOException {
        // The length is read first but applied only after construction, because the constructor
        // takes no length. It is stored through setLength and is not compared with the bytes read.
        long length = UnsignedInt.readUnsignedIntValue(in);
        String fileName = BinaryIo.readString(in, encoding);
        // Flags and access type are read as one unit and split by the AccessOptions getters;
        // writeTo joins them again through AccessOptions.write, so both sides must keep this
        // pairing.
        AccessOptions options = AccessOptions.read(in, encoding);
        ArgumentList attrs = ArgumentList.read(in, encoding);
        Packet packet = new FileInfoMessage(fileName, options.getFlags(), options.getAccessType(), attrs);
        packet.setLength(length);
        return packet;
    }

    /**
     * All four arguments are required, and a null fails an Assert before any field is set.
     */
    public FileInfoMessage(final String fileName, final AccessFlags flags, final AccessType accessType,
                           final ArgumentList attrs) {
        super(TYPE);
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attrs);

        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    @Override
    public void writeTo(final OutputStream out, final String encoding) throws IOException {
        super.writeTo(out, encoding);
        BinaryIo.writeString(fileName, encoding, out);
        AccessOptions.write(flags, accessType, out);
        attrs.write(out, encoding);
    }


    /**
     * Returns whatever the visitor produces, so the visitor can answer with a different packet.
     */
    public Packet accept(final PacketVisitor v) throws IOException {
        Assert.notNull(v);
        return v.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(strings[2]);
        buf.append(strings[0]).append(fileName);
        buf.append(strings[4]).append(flags);
        buf.append(strings[1]).append(accessType);
        buf.append(strings[3]).append(attrs);
        return buf.toString();
    }

    /**
     * A one-character input gets an extra XOR with 0x13; other inputs pass through unchanged.
     */
    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String unscramble(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
