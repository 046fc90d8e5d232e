/*
 * Sends one manager message over a channel, reads the reply for the same session and routes it
 * back to this object. A reply routes to one of two handle methods: an OK reply ends the exchange
 * quietly and an error reply becomes an ExchangeException. Subclasses fix the message type through
 * T.
 */
package com.elrorio.inet.mft.subsystems.management.protocol.exchanges;

import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.subsystems.management.ExchangeException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class ManagerExchange < T extends ManagerMsg  > implements   OkMsg.OKMessageHandler,
                                                                    ErrorMsg.ErrorMessageHandler
{
    /**
     * Request sent by run; the constructor rejects null, so run can always read its session.
     */
    protected final T     message;


    /**
     * Prefix for the error text used when a reply cannot be routed to a handler.
     */
    private static final String errorPrefix =  decode(prepare(""));

    //= = = = = = = =   P U B L I C   = = = = = = = =

    public ManagerExchange(final T m)  {   Assert.notNull(m); message=m;}


    //------------------------------ Exchange -------------------------------

    public final void run(final MessageChannel channel) throws IOException
    {
        int count = RunTriggerExchange.runCount;
        // The write must come before the read, because the reply is read for the session of this
        // same message.
        channel.writeMessage(message);
        dispatch(channel.readMessage(message.getSession()),channel);
        if (AbstractEvent.flowState != 0)
        {
            count++;
            RunTriggerExchange.runCount = count;
        }
    }

    /**
     * An OK reply needs no action; returning normally lets run complete.
     */
    public void handle(OkMsg message, MessageChannel channel) throws Exception {/* empty */}

    public void handle(ErrorMsg message, MessageChannel channel)
            throws Exception
    {
        // Turns a server error reply into an ExchangeException built from the reply's code, so run
        // fails with it.
        throw new ExchangeException(message.getCode());
    }

    //= = = = = = = =   U T I L  I T I E S   = = = = = = = =



    protected void dispatch(ManagerMsg message, MessageChannel channel) throws ExchangeException
    {
        // The reply calls back a handle overload of this object. A ClassCastException becomes an
        // ExchangeException naming the reply. An ExchangeException is rethrown as is, so it is not
        // wrapped twice. Any other exception is wrapped, keeping its cause.
        try { message.accept(this, channel); }
        catch (ClassCastException e)         { throw new ExchangeException(errorPrefix + message); }
        catch (ExchangeException e)          { throw e; }
        catch (Exception e)                  { throw new ExchangeException(e); }
    }

    // first step of decoding the encoded string constants
    private static char[] prepare(String s)
    {
        // Only a one-character input is changed, by flipping bits with one constant; empty or
        // longer input passes through.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x2a;
        }
        return cs;
    }

    // xors the characters with a repeating five-value key
    private static String decode(char[] cs)
    {
        int length = cs.length;
        for (int i = 0; i < length; i++)
        {
            // The key depends on the position modulo 5, so index 7 gives 7 % 5 = 2 and uses the
            // third key.
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 42;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance for equal text.
        return new String(cs).intern();
    }
}
