/*
 * Carries a domain name and a service descriptor as a manager message. createOutgoing fetches a
 * new id through GetIdRequest. The nested Assembler writes the domain name with BinaryIo and then
 * the descriptor with XmlObjectAssembler, and restore reads them back in that same order.
 * Assembler declares its own toChars and decode, which shadow the outer pair inside it, so its
 * field key comes from a separate key table. accept dispatches the message to a Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg extends ManagerMsg
{

    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Built once at class load; getName returns index 1 and getParametersString prefixes the id
     * with index 0.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public static SetSyslogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor serviceDescriptor)
    {
        // The id comes from a GetIdRequest fired on the same session before the message is
        // constructed.
        return new SetSyslogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, serviceDescriptor);
    }

    public SetSyslogServiceMsg(Session session, long messageId, String domainName, ServiceDescriptor serviceDescriptor)
    {
        super(session, messageId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Only the domain name goes through Assert.notNull, so the descriptor may be null and
        // store then passes it to XmlObjectAssembler as it is.
        this.descriptor = serviceDescriptor;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String getName()
    {
        return SetSyslogServiceMsg.labels[1];
    }

    @Override
    public String getParametersString()
    {
        return SetSyslogServiceMsg.labels[0] + id;
    }

    /**
     * Any handler that does not implement SetSyslogServiceMsg.Handler fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((SetSyslogServiceMsg.Handler) handler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        // A one-character input is XORed with 0xD here and with the index-0 key 0x26 in decode, a
        // net change of 0x2B.
        if (cs.length == 1)
        {
            cs[0] ^= 0xD;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            // The key follows the position modulo five, for example index 6 gives 6 % 5 = 1 and so
            // key 0x50.
            switch (i % 5)
            {
                case 0:
                    key = 0x26;
                    break;
                case 1:
                    key = 0x50;
                    break;
                case 2:
                    key = 0xB;
                    break;
                case 3:
                    key = 0xC;
                    break;
                default:
                    key = 0xD;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler
    {

        /**
         * Unqualified toChars and decode here resolve to Assembler's own methods, so this value
         * uses the second key table; the same value is passed to writeString and to readString.
         */
        private final static String fieldKey = decode(toChars(""));

        public int getMessageType()
        {
            return 200;
        }

        public Class getMessageClass()
        {
            return SetSyslogServiceMsg.class;
        }

        public void store(ManagerMsg message, OutputStream stream) throws IOException
        {
            SetSyslogServiceMsg messageT = (SetSyslogServiceMsg) message;
            // The domain name is written first and the descriptor second, and restore relies on
            // this order.
            BinaryIo.writeString(messageT.getDomainName(), Assembler.fieldKey, stream);
            XmlObjectAssembler.store(messageT.getDescriptor(), stream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException
        {
            // Reads must mirror store: the string first with the same fieldKey, then one
            // XmlObjectAssembler record cast to ServiceDescriptor.
            final String fieldDomainName = BinaryIo.readString(stream, fieldKey);
            final ServiceDescriptor fieldServiceDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(stream);
            return new SetSyslogServiceMsg(session, messageId, fieldDomainName, fieldServiceDescriptor);
        }

        private static char[] toChars(String s)
        {
            char[] cs = s.toCharArray();
            if (cs.length == 1)
            {
                // For a single character the net change after decode is 0x21 ^ 0x1C = 0x3D.
                cs[0] ^= 0x21;
            }
            return cs;
        }

        // XOR-decodes an obfuscated string constant
        private static String decode(char[] cs)
        {
            for (int i = 0; i < cs.length; i++)
            {
                int key;
                // The table differs from the outer decode; for example index 9 gives 9 % 5 = 4 and
                // so the default key 0x21.
                switch (i % 5)
                {
                    case 0:
                        key = 0x1C;
                        break;
                    case 1:
                        key = 0x1D;
                        break;
                    case 2:
                        key = 0x1B;
                        break;
                    case 3:
                        key = 0x2C;
                        break;
                    default:
                        key = 0x21;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Implementations receive the message through accept, which casts the handler it is given to
     * this interface.
     */
    public interface Handler extends EventHandler {
        void handle(SetSyslogServiceMsg message);
    }
}
