/*
 * Asks a server to run one trigger by sending a single request and turning the reply into success
 * or an ExchangeException. run writes the request and reads the reply for its session. The reply
 * is passed to dispatch, which calls back the matching handle method. It keeps its own copy of the
 * routing and error handling rather than sharing code with other exchange classes.
 */
package com.elrorio.inet.mft.subsystems.management.protocol.exchanges;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.subsystems.management.ExchangeException;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class RunTriggerExchange implements  OkMsg.OKMessageHandler,
                                            ErrorMsg.ErrorMessageHandler
{
    /**
     * Built once in the constructor and sent on every call to run.
     */
    private final RunTriggerMessage         request;


    /**
     * Static counter shared across exchange classes.
     */
    public static  int runCount;


    /**
     * Prefix for the error text when a reply cannot be routed to a handler.
     */
    private static final String errorPrefix = decode(prepare(""));

    //= = = = = = = =   P U B L I C   = = = = = = = =

    public RunTriggerExchange(
        final Session session,
        final long triggerId,
        final String triggerName,
        final String serverName)
    {
        // The request carries the session that run later uses to read the matching reply.
        request = new RunTriggerMessage(session,triggerId,triggerName,serverName);
    }


    //------------------------------ Exchange -------------------------------

    public void run(final MessageChannel channel) throws IOException
    {
        int count = runCount;
        // The request goes out first; the following read waits for the reply in the same session.
        channel.writeMessage(request);
        dispatch(channel.readMessage(request.getSession()),channel);
        if (count != 0)
        {
            int state = AbstractEvent.flowState;
            state++;
            AbstractEvent.flowState = state;
        }
    }

    /**
     * An OK reply means the trigger request was accepted; nothing else is done.
     */
    public void handle(OkMsg message, MessageChannel channel) throws Exception {/* empty */}

    public void handle(ErrorMsg message, MessageChannel channel) throws Exception
    {
        // An error reply is raised as an ExchangeException built from its code, which propagates
        // out of run.
        throw new ExchangeException(message.getCode());
    }

    //= = = = = = = =   U T I L  I T I E S   = = = = = = = =



    protected void dispatch(ManagerMsg message, MessageChannel channel) throws ExchangeException
    {
        // A ClassCastException during routing becomes an ExchangeException whose text is the
        // prefix plus the reply. An ExchangeException from a handler passes through unwrapped.
        // Other exceptions are wrapped with their cause kept.
        try { message.accept(this, channel); }
        catch (ClassCastException e){ throw new ExchangeException(errorPrefix + message); }
        catch (ExchangeException e) { throw e; }
        catch (Exception e) { throw new ExchangeException(e); }
    }

    // first step of decoding the encoded string constants
    private static char[] prepare(String s)
    {
        // Only input of exactly one character is altered; empty input yields an empty array.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 1;
        }
        return cs;
    }

    // xors the characters with a repeating five-value key
    private static String decode(char[] cs)
    {
        int length = cs.length;
        for (int i = 0; i < length; i++)
        {
            // The key repeats every five characters; for example, index 9 gives 9 % 5 = 4 and so
            // uses the default key.
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 1;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Returns the interned form of the result.
        return new String(cs).intern();
    }
}
