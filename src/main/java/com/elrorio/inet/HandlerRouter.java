/*
 * Routes typed requests on a session to registered MessageListeners and runs the accepted ones on
 * a background executor. accept binds this router for RangeRequest2 and FlaggedDataCommand. A
 * RangeRequest2 creates a SessionState tagged with ownerKey and is answered with a
 * DataRangeCommand. A later FlaggedDataCommand for that state is dispatched by its text to the
 * listener registered under that type. Once a handler has been started, the state is marked with
 * completedKey and further commands for it are refused.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HandlerRouter implements MessageListener, Startable, Stoppable {

    /**
     * The no-argument constructor passes this as the timeout and DEFAULT_BUFFER_SIZE, also 32368,
     * as the interval.
     */
    public static final int DEFAULT_TIMEOUT = 32368;

    public static final int DEFAULT_BUFFER_SIZE = 32368;

    protected static final String completedKey;

    protected static final String ownerKey;

    private static final String[] strings = new String[5];

    static {
        completedKey = decodeString(decodeChars(""));
        ownerKey = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
    }

    protected final long timeout;

    protected final long interval;

    /**
     * Raw map from type string to MessageListener; registering the same type again replaces the
     * earlier listener.
     */
    protected final Map handlers;

    protected final TaskExecutor executor;

    public HandlerRouter(long timeout, long interval) {
        // Both values are checked against zero with Assert.greater before being stored; they go
        // into every SessionState built in handle(RangeRequest2).
        Assert.greater(timeout, 0L, strings[2]);
        this.timeout = timeout;
        Assert.greater(interval, 0L, strings[1]);
        this.interval = interval;
        handlers = new HashMap();
        executor = new MultiThreadedExecutor(true);
    }

    public HandlerRouter() {
        this(DEFAULT_TIMEOUT, DEFAULT_BUFFER_SIZE);
    }

    public void registerHandler(String type, MessageListener handler) {
        Assert.notNull(type);
        Assert.notNull(handler);
        handlers.put(type, handler);
    }

    public void unregisterHandler(String type) {
        handlers.remove(type);
    }

    public MessageListener getHandler(String type) {
        return (MessageListener) handlers.get(type);
    }

    public String[] getHandlerNames() {
        Collection typesCollection = handlers.keySet();
        String types[] = new String[typesCollection.size()];
        // The array is sized to the key count so toArray fills it; names come in HashMap order,
        // which is unspecified.
        return (String[]) typesCollection.toArray(types);
    }

    public boolean accept(Session session) {
        // ConnectionService accepts the session before this router binds its request types; the
        // result is always true.
        new ConnectionService().accept(session);
        bindRequestTypes(session);
        return true;
    }

    public void handle(RangeRequest2 request) {
        Session session = request.getSession();
        long parentId = new SessionLookup(session).find().getId();
        SessionState state = new SessionState(session, parentId,
                request.getTimestamp(), timeout, request.getLength(), interval,
                request.getOffset(), false);
        // This tag is what handle(FlaggedDataCommand) checks to recognise states created by this
        // router.
        state.put(strings[0], ownerKey);

        try {
            new ExecuteStep(session, state).execute();
            new DataRangeCommand(session, state.getPosition(),
                    state.getOffset(), state.getEndPosition(),
                    state.getSize(), new byte[0]).send();
        } catch (HandleException error) {
            // On failure the peer gets a RangeRequest3 with status 4 and the state is destroyed;
            // finally marks the request handled either way.
            new RangeRequest3(session, request.getTimestamp(),
                    4L, strings[3], strings[4]).send();
            state.destroy();
        } finally {
            request.setHandled();
        }
    }

    public void handle(FlaggedDataCommand data) {
        Session session = data.getSession();

        try {
            SessionState state = new StateLoader(session, data.getOffset())
                    .load().getState();

            // States not tagged by this router, or already dispatched, get a ChannelIdEvent when a
            // reply is wanted; the return still runs finally.
            if (!ownerKey.equals(state.get(strings[0]))
                    || (state.get(completedKey) != null)) {
                if (data.isWantReply()) {
                    new ChannelIdEvent(session, state.getPosition()).send();
                }
                return;
            }

            boolean found = dispatchToHandler(session, data.getText(), state);

            // LongValueEvent means a handler was started; ChannelIdEvent covers an unknown type as
            // well as a declined handler or context copy.
            if (data.isWantReply()) {
                (found ? new LongValueEvent(session, state.getPosition())
                        : new ChannelIdEvent(session, state.getPosition()))
                        .send();
            }

        } catch (HandleException error) {
            // The reply uses the command's own id, since the state may have failed to load.
            if (data.isWantReply()) {
                new LongIdEventB(session, data.getId()).send();
            }
        } finally {
            data.setHandled();
        }
    }

    protected void bindRequestTypes(Session session) {
        session.bind(RangeRequest2.class, this);
        session.bind(FlaggedDataCommand.class, this);
    }

    protected boolean dispatchToHandler(Session session, String type,
            SessionState state) {
        // Lookup uses the exact type text; an unregistered type returns false before any context
        // is built.
        MessageListener handler = (MessageListener) handlers.get(type);

        if (handler == null)
            return false;

        ContextHandle context = new ContextHandle(session.getEnclosedContext(),
                state, true);

        // Returning false on a refusal or a failed copy leaves completedKey unset, so a later
        // command for the same state can try again.
        if (!handler.accept(context))
            return false;

        if (!propagateContext(session, context))
            return false;

        executor.addTask(new ConnectionTask2(context));
        // Set only after the task is queued, so only a started handler closes the state to further
        // commands.
        state.put(completedKey, Boolean.TRUE);
        return true;
    }

    protected boolean propagateContext(Session sender, Session receiver) {
        try {
            // Account, group and quota are copied in that order; any exception returns false, and
            // attributes already set on the receiver stay set.
            SessionAttributes.setAccount(SessionAttributes.getAccount(sender), receiver);
            SessionAttributes.setGroup(SessionAttributes.getGroup(sender), receiver);
            SessionAttributes.setQuota(SessionAttributes.getQuota(sender), receiver);

            return true;
        } catch (Exception error) {
            return false;
        }
    }

    // Reverses the XOR masking of an embedded string constant.
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 53);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] decodedString = encodedString;

        // The key cycles by index modulo 5, from 79 up to 53 at index 4, XORing the passed array
        // in place before interning.
        for (int i = 0, n = decodedString.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    decodedString[i] = (char) (decodedString[i] ^ 79);
                    break;
                case 1:
                    decodedString[i] = (char) (decodedString[i] ^ 57);
                    break;
                case 2:
                    decodedString[i] = (char) (decodedString[i] ^ 122);
                    break;
                case 3:
                    decodedString[i] = (char) (decodedString[i] ^ 10);
                    break;
                default:
                    decodedString[i] = (char) (decodedString[i] ^ 53);
                    break;
            }
        }

        return new String(decodedString).intern();
    }
}
