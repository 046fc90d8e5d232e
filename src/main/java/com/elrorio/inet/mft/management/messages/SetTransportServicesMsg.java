/*
 * Carries a domain name with two arrays, service descriptors and configurations, as one manager
 * message. createOutgoing fetches a new id through GetIdRequest, and the constructor checks the
 * name and both arrays with Assert.notNull. The arrays are stored and returned by reference, so
 * changes made through the getters alter the message. The nested Assembler writes three records in
 * a fixed order: the domain string through BinaryIo, then each array through XmlObjectAssembler.
 * restore reads the records back in that same order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg extends ManagerMsg
{

    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    /**
     * Built once at class load; index 1 is returned by getName and index 0 prefixes the id.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public static SetTransportServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] serviceDescriptors, Configuration[] configurations)
    {
        // Fires a GetIdRequest on the session to obtain the id before the message is built.
        return new SetTransportServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, serviceDescriptors, configurations);
    }

    public SetTransportServicesMsg(Session session, long messageId, String domainName, ServiceDescriptor[] serviceDescriptors, Configuration[] configurations)
    {
        super(session, messageId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(serviceDescriptors);
        this.descriptors = serviceDescriptors;
        Assert.notNull(configurations);
        // The arrays are not copied and their lengths are not compared, so any correspondence
        // between descriptors and configurations rests with the caller.
        this.configurations = configurations;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor[] getDescriptors()
    {
        return descriptors;
    }

    public Configuration[] getConfigurations()
    {
        return configurations;
    }

    @Override
    public String getName()
    {
        return SetTransportServicesMsg.labels[1];
    }

    @Override
    public String getParametersString()
    {
        return SetTransportServicesMsg.labels[0] + id;
    }

    /**
     * The cast requires SetTransportServicesMsg.Handler; any other handler type gives
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetTransportServicesMsg.Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        // A single character is XORed with 0x24 here and with 0x1C in decode, a net change of
        // 0x38.
        if (cs.length == 1)
        {
            cs[0] ^= 0x24;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            // Keys follow position modulo five, so index 12 gives 12 % 5 = 2 and key 0x7E.
            switch (i % 5)
            {
                case 0:
                    key = 0x1C;
                    break;
                case 1:
                    key = 0x2A;
                    break;
                case 2:
                    key = 0x7E;
                    break;
                case 3:
                    key = 0xF;
                    break;
                default:
                    key = 0x24;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler
    {

        /**
         * The unqualified calls resolve to Assembler's own toChars and decode, which use their own
         * key table, and the result serves as the key for both writeString and readString.
         */
        private final static String fieldKey = decode(toChars(""));

        public int getMessageType()
        {
            return 134;
        }

        public Class getMessageClass()
        {
            return SetTransportServicesMsg.class;
        }

        public void store(ManagerMsg message, OutputStream stream) throws IOException
        {
            SetTransportServicesMsg messageT = (SetTransportServicesMsg) message;
            // Three records in order: the domain string, the descriptor array, then the
            // configuration array; restore reads them back in this sequence.
            BinaryIo.writeString(messageT.getDomainName(), fieldKey, stream);
            XmlObjectAssembler.store(messageT.getDescriptors(), stream);
            XmlObjectAssembler.store(messageT.getConfigurations(), stream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException
        {
            final String fieldDomainName = BinaryIo.readString(stream, Assembler.fieldKey);
            // Each restored record must be an array of the cast type, otherwise restore fails with
            // ClassCastException.
            final ServiceDescriptor[] fieldServiceDescriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(stream);
            final Configuration[] fieldConfigurations = (Configuration[]) XmlObjectAssembler.restore(stream);
            return new SetTransportServicesMsg(session, messageId, fieldDomainName, fieldServiceDescriptors, fieldConfigurations);
        }

        private static char[] toChars(String s)
        {
            char[] cs = s.toCharArray();
            if (cs.length == 1)
            {
                // A single character ends up XORed by 0x3E ^ 0x14 = 0x2A after decode.
                cs[0] ^= 0x3E;
            }
            return cs;
        }

        // XOR-decodes an obfuscated string constant
        private static String decode(char[] cs)
        {
            for (int i = 0; i < cs.length; i++)
            {
                int key;
                // Index 4 and every fifth index after it, such as 14, fall to the default key
                // 0x3E.
                switch (i % 5)
                {
                    case 0:
                        key = 0x14;
                        break;
                    case 1:
                        key = 0x41;
                        break;
                    case 2:
                        key = 0x1;
                        break;
                    case 3:
                        key = 0xC;
                        break;
                    default:
                        key = 0x3E;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    /**
     * Implementations are reached only through accept, which casts the handler it is given to this
     * interface.
     */
    public interface Handler extends EventHandler {
        void handle(SetTransportServicesMsg message);
    }
}
