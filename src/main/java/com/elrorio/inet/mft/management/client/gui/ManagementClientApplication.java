package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagerBootstrap;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import java.security.Security;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** The Swing management client: sets the manager client and the main window going. */
public class ManagementClientApplication extends CommonEventContext {

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new ManagementClientApplication().start();
    }

    ManagementClientApplication() throws Exception {
        new ManagerBootstrap(this);
        new AppInitHandler(this);
        new ErrorNotifier(this);
        new InitApplicationRequest(this).fire();
    }

    void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }
}
