package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Represents IP Access rules importing.
 *
 *
 * @see ManagerMsg
 * @see com.elrorio.inet.mft.security.IPAccessRule
 */
public class AccessRulesMsg extends ManagerMsg {
    /**
     * Returns imported access rules instances.
     *
     * @return  Imported access rules instances.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    /**
     * Returns message name.
     *
     * @return  Message name.
     */
    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Returns message parameters string.
     *
     * @return  Message parameters string.
     */
    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccessRulesMsg.Handler) handler).handle(this);
    }

    private final IPAccessRule[] rules;

    /**
     * Creates instance of <code>AccessRulesMsg</code>.
     *
     * @param   session     Session with a client.
     * @param   id          Message id.
     * @param   rules       Imported access rules.
     */
    public AccessRulesMsg(Session session, long id, IPAccessRule[] rules) {
        super(session, id);

        Assert.notNull(rules);

        this.rules = rules;
    }

    // Applies the single-character key to strings shorter than two characters.
    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 122;
        }
        return chars;
    }

    // Decodes a masked string with a five-value rolling XOR key.
    private static String decode(char[] chars) {
        for (int index = 0, size = chars.length; index < size; index++) {
            chars[index] ^= (index % 5) > 3 ? 122 : (index % 5) > 2 ? 119
                  : (((index % 5) > 1) ? 63 : (((index % 5) > 0) ? 103 : 108));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decode(prepare("")), decode(prepare(""))};

    public interface Handler extends EventHandler {
        void handle(AccessRulesMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 91;
        }

        public Class getMessageClass() {
            return AccessRulesMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            AccessRulesMsg msg = (AccessRulesMsg) message;
            XmlObjectAssembler.store(msg.getRules(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            IPAccessRule[] v0 = (IPAccessRule[]) XmlObjectAssembler.restore(input);
            return new AccessRulesMsg(session, id, v0);
        }
    }
}
