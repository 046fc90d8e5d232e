package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetworkInterfaceInfo;

/**
 * Reads the licence of the server: what it allows and the server's network interfaces.
 */
public final class LicenseTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetLicenseMsg.Assembler(), new LicenseMsg.Assembler()};
    private LicenseInfo licenseInfo;
    private Class[] serviceClasses;
    private boolean loggingEnabled;
    private boolean auditEnabled;
    private NetworkInterfaceInfo[] networkInterfaces;

    public LicenseTask(EventContext context) {
        super(context);
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public Class[] getServiceClasses() {
        return serviceClasses;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        LicenseMsg answer = (LicenseMsg) sendAndReceive(GetLicenseMsg.createOutgoing(session), LicenseMsg.class);
        licenseInfo = answer.getLicense();
        serviceClasses = answer.getAllowedDescriptors();
        loggingEnabled = answer.isClientKeysAllowed();
        auditEnabled = answer.isAccountQuotaAllowed();
        networkInterfaces = answer.getInterfaces();
    }
}
