/*
 * Carries a domain name and a time-access service descriptor as a manager message. Unlike the
 * neighbouring messages it has no createOutgoing factory, so the caller must supply the message
 * id. Both values are checked with Assert.notNull. The nested Assembler writes the domain name
 * with BinaryIo and the descriptor with XmlObjectAssembler, and reads them back in the same order.
 * getParametersString formats the id and the domain name through a pattern built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTimeAccessServiceMessage extends ManagerMsg
{

    private final String domainName;
    private final TimeAccessServiceDescriptor descriptor;
    /**
     * Index 0 is the name, and index 1 is a String.format pattern applied to the id and the domain
     * name.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    /**
     * Both constructor paths, the direct call and Assembler.restore, pass an explicit messageId;
     * no GetIdRequest is made in this class.
     */
    public SetTimeAccessServiceMessage(Session session, long messageId, String domainName, TimeAccessServiceDescriptor serviceDescriptor)
    {
        super(session, messageId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(serviceDescriptor);
        this.descriptor = serviceDescriptor;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public TimeAccessServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String getName()
    {
        return SetTimeAccessServiceMessage.labels[0];
    }

    @Override
    public String getParametersString()
    {
        // The arguments are the id and then the domain name; a pattern with more than two
        // specifiers would throw MissingFormatArgumentException, while unused extra arguments are
        // ignored.
        return String.format(SetTimeAccessServiceMessage.labels[1], id, domainName);
    }

    /**
     * The handler must implement SetTimeAccessServiceMessage.Handler, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetTimeAccessServiceMessage.Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        // A single character is XORed with 0x9 here and with 0x4A in decode, a net change of 0x43.
        if (cs.length == 1)
        {
            cs[0] ^= 0x9;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            // The key depends on the position modulo five, so index 5 returns to case 0 and key
            // 0x4A.
            switch (i % 5)
            {
                case 0:
                    key = 0x4A;
                    break;
                case 1:
                    key = 0x43;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x6D;
                    break;
                default:
                    key = 0x9;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler
    {

        /**
         * Inside Assembler the unqualified toChars and decode refer to its own shadowing methods;
         * the same key is used for writeString and readString.
         */
        private final static String fieldKey = decode(toChars(""));

        public int getMessageType()
        {
            return 600;
        }

        public Class getMessageClass()
        {
            return SetTimeAccessServiceMessage.class;
        }

        public void store(ManagerMsg message, OutputStream stream) throws IOException
        {
            SetTimeAccessServiceMessage messageT = (SetTimeAccessServiceMessage) message;
            // The domain string comes before the descriptor record, and restore reads them in this
            // sequence.
            BinaryIo.writeString(messageT.getDomainName(), Assembler.fieldKey, stream);
            XmlObjectAssembler.store(messageT.getDescriptor(), stream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream stream) throws IOException
        {
            final String fieldDomainName = BinaryIo.readString(stream, fieldKey);
            // The record read must be a TimeAccessServiceDescriptor, otherwise the cast fails with
            // ClassCastException.
            final TimeAccessServiceDescriptor fieldServiceDescriptor = (TimeAccessServiceDescriptor) XmlObjectAssembler.restore(stream);
            return new SetTimeAccessServiceMessage(session, messageId, fieldDomainName, fieldServiceDescriptor);
        }

        private static char[] toChars(String s)
        {
            char[] cs = s.toCharArray();
            if (cs.length == 1)
            {
                // A one-character input ends up XORed by 0x24 ^ 0x7F = 0x5B after decode.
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
                // For example index 3 uses key 0x2B, and index 8 uses it again because 8 % 5 = 3.
                switch (i % 5)
                {
                    case 0:
                        key = 0x7F;
                        break;
                    case 1:
                        key = 0x7E;
                        break;
                    case 2:
                        key = 0x38;
                        break;
                    case 3:
                        key = 0x2B;
                        break;
                    default:
                        key = 0x24;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }

    }

    public interface Handler extends EventHandler
    {

        void handle(SetTimeAccessServiceMessage message);

    }
}
