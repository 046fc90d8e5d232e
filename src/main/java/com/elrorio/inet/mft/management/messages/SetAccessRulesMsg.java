/*
 * Sets the IP access rules for a named domain, as a manager message. createOutgoing fires a
 * GetIdRequest on the session to get a fresh id, then builds the message. Both fields are final
 * and must pass Assert.notNull. The Assembler writes the domain name as a tagged string followed
 * by the whole rules array as one object, and restore reads them back in that order. accept passes
 * the message to a SetAccessRulesMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg extends ManagerMsg {

    private final String domainName;
    private final IPAccessRule[] rules;

    /**
     * The id is taken from the result of a GetIdRequest fired on this session, before the
     * constructor runs.
     */
    public static SetAccessRulesMsg createOutgoing(Session session, String domainName, IPAccessRule[] rules) {
        final GetIdRequest request = new GetIdRequest(session);
        final long id = request.fire().getId();
        return new SetAccessRulesMsg(session, id, domainName, rules);
    }

    /**
     * Each argument goes through Assert.notNull before it is stored; messages rebuilt by restore
     * go through the same checks.
     */
    public SetAccessRulesMsg(Session session, long id, String domainName, IPAccessRule[] rules) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show in the message.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    //- ManagerMsg --------------------------------------- -----------------//

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * A handler of any other type makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetAccessRulesMsg.Handler) handler).handle(this);
    }

    /**
     * Built once at class load; getName reads slot 0, and getParametersString reads slot 1 with
     * the id appended.
     */
    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * Only a one-character input is XORed with 92; any other length comes back unchanged.
     */
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 92;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    /**
     * XORs each char with a key value chosen by its position modulo 5, so position 6 shares its
     * key with position 1, then interns the result.
     */
    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 116 : i % 5 == 1 ? 43 : i % 5 == 2 ? 86 : i % 5 == 3 ? 15 : 92))));
        }

        return (new String(cs)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type number 92 ties this assembler to SetAccessRulesMsg.
            return 92;
        }

        public Class getMessageClass() {
            return SetAccessRulesMsg.class;
        }

        public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
            // The domain name comes before the rules; restore reads in this order, so the two must
            // change together.
            SetAccessRulesMsg setAccessRulesMsg = (SetAccessRulesMsg) managerMsg;
            BinaryIo.writeString(setAccessRulesMsg.getDomainName(), tag, os);
            XmlObjectAssembler.store(setAccessRulesMsg.getRules(), os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            // The rules are read as one object and cast to IPAccessRule[]; a different stored type
            // fails with ClassCastException.
            String domainName = BinaryIo.readString(is, tag);
            IPAccessRule[] rules = (IPAccessRule[]) ((IPAccessRule[]) XmlObjectAssembler.restore(is));
            return new SetAccessRulesMsg(session, id, domainName, rules);
        }

        /**
         * Shared by store and restore so that the domain name is written and read with the same
         * tag.
         */
        private static final String tag = decodeString(prepareKey(""));

        /**
         * Only a one-character input is XORed with 124.
         */
        private static char[] prepareKey(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                int mask = 124;
                cs[0] = ((char)(cs[0] ^ mask));
            }
            return cs;
        }

        /**
         * Uses its own five-value key, cycling with the character index.
         */
        private static String decodeString(char[] cs) {
            int l = cs.length;
            for (int i = 0; i < l; i++) {
                cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 16 : i % 5 == 1 ? 103 : i % 5 == 2 ? 121 : i % 5 == 3 ? 125 : 124))));
            }

            return (new String(cs)).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetAccessRulesMsg message);
    }
}
