package com.elrorio.inet.protocol;

import com.elrorio.inet.NamedParamEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.UnknownCommandEvent;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The command channel of a session of a text protocol: reads command lines with the codecs
 * registered for the session and writes replies.
 */
public class CommandChannel {

    private static final int MAX_LINE = 4096;

    private final List codecs = new ArrayList();

    public synchronized void addCodecs(Codec2[] codecs) {
        Assert.notNull(codecs);
        for (int i = 0; i < codecs.length; i++) {
            this.codecs.add(codecs[i]);
        }
    }

    public synchronized Codec2[] getCodecs() {
        return (Codec2[]) codecs.toArray(new Codec2[codecs.size()]);
    }

    /**
     * Reads the next command line and turns it into a message.
     */
    public PendingMessage read(Session session) throws IOException {
        byte[] line = readLine(session.getConnection().getInputStream());
        Codec2[] codecs = getCodecs();
        for (int i = 0; i < codecs.length; i++) {
            PendingMessage message;
            try {
                message = codecs[i].read(session, new ByteArrayInputStream(line));
            } catch (IOException | RuntimeException e) {
                return new NamedParamEvent(session, commandOf(line), parametersOf(line));
            }
            if (message != null) return message;
        }
        return new UnknownCommandEvent(session, commandOf(line), parametersOf(line));
    }

    /**
     * Writes a reply: "code text", a multi-line text as "code-line" ... "code line".
     */
    public void write(Reply reply) throws IOException {
        OutputStream out = reply.getSession().getConnection().getOutputStream();
        String[] lines = reply.getText().split("\r?\n", -1);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            buffer.append(reply.getCode()).append(i < lines.length - 1 ? '-' : ' ').append(lines[i]).append("\r\n");
        }
        synchronized (out) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (line.size() < MAX_LINE) line.write(b);
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        if (length > 0 && bytes[length - 1] == '\r') length--;
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        return result;
    }

    private static String commandOf(byte[] line) {
        String text = new String(line, StandardCharsets.UTF_8);
        int space = text.indexOf(' ');
        return space < 0 ? text : text.substring(0, space);
    }

    private static String parametersOf(byte[] line) {
        String text = new String(line, StandardCharsets.UTF_8);
        int space = text.indexOf(' ');
        return space < 0 ? "" : text.substring(space + 1);
    }
}
