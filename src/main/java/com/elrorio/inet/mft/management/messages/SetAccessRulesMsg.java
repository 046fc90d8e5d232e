package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAccessRulesMsg extends ManagerMsg {

    private final String domainName;
    private final IPAccessRule[] rules;

    public static SetAccessRulesMsg createOutgoing(Session session, String domainName, IPAccessRule[] rules) {
        final GetIdRequest request = new GetIdRequest(session);
        final long id = request.fire().getId();
        return new SetAccessRulesMsg(session, id, domainName, rules);
    }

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

    @Override
    protected void accept(EventHandler handler) {
        ((SetAccessRulesMsg$Handler) handler).handle(this);
    }

    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 92;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 116 : i % 5 == 1 ? 43 : i % 5 == 2 ? 86 : i % 5 == 3 ? 15 : 92))));
        }

        return (new String(cs)).intern();
    }
}
