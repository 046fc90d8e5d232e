package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocolHandler extends AbstractLineContext {


    protected final String prefix;
    protected final ProtocolVersion greeting;
    protected final Logger logger;


    public ProtocolHandler(long timeout, String prefix,
                           ProtocolVersion greeting) {
        super(timeout);
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(greeting);
        this.greeting = greeting;
        this.logger = Logger.getLogger(texts[2]);
    }


    public void handle(RequestContext2 context) {
        Session session = context.getSession();
        try {
            postNamedRequest(session);
            session.getConnection().setTimeout(timeout);
            sendGreeting(session);
            readReply(session);
            startSession(session);
            context.setHandled();
        } catch (Request.RequestException failedToPostNamedRequest) {
            session.setAttribute(texts[4], failedToPostNamedRequest.getMessage());
            session.close();
        } catch (Throwable ex) {
            logFailure(ex);
            session.close();
        }
    }

    private void postNamedRequest(Session session)
            throws Request.RequestException {
        session.post(new NamedRequest(
                session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(),
                true
        ));
    }

    private void sendGreeting(Session session) throws IOException {
        Buffer writer = new Buffer(100);
        appendPrefix(writer);
        writer.append(StringTools.encode(
                greeting.toString(),
                texts[1]
        ));
        writer.append(greeting.getMajor() == 1 ? LF : CRLF);
        session.getConnection().getOutputStream().write(
                writer.getBuffer(), 0, writer.getLength()
        );

        GreetingWriter writer2 = new GreetingWriter(session, greeting);
        writer2.write();
        BaseAttributes.setLocalVersion(session, greeting);
    }

    private void appendPrefix(Buffer writer) {
        if (prefix.length() == 0) {
            return;
        }
        writer.append(StringTools.encode(prefix, texts[3]));
        if (!writer.endsWith(DEFAULT_SEPARATOR)) {
            writer.append(DEFAULT_SEPARATOR);
        }
    }

    private void readReply(Session session) throws IOException {
        Buffer replyBuffer = new Buffer(100);
        InputStream in = session.getConnection().getInputStream();
        IOTools.read(replyBuffer, EMPTY.length, in);
        if (!replyBuffer.startsWith(EMPTY)) {
            throw new IOException(texts[0]);
        }
        IOTools.readSequence(in, replyBuffer, LF, true);
        stripLineEnding(replyBuffer);
        ProtocolVersion response = new ProtocolVersion(new String(
                replyBuffer.getBuffer(), 0, replyBuffer.getLength(), texts[1]
        ));
        ResponseWriter writer = new ResponseWriter(session, response);
        writer.write();
        BaseAttributes.setRemoteVersion(session, response);
    }

    private void logFailure(Throwable failure) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, texts[5], failure);
    }

    private static final String[] texts = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 68;
                break;

            case 1:
                result = 40;
                break;

            case 2:
                result = 30;
                break;

            case 3:
                result = 94;
                break;

            default:
                result = 38;
                break;
        }
        return result;
    }
}
