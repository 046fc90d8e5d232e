package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {
    private final String code;
    private final String message;
    private final static String[] messageLabels = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    /**
     * Constructs a new error message with the specified parameters.
     *
     * @param session the session.
     * @param id      the message id.
     * @param code    the error code.
     * @param message the error message.
     */
    public ErrorMsg(Session session, long id, String code, String message) {
        super(session, id);

        Assert.notNull(code);
        this.code = code;
        this.message = (message != null) ? message : "";
    }

    /**
     * Accessor to obtain the error code.
     *
     * @return the error code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Accessor to obtain the error message.
     *
     * @return the error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Accepts a {@link ManagerMsg.MessageHandler}.
     *
     * @param handler the handler.
     */
    @Override
    public void accept(ManagerMsg.MessageHandler handler, MessageChannel chan) throws Exception {
        ((ErrorMsg.ErrorMessageHandler) handler).handle(this, chan);
    }

    /**
     * @return the name of the manager message
     */
    @Override
    public String getName() {
        return messageLabels[0];
    }

    /**
     * @return the message parameters as a String
     */
    @Override
    public String getParametersString() {
        return messageLabels[3] + id + messageLabels[2] + code + messageLabels[1] + message;
    }

    /**
     * Accepts a {@link ErrorMsg.Handler}.
     *
     * @param handler the handler
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ErrorMsg.Handler) handler).handle(this);
    }

    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length == 1) cs[0] ^= 72;
        return cs;
    }

    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 51; break;
                case 1: mask = 22; break;
                case 2: mask = 23; break;
                case 3: mask = 24; break;
                default: mask = 72; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ErrorMsg message);
    }

    public interface ErrorMessageHandler extends ManagerMsg.MessageHandler {
        void handle(ErrorMsg message, MessageChannel channel) throws Exception;
    }
}
