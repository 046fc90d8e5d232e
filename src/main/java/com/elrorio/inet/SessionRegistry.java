package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SessionRegistry implements ChannelResponder {

    private final List sessions;
    public static final String NAME = xorString(xorChars(""));
    private static final String errorMessage = xorString(xorChars(""));

    public SessionRegistry() {
        sessions = Collections.synchronizedList(new ArrayList());
    }

    public ByteRecordBase respond(ChannelMessage request, Transport transport) {
        try {
            int requestId = readRequestId(request);
            InetSession session = findSession(requestId);
            return session.handleMessage(request);
        } catch (Exception cause) {
            return new ChannelOpenFailureMessage(request.getSenderChannel(), 1L, "", "");
        }
    }

    private int readRequestId(ChannelMessage request) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(request.getData());
        BinaryIo.readBytes(in);
        return UnsignedInt.readIntValue(in);
    }

    private InetSession findSession(int requestId) throws ProtocolException {
        synchronized (sessions) {
            for (Iterator iterator = sessions.iterator(); iterator.hasNext(); ) {
                InetSession session = (InetSession) iterator.next();
                if (requestId == session.getChannelId()) {
                    return session;
                }
            }

        }
        throw new ProtocolException(errorMessage + requestId);
    }

    public InetSession getOrCreateSession(InetAddress client, int requestId, Transport transport) throws IOException, ProtocolException {
        InetSession session;
        try {
            session = findSession(requestId);
        } catch (ProtocolException notFound) {
            session = null;
        }
        if (session == null) {
            session = new InetSession(client, requestId, transport);
            addSession(session);
        }
        return session;
    }

    private void addSession(InetSession session) {
        Assert.notNull(session);
        sessions.add(session);
    }

    public void removeSession(InetSession session) {
        Assert.notNull(session);
        sessions.remove(session);
    }

    private static char[] xorChars(String s) {
        char enc[] = s.toCharArray();
        if (enc.length == 1) {
            enc[0] ^= 0x7c;
        }
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char enc[]) {
        for (int i = 0; i < enc.length; i++) {
            switch (i % 5) {
                case 0:
                    enc[i] ^= 0x18;
                    break;
                case 1:
                    enc[i] ^= 0x1d;
                    break;
                case 2:
                    enc[i] ^= 0x7c;
                    break;
                case 3:
                    enc[i] ^= 0x67;
                    break;
                case 4:
                    enc[i] ^= 0x7c;
                    break;
            }
        }
        return new String(enc).intern();
    }
}
