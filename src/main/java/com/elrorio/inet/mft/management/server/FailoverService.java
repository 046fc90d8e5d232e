package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverService extends ManagerServiceBase implements MessageHandler, GetFailoverServiceConfigurationMsg.Handler, SetFailoverServiceConfigurationMsg.Handler, SyncServerStateMsg.Handler {

    /**
     * Decoded once at class initialization into the labels used by toString, the log methods and
     * the error replies; each caller picks its text by fixed index.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };
    private static final ManagerMsgAssembler[] assemblers = {
            new GetFailoverServiceConfigurationMsg.Assembler(),
            new FailoverServiceConfigurationMsg.Assembler(),
            new SetFailoverServiceConfigurationMsg.Assembler(),
            new SyncServerStateMsg.Assembler(),
    };
    /**
     * Returned by loadConfiguration when the data file may not be read; it is not written back to
     * the file at that point.
     */
    private static final FailoverServiceConfiguration defaultConfiguration =
            new FailoverServiceConfiguration(
                    new ManagerConfiguration(decode(toChars("")), 10880, "", 10000L, false),
                    null, false, false
            );

    private final DataFile<FailoverServiceConfiguration> dataFile;
    private final String baseDirectory;
    private final String workDirectory;
    /**
     * Null until actualStart runs; afterwards it is replaced whole by each successful set request.
     */
    private FailoverServiceConfiguration configuration;
    /**
     * Assigned by startRunner and set back to null by stopRunner, so checkNotDuplicate treats null
     * as no active runner.
     */
    private ServiceRunner runner;


    /**
     * Only stores and checks arguments; nothing is loaded here. Because logCreation prints
     * toString, configuration and runner appear as null in that line.
     */
    public FailoverService(EventContext context, DataFile<FailoverServiceConfiguration> dataFile, String baseDirectory, String workDirectory) throws Exception {
        super(context);
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        Assert.notNull(baseDirectory);
        this.baseDirectory = baseDirectory;
        Assert.notNull(workDirectory);
        this.workDirectory = workDirectory;

        logCreation();
    }

    /**
     * Same teardown as actualStop, but without logging.
     */
    public synchronized void release()  {
        unbindContext();
        stopRunner();
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();

        session.bind(GetFailoverServiceConfigurationMsg.class, this);
        session.bind(SetFailoverServiceConfigurationMsg.class, this);
        session.bind(SyncServerStateMsg.class, this);

        registerAssemblers(session, assemblers);
    }

    public void handle(GetFailoverServiceConfigurationMsg msg) {
        // Sends whatever object configuration currently holds, which is null before actualStart.
        new FailoverServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetFailoverServiceConfigurationMsg msg) {
        try {
            FailoverServiceConfiguration newConfiguration = msg.getConfiguration();
            FailoverServiceConfiguration oldConfiguration = configuration;

            // The write comes before the assignment. If the write throws, the in-memory
            // configuration and the runner stay as they were, and the reply uses strings[14] with
            // the exception text.
            dataFile.write(newConfiguration);
            configuration = newConfiguration;

            // Order matters: disabling wins, a configuration that equals() reports as different
            // fully restarts the runner, and the force-start flips reach the live runner only when
            // equals() reports the two as equal.
            if (!newConfiguration.isEnabled()) {
                stopRunner();
            } else if (!oldConfiguration.equals(newConfiguration)) {
                // startRunner swallows its own failure by disabling and saving the configuration,
                // so this path still replies with success.
                restartRunner();
            } else if (!oldConfiguration.isForceStart() && newConfiguration.isForceStart()) {
                runner.setForceStart(true);
            } else if (oldConfiguration.isForceStart() && !newConfiguration.isForceStart()) {
                runner.setForceStart(false);
            }
            sendSuccess(msg);
        } catch (Exception e) {
            logWriteError(e);
            sendError(msg, strings[14], e.toString());
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(SyncServerStateMsg msg) {
        // Declared outside the try so the finally block can dispose it on every path.
        ServiceRunner parallelRunner = null;

        try {
            // A conflict reply uses strings[11] with an empty detail; any other failure is logged
            // and answered with strings[10].
            checkNotDuplicate(msg.getManagerConfiguration());

            parallelRunner = new ServiceRunner(context, baseDirectory, workDirectory, msg.getManagerConfiguration(), msg.getSubstitution());
            // Passes false as the second init argument, where startRunner passes true, and never
            // calls start. The runner exists only for the length of this call.
            parallelRunner.init(msg.isForceStart(), false);

            sendSuccess(msg);
        } catch (ConflictException e) {
            sendError(msg, strings[11], "");
        } catch (Exception e) {
            logStartError(e);
            sendError(msg, strings[10], e);
        } finally {
            IOTools.dispose(parallelRunner);
            msg.setHandled();
        }
    }

    public String toString() {
        return strings[2] + dataFile +
                strings[7] + baseDirectory + '\'' +
                strings[5] + strings[3] + configuration +
                strings[6] + runner +
                strings[4] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // Load, then log, then bind, then start: session handlers are bound before the runner
        // starts. An IOException from reading propagates out of actualStart.
        configuration = loadConfiguration();
        logConfiguration();

        logStarting();
        bindContext();

        if (configuration.isEnabled()) {
            startRunner();
        }
    }

    @Override
    protected void actualStop() {
        unbindContext();
        stopRunner();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private FailoverServiceConfiguration loadConfiguration() throws IOException {
        if (!dataFile.readAllowed()) {
            logNotReadable();
            return defaultConfiguration;
        }
        return dataFile.read();
    }

    private void bindContext() {
        context.bind(BindEvent.class, this);
    }

    private void unbindContext() {
        context.unbind(BindEvent.class, this);
    }

    private void startRunner() throws Exception {
        try {
            // The runner is assigned before init, so on failure stopRunner disposes the partly
            // initialized instance.
            runner = new ServiceRunner(context, baseDirectory, workDirectory, configuration.getManagerConfiguration(), configuration.getSubstitution());
            runner.init(configuration.isForceStart(), true);
            runner.start();
        } catch (Exception e) {
            stopRunner();
            logStartError(e);
            // The failure is not rethrown. The configuration is marked disabled and persisted, so
            // a later start does not retry until a set request enables it again.
            configuration.setEnabled(false);
            saveConfiguration();
        }
    }

    private void stopRunner() {
        IOTools.dispose(runner);
        runner = null;
    }

    private void restartRunner() throws Exception {
        stopRunner();
        startRunner();
    }

    /**
     * Write errors are only logged, so a failed save leaves the file out of step with memory.
     */
    private void saveConfiguration() {
        try {
            dataFile.write(configuration);
        } catch (Exception e) {
            logWriteError(e);
        }
    }

    private void checkNotDuplicate(ManagerConfiguration managerConfiguration) throws ConflictException {
        // Without an active runner no binding can conflict. Otherwise only the stored manager
        // configuration's binding is compared.
        if (runner != null) {
            if (configuration.getManagerConfiguration().isSameBinding(managerConfiguration)) {
                throw new ConflictException(null);
            }
        }
    }

    private void logCreation() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[0] + this);
        }
    }

    private void logConfiguration() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[13] + configuration);
        }
    }

    private void logStarting() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[16]);
        }
    }

    private void logStartError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[9], e);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[17]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[12]);
        }
    }

    private void logNotReadable() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, strings[15]);
        }
    }

    private void logWriteError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[8], e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a single-character input is first XORed with 0x51; others reach decode unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x51;
        }
        return cs;
    }

    // Restores an encoded string literal with a repeating five-value XOR key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // For example, index 3 gives 3 % 5 = 3 and key 89, and index 9 gives 9 % 5 = 4 and the
            // default key 81.
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 81;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
