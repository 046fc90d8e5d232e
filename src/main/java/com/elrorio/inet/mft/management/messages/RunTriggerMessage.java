/*
 * Asks for a named trigger in a named domain to be run, as a manager message. Both names are final
 * and are set only at construction. The Assembler writes the domain name and then the trigger name
 * as tagged strings, and restore reads them in the same order. accept hands the message to a
 * RunTriggerMessage.Handler. The class has no createOutgoing helper, so whoever builds a message
 * must supply the id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RunTriggerMessage extends ManagerMsg {

    private final String domainName;
    private final String triggerName;

    /**
     * Neither name is checked here, so whatever values are passed are stored as given.
     */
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

    /**
     * Any handler that is not a RunTriggerMessage.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RunTriggerMessage.Handler) handler).handle(this);
    }

    /**
     * Filled once at class load; getName uses slot 0, and getParametersString uses slot 1 with the
     * id appended.
     */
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

    /**
     * Each char is XORed in place with one of five position-dependent key values; here the fourth
     * and fifth values are the same.
     */
    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 79 : i % 5 == 1 ? 75 : i % 5 == 2 ? 120 : i % 5 == 3 ? 99 : 99))));
        }

        return (new String(cs)).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type number 500 identifies this message kind to the assembler set.
            return 500;
        }

        public Class getMessageClass() {
            return RunTriggerMessage.class;
        }

        public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
            // Domain first, then trigger; restore depends on this order, because the two strings
            // share one tag and cannot be told apart by it.
            RunTriggerMessage runTriggerMessage = (RunTriggerMessage) managerMsg;
            BinaryIo.writeString(runTriggerMessage.getDomainName(), tag, os);
            BinaryIo.writeString(runTriggerMessage.getTriggerName(), tag, os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            // The reads mirror store exactly: the first string is the domain and the second is the
            // trigger.
            String domainName = BinaryIo.readString(is, tag);
            String triggerName = BinaryIo.readString(is, tag);
            return new RunTriggerMessage(session, id, domainName, triggerName);
        }

        /**
         * One tag serves both fields and both directions.
         */
        private static final String tag = decodeString(prepareKey(""));

        /**
         * Only a one-character input is XORed with 75; any other input is returned as is.
         */
        private static char[] prepareKey(String s) {
            char[] cs = s.toCharArray();
            if (cs.length == 1) {
                int mask = 75;
                cs[0] = ((char)(cs[0] ^ mask));
            }
            return cs;
        }

        private static String decodeString(char[] cs) {
            int l = cs.length;
            for (int i = 0; i < l; i++) {
                cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 108 : i % 5 == 1 ? 101 : i % 5 == 2 ? 87 : i % 5 == 3 ? 62 : 75))));
            }

            return (new String(cs)).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(RunTriggerMessage message);
    }
}
