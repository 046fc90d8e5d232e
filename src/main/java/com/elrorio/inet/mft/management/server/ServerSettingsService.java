package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.LoginFailureBlocker;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

/**
 * The security settings of the server's management listener: the addresses allowed to connect,
 * the time a client has to sign in, and the blocking of addresses after failed sign-ins. The
 * management client reads and sets them.
 */
public class ServerSettingsService extends ManagerServiceBase implements MessageHandler, LimitEventHandler,
        GetSecurityServiceConfigurationMsg.Handler, SetSecurityServiceConfigurationMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetSecurityServiceConfigurationMsg.Assembler(),
            new SecurityServiceConfigurationMsg.Assembler(),
            new SetSecurityServiceConfigurationMsg.Assembler()
    };

    private final DataFile<SecurityServiceConfiguration> dataFile;
    private SecurityServiceConfiguration configuration;
    private IPAccessController accessController;
    private LoginFailureBlocker failureBlocker;

    public ServerSettingsService(EventContext context, DataFile<SecurityServiceConfiguration> dataFile) throws IOException {
        super(context);
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        apply(dataFile.readAllowed() ? dataFile.read() : new SecurityServiceConfiguration());
        context.bind(BindEvent.class, this);
        context.bind(LimitEvent.class, this);
        logger.log(Level.INFO, getClass().getSimpleName());
    }

    public synchronized SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetSecurityServiceConfigurationMsg.class, this);
        session.bind(SetSecurityServiceConfigurationMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(LimitEvent event) {
        Long timeout = configuration.getAuthenticationTimeout();
        if (timeout != null) {
            event.setLimit(timeout);
        }
    }

    public synchronized void handle(GetSecurityServiceConfigurationMsg msg) {
        new SecurityServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
        try {
            dataFile.write(msg.getConfiguration());
            apply(msg.getConfiguration());
            sendSuccess(msg);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.toString(), e);
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    /** Puts the settings in force: the address rules and the blocking of failed sign-ins. */
    private void apply(SecurityServiceConfiguration newConfiguration) {
        if (accessController != null) {
            accessController.destroy();
        }
        if (failureBlocker != null) {
            failureBlocker.destroy();
            failureBlocker = null;
        }
        configuration = newConfiguration;
        IPAccessRule[] rules = configuration.getRules();
        accessController = new IPAccessController(context, rules != null ? rules : new IPAccessRule[0]);
        Integer attempts = configuration.getMaxAuthenticationAttempts();
        if (attempts != null && attempts.intValue() > 0) {
            failureBlocker = new LoginFailureBlocker(context, attempts.intValue(),
                    value(configuration.getMaxAuthenticationTimeout()), value(configuration.getRestoringTimeout()));
        }
    }

    private static long value(Long value) {
        return value != null ? value.longValue() : 0L;
    }
}
