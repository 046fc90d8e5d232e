/*
 * Wraps a connected RemoteSession as a Resource, with an expiry time fixed at construction from
 * the descriptor's time to live less a two-second margin. close disconnects the session, logging
 * any failure at FINE and swallowing it, then closes the session's debug stream; isClosed reports
 * the session's connection state. asTransfer writes a separator line to the debug stream, when one
 * is set, before handing out the session. These session methods synchronize on the resource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteSession;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource implements Resource
{

    /**
     * Milliseconds taken off the lifetime, so the resource counts as expired shortly before the
     * full time to live runs out.
     */
    private final long TTL_DELTA = 2000L; // expire resource after deducting this from it's lifetime
    private final ResourceDescriptor descriptor;
    private final RemoteSession transfer;
    private final Long expirationTime;

    private static final String[] messages = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
    };

    public FileTransferResource(ResourceDescriptor descriptor, RemoteSession transfer)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Example: a time to live of 60000 ms gives an expiry 58000 ms after construction; one
        // below 2000 ms puts the expiry in the past, so isExpired is true at once; a null time to
        // live leaves expirationTime null and the resource never expires.
        expirationTime = this.descriptor.getTimeToLive() != null ? 
                new Long(System.currentTimeMillis() + this.descriptor.getTimeToLive().longValue() - TTL_DELTA) : 
                null;
    }

    public ResourceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public synchronized void close()
    {
        disconnectTransport();
        // Runs after the disconnect attempt whether or not it failed, since disconnectTransport
        // does not propagate exceptions.
        IOTools.close(transfer.getDebugStream());
    }

    public synchronized boolean isClosed()
    {
        return !transfer.isConnected();
    }

    public boolean isExpired()
    {
        // Not synchronized; it reads only the final expiry field and the clock.
        return expirationTime != null && System.currentTimeMillis() > expirationTime.longValue();
    }

    public synchronized RemoteSession asTransfer()
    {
        printDemarcationLine();
        return transfer;
    }

    protected void disconnectTransport()
    {
        try {
            transfer.disconnect();
        }
        catch (Exception e) {
            Logger.getLogger(messages[1]).log(Level.FINE, messages[2], e);
        }
    }

    protected void printDemarcationLine(){
        PrintStream logStream = transfer.getDebugStream();
        if (logStream != null){logStream.println(messages[0]);}
    }

    private static char[] toCharBuffer(final String encodedString) {
        char[] charBuffer = encodedString.toCharArray();
        if (charBuffer.length == 1) {charBuffer[0] ^= 60;}
        return charBuffer;
    }

    private static String decodeString(final char[] encodedBuffer)
    {
        for (int i = 0, n =  encodedBuffer.length; i < n; i++)
        {
            // Each char is XORed with one of five constants chosen by its index modulo 5, and the
            // resulting string is interned.
            encodedBuffer[i]^= (i % 5) == 0 ? 88:
                    (i % 5) == 1 ? 98:
                            (i % 5) == 2 ? 73:
                                    (i % 5) == 3 ? 33:60;
        }
        return new String(encodedBuffer).intern();
    }
}
