package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class RunTriggerMessage extends ManagerMsg {

    private final String domainName;
    private final String triggerName;

    public RunTriggerMessage(Session session, long id, String domainName, String triggerName) {
        super(session, id);
        this.domainName = domainName;
        this.triggerName = triggerName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTriggerName() {
        return triggerName;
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
        ((RunTriggerMessage$Handler) handler).handle(this);
    }

    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 99;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 79 : i % 5 == 1 ? 75 : i % 5 == 2 ? 120 : i % 5 == 3 ? 99 : 99))));
        }

        return (new String(cs)).intern();
    }
}
