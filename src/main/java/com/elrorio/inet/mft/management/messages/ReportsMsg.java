/*
 * Delivers an array of reports as one manager message. The Assembler writes the whole array as a
 * single object through XmlObjectAssembler, and restore casts what it reads back to Report[]
 * before rebuilding the message. accept hands the message to a ReportsMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {

    private final Report[] reports;

    /**
     * The array must pass Assert.notNull. The same reference is kept and returned by getReports,
     * so later changes to its elements are visible through the message.
     */
    public ReportsMsg(Session session, long id, Report[] reports) {
        super(session, id);
        Assert.notNull(reports);
        this.reports = reports;
    }

    public Report[] getReports() {
        return reports;
    }

    //- ManagerMsg --------------------------------------- -----------------//

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportsMsg.Handler) handler).handle(this);
    }

    /**
     * Built once at class initialisation; getName reads slot 1, and getParametersString reads slot
     * 0 followed by the id.
     */
    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 9;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    /**
     * Each char is XORed with a key value picked by its position modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 86 : i % 5 == 1 ? 112 : i % 5 == 2 ? 125 : i % 5 == 3 ? 71 : 9))));
        }

        return (new String(cs)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ReportsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type number 101 ties this assembler to ReportsMsg.
            return 101;
        }

        public Class getMessageClass() {
            return ReportsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            ReportsMsg msg = (ReportsMsg) message;
            XmlObjectAssembler.store(msg.getReports(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // If the stored object is not a Report[], this cast fails with ClassCastException.
            Report[] v0 = (Report[]) XmlObjectAssembler.restore(input);
            return new ReportsMsg(session, id, v0);
        }
    }
}
