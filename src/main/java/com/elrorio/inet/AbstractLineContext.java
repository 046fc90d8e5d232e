package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class AbstractLineContext
        extends CommonEventContext
        implements MessageHandler, ContextListener {

    protected static final byte[] EMPTY = new byte[0];
    protected static final String LINE_SEPARATOR_LF_NAME = unscramble(prepare(""));
    protected static final String LINE_SEPARATOR_NAME = unscramble(prepare(""));
    protected static final byte[] LF = new byte[]{10};
    protected static final byte[] CRLF = new byte[]{13, 10};
    protected static final byte[] DEFAULT_SEPARATOR = CRLF;
    protected final long timeout;

    public AbstractLineContext(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, stringTable);
        this.timeout = timeout;
    }

    public void handle(BindEvent event) {
        bindHandlers(event.getSession());
    }

    protected void bindHandlers(Session c) {
        c.bind(RequestContext2.class, this);
    }

    protected void startSession(Session c)
            throws HandleException {
        new SessionEvent(this, c).dispatch();
    }

    protected void stripLineEnding(Buffer buffer) {
        if (buffer.endsWith(CRLF)) {
            buffer.delete(buffer.getLength() - CRLF.length, buffer.getLength());
        } else if (buffer.endsWith(LF)) {
            buffer.delete(buffer.getLength() - LF.length, buffer.getLength());
        }
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x1b);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x2b :
            i % 5 == 1 ? 0xe :
            i % 5 == 2 ? 0x2f :
            i % 5 == 3 ? 0x21 : 0x1b));
        }
        return new String(chars).intern();
    }

    private static final String stringTable = unscramble(prepare(""));
}
