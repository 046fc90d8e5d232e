package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteReportMsg extends ManagerMsg {
	
    private final String domainName;
    private final String reportName;

    public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
        return new DeleteReportMsg(session, new GetIdRequest(session).fire().getId(), domainName, reportName);
    }

    public DeleteReportMsg(Session session, long msgId, String domainName, String reportName) {
        super(session, msgId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        return labels[2] + id + labels[0] + domainName + labels[1] + reportName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DeleteReportMsg$Handler) handler).handle(this);
    }

    private static final String[] labels = {
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            ""))};

    private static char[] scramble(String val) {
        char[] chars = val.toCharArray();
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 3);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x4c);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x18);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x2d);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x4f);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
