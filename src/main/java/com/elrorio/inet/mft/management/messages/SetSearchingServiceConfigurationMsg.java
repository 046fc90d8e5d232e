/*
 * Carries a searching-service configuration as a manager message. createOutgoing gets a fresh id
 * from GetIdRequest and wraps the configuration. The nested Assembler writes only the
 * configuration through XmlObjectAssembler, and rebuilds the message from a session, an id passed
 * in separately and the stream. accept hands the message to a Handler, and the two labels built at
 * class load supply getName and getParametersString.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSearchingServiceConfigurationMsg extends ManagerMsg
{

    private final SearchingServiceConfiguration configuration;
    /**
     * Built once during static initialization by toChars then decode; index 0 is returned by
     * getName and index 1 prefixes the id in getParametersString.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public static SetSearchingServiceConfigurationMsg createOutgoing(Session session, SearchingServiceConfiguration searchingServiceConfiguration)
    {
        // The GetIdRequest is fired on the same session before construction, so an outgoing
        // message takes its id from that request rather than from the caller.
        return new SetSearchingServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), searchingServiceConfiguration);
    }

    public SetSearchingServiceConfigurationMsg(Session session, long messageId, SearchingServiceConfiguration searchingServiceConfiguration)
    {
        super(session, messageId);
        Assert.notNull(searchingServiceConfiguration);
        this.configuration = searchingServiceConfiguration;
    }

    public SearchingServiceConfiguration getConfiguration()
    {
        return this.configuration;
    }

    @Override
    public String getName()
    {
        return labels[0];
    }

    @Override
    public String getParametersString()
    {
        return SetSearchingServiceConfigurationMsg.labels[1] + id;
    }

    /**
     * Any handler that does not implement this class's Handler fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetSearchingServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        // Only a one-character input is altered here; decode then XORs it again with the index-0
        // key 0x1C, so its net change is 0xE ^ 0x1C = 0x12.
        if (cs.length == 1)
        {
            cs[0] ^= 0xE;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            // The key repeats every five characters, for example index 7 gives 7 % 5 = 2 and so
            // key 0x6E.
            switch (i % 5)
            {
                case 0:
                    key = 0x1C;
                    break;
                case 1:
                    key = 0x1E;
                    break;
                case 2:
                    key = 0x6E;
                    break;
                case 3:
                    key = 0x6A;
                    break;
                default:
                    key = 0xE;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // The array is overwritten in place, and interning makes equal results share one String
        // instance.
        return new String(cs).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SetSearchingServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 302;
        }

        public Class getMessageClass() {
            return SetSearchingServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetSearchingServiceConfigurationMsg msg = (SetSearchingServiceConfigurationMsg) message;
            // Only the configuration is written, so restore must read back exactly one
            // XmlObjectAssembler record; the id is not part of this payload.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            SearchingServiceConfiguration v0 = (SearchingServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SetSearchingServiceConfigurationMsg(session, id, v0);
        }
    }
}
