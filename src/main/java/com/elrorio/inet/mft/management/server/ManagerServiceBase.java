/*
 * Shared base for management services. Static helpers answer a manager request on its session with
 * an OkMsg or an ErrorMsg tied to the request id, and clip error text through describe. Instances
 * keep the event context and a logger, and find domains by dispatching DomainLister or
 * DomainFinder events on that context. registerAssemblers stores message assemblers on a session
 * so later messages can be matched to them.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

public abstract class ManagerServiceBase extends AbstractService<EventContext> {

    private static final int maxLength = 128;
    protected Logger logger;
    public static int counter = 0;

    private static final String[] strings = new String[] {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    public static void sendSuccess(Session session, long id) {
        new OkMsg(session, id).send();
    }

    public static void sendSuccess(ManagerMsg msg) {
        new OkMsg(msg.getSession(), msg.getId()).send();
    }

    /**
     * A null message is sent as empty text instead of being passed to describe, which would fail
     * when it calls length on null.
     */
    public static void sendError(Session session, long id, String errorKey, String message) {
        new ErrorMsg(session, id, errorKey, message != null ? describe(message) : "").send();
    }

    public static void sendError(Session session, long id, String errorKey, Throwable throwable) {
        new ErrorMsg(session, id, errorKey, describe(throwable)).send();
    }

    public static void sendError(ManagerMsg msg, String errorKey, String message) {
        new ErrorMsg(msg.getSession(), msg.getId(), errorKey, message != null ? describe(message) : "").send();
    }

    public static void sendError(ManagerMsg msg, String errorKey, Throwable throwable) {
        new ErrorMsg(msg.getSession(), msg.getId(), errorKey, describe(throwable)).send();
    }

    public static void sendDomainNotFound(Session session, long id) {
        sendError(session, id, DomainNotFoundException.class.getName(), "");
    }

    public static void sendEmptyError(Session session, long id) {
        sendError(session, id, strings[2], "");
    }

    /**
     * Uses the throwable's message, or toString when the message is null, and gives empty text for
     * a null throwable.
     */
    public static String describe(Throwable throwable) {
        if (throwable == null) return "";
        return describe(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    /**
     * Messages shorter than 128 characters pass through unchanged. Longer ones are cut to their
     * first 128 characters followed by strings[1]; for a 300-character message the result is
     * characters 0 to 127 plus that suffix.
     */
    public static String describe(String message) {
        return message.length() < maxLength ? message : message.substring(0, maxLength) + strings[1];
    }

    /**
     * Stores each assembler twice, under its boxed message type and under its message class, so a
     * session can find the assembler from either a raw type number or a message class.
     */
    public static void registerAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        for (ManagerMsgAssembler assembler : assemblers) {
            session.setAttribute(new Integer(assembler.getMessageType()), assembler);
            session.setAttribute(assembler.getMessageClass(), assembler);
            if (counter != 0) break;
        }
    }

    /**
     * Rejects a null context up front, since every domain lookup dispatches its events on it.
     */
    protected ManagerServiceBase(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[0]);
    }

    protected Domain[] listDomains() {
        return new DomainLister(context).dispatch().getDomains();
    }

    /**
     * Turns a null finder result into DomainNotFoundException, so callers never receive a null
     * domain.
     */
    protected Domain findDomain(String name) throws DomainNotFoundException {
        Domain domain = new DomainFinder(context, name).dispatch().getDomain();
        if (domain == null) {
            throw new DomainNotFoundException(name);
        }
        return domain;
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x1C);

        return chars;
    }

    private static String decodeStrings(char[] strings) {
        for (int i = 0, j = strings.length; i < j; i++)
            strings[i]^=(char) (i%5 == 3 ? 0x3D : i%5 == 2 ? 0x60 : i%5 == 4 ? 0x1C : i%5 == 1 ? 0x56 : 0x53);
        return new String(strings).intern();
    }
}
