/*
 * Runs an external document converter as a managed service and serves its settings over management
 * sessions. Starting runs the script named by START_SERVICE_SCRIPT and then subscribes to attach
 * and bind events. An attach routes the domain's ConvertDocumentRequest messages here, and a bind
 * routes the get and set configuration messages here. The configuration is read from a
 * ConfigurationFile, falling back to DEFAULT_CONFIG. It is reloaded on a get when the file has
 * changed, and written and followed by a script restart on a set. Each conversion runs a
 * subprocess whose arguments come from the current configuration.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.ConvertDocumentRequest;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.ManagementListener;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.BindEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentViewerService extends AbstractService<EventContext> implements HttpsRestartListener, MessageHandler,
        GetDocumentViewerConfigurationMsg.Handler, SetDocumentViewerConfigurationMsg.Handler, ManagementListener {

    /**
     * Resolved against scriptsDir by runScript; run by actualStart and as the second step of
     * restartService.
     */
    private static final String START_SERVICE_SCRIPT = decode(unmask(""));
    /**
     * Run by actualStop and as the first step of restartService, so a stop failure during a
     * restart skips the start.
     */
    private static final String STOP_SERVICE_SCRIPT = decode(unmask(""));

    // Decoded string table
    private static final String[] STRINGS = {
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))
    };

    /**
     * One shared fallback instance, port 18580, returned whenever the file cannot be read or
     * reading it throws.
     */
    private static final DocumentViewerConfiguration DEFAULT_CONFIG = new DocumentViewerConfiguration("", 18580, "", "");

    /**
     * Registered on every bound session so the three configuration message types can be assembled
     * there.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetDocumentViewerConfigurationMsg.Assembler(),
            new DocumentViewerConfigurationMsg.Assembler(),
            new SetDocumentViewerConfigurationMsg.Assembler()
    };

    /**
     * Passed by absolute path as an argument in every conversion command.
     */
    private final File converter;
    /**
     * Serves both as the parent of the script files and as the working directory the scripts run
     * in.
     */
    private final File scriptsDir;
    private final ConfigurationFile configurationFile;
    private final Logger logger;

    /**
     * Replaced as a whole, never mutated; the synchronized get/set handlers swap it, and
     * createConvertCommand reads it for each conversion, so a set affects later conversions.
     */
    private DocumentViewerConfiguration configuration;

    /**
     * The configuration is loaded here rather than at start, so toString, the get handler and
     * conversions have a value at once; pathToDocumentViewer must be non-null.
     */
    public DocumentViewerService(String pathToDocumentViewer) throws Exception {
        super();
        Assert.notNull(pathToDocumentViewer);
        converter = new File(pathToDocumentViewer, STRINGS[17] + File.separator + STRINGS[18]);
        scriptsDir = new File(pathToDocumentViewer, STRINGS[16]);
        configurationFile = new ConfigurationFile(new File(pathToDocumentViewer));
        logger = Logger.getLogger(STRINGS[15]);
        configuration = restoreConfiguration();
        logInstanceCreated();
        logInstanceParameters();
    }

    /**
     * Only arrives after attach() has run in actualStart.
     */
    public void handle(AttachEvent event) {
        event.getDomain().bind(ConvertDocumentRequest.class, this);
    }

    /**
     * Runs once per bound session; synchronized like the configuration handlers it wires up.
     */
    public synchronized void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetDocumentViewerConfigurationMsg.class, this);
        session.bind(SetDocumentViewerConfigurationMsg.class, this);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * Reloads only when configurationFile reports a change; if reloading fails, the previous
     * configuration is kept and still sent as the reply, and the message is marked handled either
     * way.
     */
    public synchronized void handle(GetDocumentViewerConfigurationMsg msg) {
        try {
            if (configurationFile.isModified()) {
                configuration = restoreConfiguration();
            }
        } catch (Exception e) {
            logErrorRestoringConfiguration(e);
        }
        new DocumentViewerConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    /**
     * Writes the file before swapping the in-memory value, so a failed write leaves the
     * configuration unchanged; a restart happens only when the new value differs from the old by
     * equals.
     */
    public synchronized void handle(SetDocumentViewerConfigurationMsg msg) {
        DocumentViewerConfiguration oldConfig = configuration;
        DocumentViewerConfiguration newConfig = msg.getConfiguration();
        try {
            // Example: a host of "   " trims to length 0, so nothing is written or restarted, yet
            // the success reply below is still sent.
            if (newConfig.getHost().trim().length() != 0) {
                configurationFile.write(newConfig);
                configuration = newConfig;
                if (!oldConfig.equals(newConfig)) {
                    restartService();
                }
            }
            ManagerServiceBase.sendSuccess(msg);
        } catch (ScriptException e) {
            // Only the in-memory value is reverted; the file written above keeps the new
            // configuration.
            configuration = oldConfig;
            logErrorRestartingService(e);
            ManagerServiceBase.sendError(msg.getSession(), msg.getId(), STRINGS[1], "");
        } catch (Exception e) {
            logErrorSettingConfiguration(e);
            ManagerServiceBase.sendError(msg.getSession(), msg.getId(), STRINGS[1], "");
        } finally {
            // Reached on success and on both error paths, so the message is always marked handled.
            msg.setHandled();
        }
    }

    /**
     * Any exception, including a non-zero converter exit, is handed to request.setError instead of
     * being thrown. The result file and the file deleted afterwards are both named by formatting
     * the request name.
     */
    public void handle(ConvertDocumentRequest request) {
        String filename = request.getName();
        String inputPath = request.getSourcePath();
        File outputDir = new File(request.getDirectory());
        String outputPath = new File(outputDir, request.getName()).getAbsolutePath();

        // The mkdirs result is ignored; if the directory still cannot be made, the converter's
        // failure surfaces through the exit check.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        try {
            // A null directory makes ProcessBuilder start the converter in this process's working
            // directory.
            boolean success = runAndWait(null, createConvertCommand(inputPath, outputPath));
            if (!success) {
                throw new ConvertionException(String.format(STRINGS[12], inputPath));
            }
            File convertedFile = getConvertedFile(outputDir, filename);
            File rudimentaryFile = getRudimentaryFile(outputDir, filename);
            // The delete result is ignored, so a missing file is not an error.
            rudimentaryFile.delete();
            request.setResult(new Document(filename, convertedFile));
        } catch (Exception e) {
            request.setError(e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[7] + converter +
                STRINGS[6] + scriptsDir +
                STRINGS[8] + configurationFile +
                STRINGS[9] + configuration + '}';
    }

    /**
     * Script failures are only logged inside startService, so attach still runs; requests are
     * accepted only after the script has been launched.
     */
    @Override
    protected void actualStart() throws Exception {
        startService();
        logServiceStarted();
        attach();
    }

    /**
     * Detaching first stops new conversion and management bindings before the stop script runs.
     */
    @Override
    protected void actualStop() {
        detach();
        stopService();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Throwable is caught, not just Exception, so even an Error while parsing falls back to
     * DEFAULT_CONFIG instead of failing construction or a get.
     */
    private DocumentViewerConfiguration restoreConfiguration() throws IOException {
        DocumentViewerConfiguration toReturn;
        if (!configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();
            toReturn = DEFAULT_CONFIG;
        } else {
            try {
                toReturn = configurationFile.read();
            } catch (Throwable e) {
                logErrorRestoringConfiguration(e);
                toReturn = DEFAULT_CONFIG;
            }
        }
        return toReturn;
    }

    private void attach() {
        context.bind(AttachEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    private void detach() {
        context.unbind(AttachEvent.class, this);
        context.unbind(BindEvent.class, this);
    }

    /**
     * Swallows every Throwable so that actualStart goes on to log and attach.
     */
    private void startService() {
        try {
            runScript(START_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStartingService(e);
        }
    }

    private void stopService() {
        try {
            runScript(STOP_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStoppingService(e);
        }
    }

    private void restartService() throws ScriptException {
        runScript(STOP_SERVICE_SCRIPT);
        runScript(START_SERVICE_SCRIPT);
    }

    /**
     * A non-zero exit throws inside the try and is caught and wrapped again, so callers always get
     * a ScriptException with a cause.
     */
    private void runScript(String scriptName) throws ScriptException {
        try {
            File script = new File(scriptsDir, scriptName);
            if (!runAndWait(scriptsDir, script.getCanonicalPath())) {
                throw new ScriptException();
            }
        } catch (Exception e) {
            throw new ScriptException(e);
        }
    }

    private File getConvertedFile(File outputDir, String filename) {
        return new File(outputDir, String.format(STRINGS[11], filename));
    }

    private File getRudimentaryFile(File outputDir, String filename) {
        return new File(outputDir, String.format(STRINGS[29], filename));
    }

    /**
     * stderr is merged into stdout and read to end of stream before waitFor, so the child cannot
     * block on a full output pipe; returns true only for exit code 0.
     */
    private boolean runAndWait(File outputDir, String... command) throws Exception {
        Process subprocess = new ProcessBuilder(command).directory(outputDir).redirectErrorStream(true).start();
        logProcessOutput(subprocess);
        return subprocess.waitFor() == 0;
    }

    /**
     * Builds eight fixed-order arguments; each setting is one argument with its prefix
     * concatenated, and the port is boxed for the formatted host-and-port entry.
     */
    private String[] createConvertCommand(String inputPath, String outputPath) {
        return new String[]{
                STRINGS[23],
                STRINGS[28],
                converter.getAbsolutePath(),
                String.format(STRINGS[26],
                        configuration.getHost(),
                        Integer.valueOf(configuration.getPort())),
                STRINGS[27] + configuration.getCustomerId(),
                STRINGS[22] + configuration.getLicenseKey(),
                STRINGS[24] + inputPath,
                STRINGS[25] + outputPath
        };
    }

    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, STRINGS[14]);
    }

    /**
     * The level check matters here because building the message calls toString on this service.
     */
    private void logInstanceParameters() {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, STRINGS[4] + this);
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, STRINGS[5]);
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, STRINGS[21]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, STRINGS[2]);
    }

    private void logConfigurationFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, STRINGS[20]);
    }

    private void logErrorRestoringConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, STRINGS[10], e);
    }

    private void logErrorRestartingService(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, STRINGS[3], e);
    }

    private void logErrorSettingConfiguration(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, STRINGS[0], e);
    }

    /**
     * Start failures are logged at FINE, unlike stop failures, which are logged at WARNING.
     */
    private void logErrorStartingService(Throwable e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, STRINGS[13], e);
    }

    private void logErrorStoppingService(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, STRINGS[19], e);
    }

    /**
     * The output is read to the end whatever the log level, which drains the pipe; each line is
     * tab-prefixed and the whole text is logged once.
     */
    private void logProcessOutput(Process subprocess) {
        BufferedReader out = null;
        try {
            out = new BufferedReader(new InputStreamReader(subprocess.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = out.readLine()) != null) {
                sb.append("\t").append(line).append(STRINGS[30]);
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, sb.toString());
            }
        } catch (Exception e) {
            // Only a fixed message is logged; the exception is not attached.
            logger.log(Level.WARNING, STRINGS[31]);
        } finally {
            // Closing in finally also releases the reader when reading fails.
            IOTools.close(out);
        }
    }

    /**
     * Changes the array only when it holds exactly one char, flipping it with 0x36; any other
     * length comes back as a plain char copy of the input.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decode(char[] chars) {
        // The key repeats every five positions, chosen by i % 5; the array is changed in place,
        // and interning lets equal results share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Kept separate from other failures so the set handler can revert the in-memory configuration
     * only when a restart script fails.
     */
    private static class ScriptException extends Exception {
        private ScriptException() {
        }

        private ScriptException(Exception cause) {
            super(cause);
        }
    }
}
