package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.SFTPClient;

import java.io.IOException;

/**
 * An action that copies files with SCP over SSH.
 */
public abstract class AbstractScpAction extends AbstractSshAction {

    protected SFTPClient createScp() throws IOException {
        SFTPClient scp = new SFTPClient(getSshParameters());
        scp.setLogStream(createDebugStream());
        return scp;
    }
}
