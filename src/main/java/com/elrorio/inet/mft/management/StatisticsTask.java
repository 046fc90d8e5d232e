package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the statistics of a domain.
 */
public final class StatisticsTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetStatisticsMsg.Assembler(), new StatisticsMsg.Assembler()};
    private final String domainName;
    private Statistics statistics;

    public StatisticsTask(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        StatisticsMsg answer = (StatisticsMsg) sendAndReceive(GetStatisticsMsg.createOutgoing(session, domainName), StatisticsMsg.class);
        statistics = answer.getStatistics();
    }
}
