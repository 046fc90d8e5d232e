package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Represents default configurations related information.
 *
 *
 * @see ManagerMsg
 * @see Configuration
 */
public class DefaultConfigurationsMsg extends ManagerMsg {
    /**
     * Returns array containing information about default configurations properties.
     *
     * @return  Array containing information about default configurations properties.
     */
    public Configuration[] getConfigurations() {
        return configurations;
    }

    /**
     * Returns message name.
     *
     * @return  Message name.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Returns message parameters string.
     *
     * @return  Message parameters string.
     */
    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DefaultConfigurationsMsg.Handler) handler).handle(this);
    }

    private final Configuration[] configurations;

    /**
     * Creates instance of <code>DefaultConfigurationsMsg</code>.
     *
     * @param   session             Session with a client.
     * @param   id                  Message id.
     * @param   configurations      Array containing information about configurations properties.
     */
    public DefaultConfigurationsMsg(Session session, long id, Configuration[] configurations) {
        super(session, id);

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 27 : (index % 5) > 2 ? 80
                  : (((index % 5) > 1) ? 116 : (((index % 5) > 0) ? 15 : 75));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};

    public interface Handler extends EventHandler {
        void handle(DefaultConfigurationsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 36;
        }

        public Class getMessageClass() {
            return DefaultConfigurationsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            DefaultConfigurationsMsg msg = (DefaultConfigurationsMsg) message;
            XmlObjectAssembler.store(msg.getConfigurations(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            Configuration[] v0 = (Configuration[]) XmlObjectAssembler.restore(input);
            return new DefaultConfigurationsMsg(session, id, v0);
        }
    }
}
