/*
 * Uploads the bytes of an InputStream as a single resource named by address. After checking the
 * peer's opening ack, it sends a range using offset when secure, announces the name and length in
 * a SizedResource, streams the bytes, and requires an ack in reply to its own final ack. The
 * session is closed in finally, and afterwards controlFlag may be updated from
 * AbstractEvent.controlFlag.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.SizedResource;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUpload extends AbstractTransfer {

    private InputStream input;
    private long offset;

    private static final String rootKey;
    private static final String stateMessage;

    static {
        stateMessage = decodeString(decodeChars(""));
        rootKey = decodeString(decodeChars(""));
    }

    public StreamUpload(MessageCodec codec) {
        super(codec);
    }

    public InputStream getInput() {
        return input;
    }

    public void setInput(InputStream input) {
        // No null check here; a null input is instead rejected through isConfigured in execute.
        this.input = input;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        // Offset is only read by sendRange, so it has no effect unless secure is true.
        this.offset = offset;
    }

    @Override
    public boolean isConfigured() {
        return super.isConfigured() && (input != null);
    }

    @Override
    public void execute(Connection2 connection) throws IOException {
        int flag = controlFlag;
        Assert.isValidState(isConfigured(), stateMessage);

        TransferSession session = new TransferSession(connection, qualifyName(rootKey), codec);
        // The timeout value serves as the read buffer size for the upload copy.
        session.setBufferSize(timeout);
        session.setFileName(address);
        session.setListener(listener);
        try {
            session.checkError(session.receive());
            sendRange(offset, session);
            // The length comes from available(); for a ByteArrayInputStream holding 1000 bytes
            // this is 1000, and only as many bytes as it reports are copied.
            long fileSize = input.available();
            session.checkError(session.exchange(new SizedResource(address, fileSize)));
            session.upload(input, fileSize);
            session.checkError(session.exchange(ack));
        } finally {
            session.close();
        }
        // When AbstractEvent.controlFlag is nonzero, controlFlag becomes the starting snapshot
        // plus one, for example 0 becomes 1.
        if (AbstractEvent.controlFlag != 0) {
            flag++;
            controlFlag = flag;
        }
    }

    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x34;
        return chars;
    }

    private static String decodeString(char chars[]) {
        char buffer[] = chars;
        for (int i = 0; i < buffer.length; i++) {
            char c = buffer[i];
            switch (i % 5) {
            case 0:
                c ^= 0x7b;
                break;
            case 1:
                c ^= 0x36;
                break;
            case 2:
                c ^= 0x6f;
                break;
            case 3:
                c ^= 0x33;
                break;
            default:
                c ^= 0x34;
                break;
            }
            buffer[i] = c;
        }

        String s1 = new String(buffer);
        return s1.intern();
    }
}
