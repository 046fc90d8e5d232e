/*
 * Frames manager messages over a session's connection streams. A frame is a four-byte unsigned
 * length, then the type code and the id as unsigned ints, then the body written by the assembler.
 * The reader skips 8 bytes to reach the body, so the type code and id take 4 bytes each. Writing
 * finds the assembler as a session attribute keyed by message class, and reading finds it by
 * Integer type code. A type with no assembler becomes a ManagerMsgUnknown. Reads and writes lock
 * separate buffers, so a read can overlap a write, while two reads or two writes on one channel
 * run one after the other.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.Session;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {

    private static final int HEADER_SIZE = 4;
    private static final int DEFAULT_BUFFER_SIZE = 256;
    /**
     * 2^30 bytes. A larger declared length is rejected before any body bytes are read.
     */
    private static final int MAX_PACKET_LENGTH = 0x40000000;
    /**
     * Reused for every message. Its contents are valid only until the next call that locks the
     * same buffer.
     */
    private final Buffer incomingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
    private final Buffer outgoingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
    private final BufferInputStream incomingBufferIn = new BufferInputStream(incomingBuffer);
    private final BufferOutputStream outgoingBufferOut = new BufferOutputStream(outgoingBuffer);
    private static final String strings[];

    public MessageChannel() {
    }

    public void writeMessage(ManagerMsg message)
        throws IOException
    {
        synchronized(outgoingBuffer) {
            // The assembler is looked up by the message's runtime class, so a subclass needs its
            // own registration.
            ManagerMsgAssembler as = (ManagerMsgAssembler)message.getSession().getAttribute(message.getClass());
            if(as == null)
                throw new IOException(strings[1] + message.getClass());
            // leave room for the length header, written once the body size is known
            outgoingBuffer.reset();
            outgoingBuffer.setLength(4);
            outgoingBufferOut.setIndex(4);
            // The type code and id go right after the reserved slot, and store then appends the
            // body.
            UnsignedInt.writeUnsignedInt(as.getMessageType(), outgoingBufferOut);
            UnsignedInt.writeUnsignedInt(message.getId(), outgoingBufferOut);
            as.store(message, outgoingBufferOut);
            // Moves the stream back to index 0 so the length is written into the reserved slot.
            outgoingBufferOut.reset();
            // The length does not count the header. For an OkMsg, whose body is empty, the buffer
            // holds 4 + 8 = 12 bytes and 8 is written.
            UnsignedInt.writeUnsignedInt(outgoingBuffer.getLength() - 4, outgoingBufferOut);
            OutputStream out = message.getSession().getConnection().getOutputStream();
            // The whole frame is written and flushed while the lock is held, so frames from
            // concurrent writers on this channel do not interleave.
            out.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
            out.flush();
        }
    }

    public ManagerMsg readMessage(Session session)
        throws IOException
    {
        synchronized(incomingBuffer) {
            InputStream in = session.getConnection().getInputStream();
            // The cast turns a declared length of 2^31 or more into a negative int. For example,
            // 0x80000000 becomes -2147483648, which fails the h < 5 check.
            int h = (int)UnsignedInt.readUnsignedInt(in);
            if(h < 5 || h > MAX_PACKET_LENGTH)
                throw new IOException(strings[0] + h);
            incomingBuffer.reset();
            // Reads the h-byte frame into the emptied buffer. Nothing is parsed until the whole
            // frame has arrived.
            IOTools.read(incomingBuffer, h, in);
            incomingBufferIn.reset();
            int type = (int)UnsignedInt.readUnsignedInt(incomingBufferIn);
            long id = UnsignedInt.readUnsignedInt(incomingBufferIn);
            // The read side uses an Integer type key, while the write side uses the class key. A
            // message type therefore needs both attributes on the session to travel in both
            // directions.
            ManagerMsgAssembler as = (ManagerMsgAssembler)session.getAttribute(new Integer(type));
            ManagerMsg result;
            // With no assembler, the frame does not fail. The bytes after the 8-byte type and id
            // become a ManagerMsgUnknown, which copies them out of the shared buffer.
            if(as != null)
                result = as.restore(session, id, incomingBufferIn);
            else
                result = new ManagerMsgUnknown(session, id, type, incomingBuffer.getBuffer(), 8, incomingBuffer.getLength() - 8);
            return result;
        }
    }

    static {
        strings = (new String[] {
                decode(xorChars("")), decode(xorChars(""))
            });
    }

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 33; break;
                case 1: key = 1; break;
                case 2: key = 67; break;
                case 3: key = 117; break;
                default: key = 107; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
