/*
 * Runs a parsed script against one remote file client and the local file system. Each visit method
 * receives one command node, expands its arguments through the variable table, and then acts on
 * the current client or on local files. Settings such as host, user, password, port, timeout,
 * protocol and local directory are kept in fields, and they take effect only when connect calls
 * createClient, which builds a new listing FtpClient, Connection2 or RemoteFileClient from them.
 * Commands that need a connection must therefore come after connect. This object also listens to
 * the file copier and to every client it builds, and printLine turns their events into lines on
 * the output stream while verbose is on. Most dispatch chains read the static ParseNode.debug
 * flag: when it is false they stop after the first matching branch, and when it is true they go on
 * to test the later branches too.
 */
package com.elrorio.config;

import com.elrorio.FileCopier;
import com.elrorio.FileCopierListener;
import com.elrorio.FileTransferErrorEvent;
import com.elrorio.FileTransferFailedEvent;
import com.elrorio.MessageEvent;
import com.elrorio.util.PasswordField;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.inet.events.ConnectedEvent;
import com.elrorio.inet.events.DirectoryChangeEvent;
import com.elrorio.inet.events.EventVisitor;
import com.elrorio.inet.events.FileTransferredEvent;
import com.elrorio.inet.events.FtpReplyEvent;
import com.elrorio.inet.events.IdleEvent;
import com.elrorio.inet.events.ListingEvent;
import com.elrorio.inet.events.LoginEvent;
import com.elrorio.inet.events.ProgressEvent;
import com.elrorio.inet.events.RenameEvent;
import com.elrorio.inet.events.ReplyEvent;
import com.elrorio.inet.events.StatusEvent;
import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.CloseEntry;
import com.elrorio.inet.listing.CommandSentEvent;
import com.elrorio.inet.listing.DeviceEntry;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.DisconnectEntry;
import com.elrorio.inet.listing.FileEntry;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.LinkEntry;
import com.elrorio.inet.listing.ProgressEntry;
import com.elrorio.inet.listing.RenameEntry;
import com.elrorio.inet.listing.ResponseReceivedEvent;
import com.elrorio.inet.listing.ShortcutEntry;
import com.elrorio.inet.listing.TextEntry;
import com.elrorio.inet.listing.TransferEntry;
import com.elrorio.inet.listing.WaitEntry;
import com.elrorio.inet.security.SshParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Implements the script-node visitor and three listener interfaces, so one instance is both the
 * interpreter and the sink for copier and client events. The instance is stateful: settings made
 * by one command carry over to every later command on the same object.
 */
public class ScriptRunner implements NodeVisitor, FileCopierListener, FtpListener, EventVisitor
{
    /**
     * Holds message texts, option names, prefixes and system property keys, all referenced by
     * index throughout the class. Every entry is built at class load by passing a literal through
     * toXorChars and then decodeXor. Inserting or removing an entry shifts every later index, so
     * each strings[n] use below would have to change with it.
     */
    private static final String[] strings = {decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    /**
     * Holds whichever client createClient built last: a listing FtpClient, a Connection2 or a
     * RemoteFileClient. It is null until the first connect. Client-facing commands test its type
     * with instanceof, so with null a command either does nothing or throws, depending on the
     * method.
     */
    private Object client;
    private String host;
    private String user;
    private String password;
    private String keyFile;
    /**
     * -1 means no port was set. The three builders then skip setPort, and the client keeps its own
     * default.
     */
    private int port;
    /**
     * Converted to milliseconds when a client is built, so the default of 60 becomes 60000. Values
     * above 2147483 overflow the int multiplication.
     */
    private int timeoutSeconds;
    /**
     * Receives printLine output and each client's debug output. It is replaced by setLogFile or
     * setOutput, and close closes it unless it is System.out.
     */
    private PrintStream output;
    /**
     * Gates every printLine call and is also passed to each client as its debug switch.
     */
    private boolean verbose;
    /**
     * Changed only through setRestricted, which can refuse true depending on a system property.
     * applySetting sets it whenever a protocol value is chosen.
     */
    private boolean restricted;
    /**
     * createClient compares this against table prefixes to pick the client type. Changing it
     * affects only the next connect, not a client that already exists.
     */
    private String protocol;
    /**
     * Passed only to the FtpClient and Connection2 builders; createSftpClient never applies it.
     */
    private boolean passive;
    /**
     * Records the last mode requested by changeLoginMode. createClient does not read it, so a
     * client built by a later connect does not receive this mode.
     */
    private String mode;
    /**
     * Base directory for resolving local names in upload, download, local delete, local rename and
     * removeDirectory, and it is also pushed to clients. When it is null, names are used as given,
     * relative to the process working directory.
     */
    private File localDirectory;
    /**
     * Path last passed to setLogFile; the only other use is getLogFile.
     */
    private String logFile;
    /**
     * Script variables keyed by name. Hashtable throws NullPointerException for a null key or
     * value, and the visit methods that store variables wrap that in ConfigException.
     */
    private Hashtable variables;
    /**
     * Performs local copy, move and delete. The constructor registers this object as its listener,
     * so its failure and status events reach onTransferFailed, onTransferError and onStatus.
     */
    private FileCopier fileOps;

    /**
     * Sets the defaults in force before any script command: port unset, a 60-second timeout,
     * output to System.out, verbose and passive on, restricted off, and protocol and mode taken
     * from the string table. With no protocol setting, the protocol entry alone decides which
     * client connect builds.
     */
    public ScriptRunner()
    {
        port = -1;
        timeoutSeconds = 60;
        output = System.out;
        verbose = true;
        restricted = false;
        protocol = strings[73];
        passive = true;
        mode = strings[16];
        localDirectory = null;
        variables = new Hashtable();
        fileOps = new FileCopier();
        fileOps.addListener(this);
    }
    
    /**
     * Stores the value exactly as given. Because expandVariables re-scans text after each
     * substitution, references inside a stored value are expanded whenever that variable is used.
     */
    public void putVariable(String s, String s1)
    {
        variables.put(s, s1);
    }

    /**
     * Returns null for a name that was never stored.
     */
    public String getVariable(String s)
    {
        return (String)variables.get(s);
    }

    /**
     * Used for nearly every command argument. Outer markers are removed first, then variable
     * references are expanded and escapes decoded. A null argument stays null through both steps.
     */
    private String resolveValue(String s)
    {
        return expandVariables(stripQuotes(s));
    }

    /**
     * Drops the first and last characters when the text both starts and ends with the same one of
     * two marker literals. A marked text of length 2 or less yields an empty string. Text without
     * markers comes back unchanged, and null returns null.
     */
    public static String stripQuotes(String s)
    {
        String s1 = null;
        if (s != null)
            if (s.startsWith("") && s.endsWith("") || s.startsWith("") && s.endsWith(""))
            {
                if (s.length() > 2)
                    s1 = s.substring(1, s.length() - 1);
                else
                    s1 = "";
            } else
            {
                s1 = s;
            }
        return s1;
    }

    /**
     * Builds a listing FtpClient from the current fields and registers this object for its events.
     * The port is applied only when it is not -1, and the local directory only when it is not
     * null. Passive mode and the debug stream are set before the client is stored in the field.
     */
    public void createFtpClient()
    {
        com.elrorio.inet.listing.FtpClient ftpClient = new com.elrorio.inet.listing.FtpClient();
        ftpClient.addListener(this);
        ftpClient.setHostname(host);
        ftpClient.setUsername(user);
        ftpClient.setPassword(password);
        if (port != -1)
            ftpClient.setPort(port);
        ftpClient.setTimeout(timeoutSeconds * 1000);
        ftpClient.setDebug(verbose);
        ftpClient.setDebugStream(output);
        if (localDirectory != null)
            ftpClient.setLocalDir(localDirectory);
        ftpClient.setPassive(passive);
        client = ftpClient;
    }

    /**
     * Builds a Connection2 whose connection mode follows the exact protocol text. Two table
     * entries select the default mode, one selects the alternate mode and one the special mode.
     * Any other text leaves Connection2's initial mode untouched. Everything after the mode choice
     * matches createFtpClient field for field.
     */
    public void createSecureFtpClient()
    {
        boolean flag = ParseNode.debug;
        Connection2 connection = new Connection2();
        label0:
        {
            if (protocol.equals(strings[22]) || protocol.equals(strings[19]))
            {
                connection.setConnectionMode(Connection2.CONNECTION_MODE_DEFAULT);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[21]))
            {
                connection.setConnectionMode(Connection2.CONNECTION_MODE_ALTERNATE);
                if (!flag)
                    break label0;
            }
            if (protocol.equals(strings[20]))
                connection.setConnectionMode(Connection2.CONNECTION_MODE_SPECIAL);
        }
        connection.addListener(this);
        connection.setHostname(host);
        connection.setUsername(user);
        connection.setPassword(password);
        if (port != -1)
            connection.setPort(port);
        connection.setTimeout(timeoutSeconds * 1000);
        connection.setDebug(verbose);
        connection.setDebugStream(output);
        if (localDirectory != null)
            connection.setLocalDir(localDirectory);
        connection.setPassive(passive);
        client = connection;
    }

    /**
     * Builds a RemoteFileClient from an SshParameters that carries host, user and password. The
     * key file is attached only when keyFile is set, and setKeyFile has already checked that path
     * existed. The port is applied only when it is not -1, and passive mode is not applied to this
     * client.
     */
    public void createSftpClient()
    {
        SshParameters parameters = new SshParameters(host, user, password);
        if (keyFile != null)
            parameters.setPrivateKey(new File(keyFile));
        if (port != -1)
            parameters.setPort(port);
        RemoteFileClient sftpClient = new RemoteFileClient(parameters);
        sftpClient.addListener(this);
        sftpClient.setTimeout(timeoutSeconds * 1000);
        sftpClient.setDebug(verbose);
        sftpClient.setDebugStream(output);
        if (localDirectory != null)
            sftpClient.setLocalDir(localDirectory);
        client = sftpClient;
    }

    /**
     * Picks the builder by protocol prefix: the prefix at index 5 gives the SshParameters-based
     * client, the prefix at index 22 gives Connection2, and anything else gives the listing
     * FtpClient. client is cleared first, so a builder that throws leaves no earlier client in
     * place. With ParseNode.debug set, createFtpClient also runs at the end and its client
     * replaces the earlier one.
     */
    public void createClient()
    {
        boolean flag = ParseNode.debug;
        client = null;
        if (protocol.startsWith(strings[5]))
        {
            createSftpClient();
            if (!flag)
                return;
        }
        if (protocol.startsWith(strings[22]))
        {
            createSecureFtpClient();
            if (!flag)
                return;
        }
        createFtpClient();
    }

    /**
     * Accepts the node and does nothing. Like every visit method here, it returns null.
     */
    public Object visitIdle(ParseNode node, Object obj)
    {
        return null;
    }

    public Object visitNoOp(NoOpCommand command, Object obj)
    {
        return null;
    }

    public Object visitSkip(SkipCommand command, Object obj)
    {
        return null;
    }

    /**
     * Runs the resolved argument as a local process through Runtime.exec, which splits the text on
     * whitespace and does not go through a shell. The process's standard output, then its standard
     * error, is echoed through printLine, and the method waits for the process to end. A nonzero
     * exit status raises no ConfigException.
     */
    public Object runShell(ShellCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = System.getProperty(strings[80]).toLowerCase();
        String s1 = resolveValue(command.getArgument());
        // When the lower-cased system property at index 80 starts with the entry at index 78, the
        // entry at index 79 is put in front of the command. This is skipped when the command
        // already begins with the entry at index 76.
        if (s.startsWith(strings[78]) && (!s1.startsWith(strings[76])))
            s1 = strings[79] + s1;
        Runtime runtime = Runtime.getRuntime();
        java.lang.Process process = null;
        int i = -1;
        try
        {
            process = runtime.exec(s1);
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bufferedreader1 = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Standard output is read to its end before standard error is read, so all error lines
            // are printed after all output lines. With ParseNode.debug set, each loop stops after
            // one line.
            String s2 = bufferedreader.readLine();
            while (s2 != null)
            {
                printLine(s2);
                s2 = bufferedreader.readLine();
                if (flag)
                    break;
            }

            String s3 = bufferedreader1.readLine();
            while (s3 != null) 
            {
                printLine(s3);
                s3 = bufferedreader1.readLine();
                if (flag)
                    break;
            }
            process.waitFor();
            i = process.exitValue();
        }
        catch (Exception exception)
        {
            // The message quotes the argument before resolution, so it shows variable references
            // as written in the script.
            throw new ConfigException(strings[77] + command.getArgument() + strings[81] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Both arguments are resolved. The second script argument becomes the first File passed to
     * FileCopier.copyFile, and the first argument becomes the second. The error message names the
     * path built from the second argument.
     */
    public Object copyFile(CopyCommand command, Object obj)
        throws ConfigException
    {
        File file = new File(resolveValue(command.getSecondArgument()));
        File file1 = new File(resolveValue(command.getArgument()));
        try
        {
            fileOps.copyFile(file, file1);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[66] + file + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Uses the same argument order as copyFile: the second script argument is passed first to
     * FileCopier.move, and it is also the path named in the error message.
     */
    public Object moveFile(MoveCommand command, Object obj)
        throws ConfigException
    {
        File file = new File(resolveValue(command.getSecondArgument()));
        File file1 = new File(resolveValue(command.getArgument()));
        try
        {
            fileOps.move(file, file1);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[49] + file + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Sends the resolved path to an FtpClient or a Connection2. For a RemoteFileClient, only the
     * table message at index 64 is printed and no change is requested. With no client, nothing
     * happens.
     */
    public Object changeRemoteDirectory(ChangeDirCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).changeDirectory(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                printLine(strings[64]);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).changeDirectory(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[65] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Prints the argument after quote stripping, variable expansion and unescaping. Nothing
     * appears while verbose is off.
     */
    public Object printMessage(PrintCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            printLine(resolveValue(command.getArgument()));
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Stores the second argument under the first without resolving either. Markers and references
     * in the value stay as written and are handled when the variable is used. A missing value
     * makes Hashtable throw, and that exception is wrapped.
     */
    public Object setVariable(SetVariableCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            putVariable(command.getArgument(), command.getSecondArgument());
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Does the same as setVariable: the raw second argument is stored under the first argument's
     * name.
     */
    public Object defineVariable(DefineVariableCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            putVariable(command.getArgument(), command.getSecondArgument());
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Prints the resolved prompt straight to System.out, even when output goes to a log file or
     * verbose is off. It then reads one line from standard input and hands it to applySetting, so
     * a recognised setting name updates its field as well as the variable. A new reader is wrapped
     * around System.in on each call.
     */
    public Object promptInput(PromptCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            String s = command.getArgument();
            String s1 = resolveValue(command.getSecondArgument());
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(s1);
            applySetting(s, bufferedreader.readLine());
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Follows the same flow as promptInput, but the reply comes from PasswordField.getPassword
     * with the resolved prompt. The returned characters are turned into a String before
     * applySetting.
     */
    public Object promptPassword(PasswordPromptCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            String s = command.getArgument();
            String s1 = resolveValue(command.getSecondArgument());
            new PasswordField();
            
            char pwd[] = PasswordField.getPassword(System.in, s1);
            String pwdString = String.valueOf(pwd);
            applySetting(s, pwdString);
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Applies the resolved second argument to the setting named by the first, with no prompt.
     * Unlike setVariable, the value is expanded now, and recognised names also update their
     * fields.
     */
    public Object assignPrompted(AssignPromptCommand command, Object obj)
        throws ConfigException
    {
        try
        {
            applySetting(command.getArgument(), resolveValue(command.getSecondArgument()));
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Routes a name and text value to a setter by comparing the name with the table entries that
     * select setHost, setUser, setPassword, setLogFile, setKeyFile, setLineEnding and setProtocol.
     * Any other name is tried as an integer setting, and then as a boolean setting when the value
     * is one of the two boolean texts. Every path that does not throw ends by storing the pair as
     * a variable.
     */
    private void applySetting(String s, String s1)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        label0:
        {
            if (s.equals(strings[42]))
            {
                setHost(s1);
                if (!flag)
                    break label0;
            }
            if (s.equals(strings[39]))
            {
                setUser(s1);
                if (!flag)
                    break label0;
            }
            if (s.equals(strings[44]))
            {
                setPassword(s1);
                if (!flag)
                    break label0;
            }
            if (s.equals(strings[45]))
            {
                setLogFile(s1);
                if (!flag)
                    break label0;
            }
            if (s.equals(strings[46]))
            {
                setKeyFile(s1);
                if (!flag)
                    break label0;
            }
            if (s.equals(strings[43]))
            {
                setLineEnding(s1);
                if (!flag)
                    break label0;
            }
            // A protocol value that starts with the Connection2 prefix or the SshParameters-client
            // prefix used by createClient turns restricted on, and setRestricted can reject that
            // with ConfigException. Any other protocol value turns restricted off. The protocol
            // itself is stored before that check runs.
            if (s.equals(strings[40]))
            {
                setProtocol(s1);
                if (s1.startsWith(strings[22]) || s1.startsWith(strings[5]))
                {
                    setRestricted(true);
                    if (!flag)
                        break label0;
                }
                setRestricted(false);
                if (!flag)
                    break label0;
            }
            // For a non-numeric value, the parseInt failure is ignored so the boolean check and
            // the final store still run. For example, a name that matches no entry with the value
            // 21 goes to applyIntSetting, which stores it as a variable even though no field
            // changes.
            try
            {
                applyIntSetting(s, Integer.parseInt(s1));
            }
            catch (Exception exception) { }
            if (s1.equals(strings[38]) || s1.equals(strings[41]))
                applyBooleanSetting(s, Boolean.valueOf(s1).booleanValue());
        }
        // Also reached after a matched setter, because each break leaves only the labelled block.
        // The raw text is stored even when it was already stored as a number or as a boolean.
        putVariable(s, s1);
    }

    /**
     * Recognises three names. The first sets restricted and switches protocol to the prefix that
     * createClient maps to the SshParameters-based client. The second sets verbose and the third
     * sets passive. setRestricted runs before setProtocol, so a refusal leaves the protocol
     * unchanged. The value is then stored as the text from Boolean.toString.
     */
    private void applyBooleanSetting(String s, boolean flag)
        throws ConfigException
    {
        boolean flag1 = ParseNode.debug;
        label0:
        {
            if (s.equals(strings[6]))
            {
                setRestricted(flag);
                setProtocol(strings[5]);
                if (!flag1)
                    break label0;
            }
            if (s.equals(strings[3]))
            {
                setVerbose(flag);
                if (!flag1)
                    break label0;
            }
            if (s.equals(strings[4]))
                setPassive(flag);
        }
        putVariable(s, (new Boolean(flag)).toString());
    }

    /**
     * Sets the port or the timeout in seconds when the name matches, and stores the decimal text
     * for every name. Setting the port to -1 returns the next client to its default port, because
     * the builders skip -1.
     */
    public void applyIntSetting(String s, int i)
    {
        if (s.equals(strings[24]))
        {
            setPort(i);
            if (!ParseNode.debug)
            {
                putVariable(s, Integer.toString(i));
                return;
            }
        }
        if (s.equals(strings[25]))
            setTimeoutSeconds(i);
        putVariable(s, Integer.toString(i));
    }

    /**
     * Classifies the resolved value. One of the two boolean texts goes to applyBooleanSetting, a
     * value parseInt accepts goes to applyIntSetting, and anything else goes to applySetting. The
     * option name is not resolved. So a numeric value under the name that applySetting maps to
     * setHost, say 12345, is only stored as a variable and does not change host.
     */
    public Object setOption(SetOptionCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = command.getArgument();
        String s1 = resolveValue(command.getSecondArgument());
        try
        {
            if (isBooleanText(s1))
            {
                applyBooleanSetting(s, Boolean.valueOf(s1).booleanValue());
                if (!flag)
                    return null;
            }
            if (isInteger(s1))
            {
                applyIntSetting(s, Integer.parseInt(s1));
                if (!flag)
                    return null;
            }
            applySetting(s, s1);
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Uses parseInt as the test, so null, empty text, decimals and values outside the int range
     * such as 2147483648 all count as not integer. A leading sign is accepted, so -1 counts as an
     * integer.
     */
    private boolean isInteger(String s)
    {
        boolean flag = true;
        try
        {
            Integer.parseInt(s);
        }
        catch (Exception exception)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Compares exactly against the two table entries, so letter case and surrounding spaces
     * matter; null gives false.
     */
    private boolean isBooleanText(String s)
    {
        if (s != null && (s.equals(strings[38]) || s.equals(strings[41])))
            return true;
        return false;
    }

    /**
     * Asks a live client to switch host. The host field is not changed, so the next connect, which
     * builds a new client from the fields, goes back to the host held there. With no client,
     * nothing happens.
     */
    public Object setHostname(SetHostCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).changeHost(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).changeHost(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).changeHost(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[2] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Stores the resolved directory before the client is touched, so it governs later local path
     * resolution and clients built later even when no client exists now. The directory's existence
     * is not checked.
     */
    public Object setLocalDirectoryCommand(SetLocalDirCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        localDirectory = new File(resolveValue(command.getArgument()));
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setLocalDir(localDirectory);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setLocalDir(localDirectory);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setLocalDir(localDirectory);
        }
        catch (Exception exception)
        {
            throw new ConfigException(exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Builds a fresh client from the current settings, then connects it. Any earlier client object
     * is replaced by createClient without a disconnect call here. The stack trace is printed
     * before the failure is wrapped.
     */
    public Object connect(ConnectCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        createClient();
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).connect();
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).connect();
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).connect();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw new ConfigException(strings[56] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Disconnects the current client but keeps the reference, so later commands still reach the
     * same object. With no client, this does nothing.
     */
    public Object disconnect(DisconnectCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).disconnect();
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).disconnect();
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).disconnect();
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[74] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Forwards the resolved path to whichever client exists. The path is not stored in a field, so
     * a client built by a later connect does not receive it.
     */
    public Object setPath(SetPathCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setPath(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setPath(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setPath(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[75] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Always sets the named flag to true; no command in this class passes false.
     */
    public Object setFlag(SetFlagCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setFlag(s, true);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setFlag(s, true);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setFlag(s, true);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[67] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Tries candidates in order. With localDirectory /work and argument a.txt, /work/a.txt is
     * deleted if it exists. Otherwise a.txt relative to the working directory is deleted if it
     * exists. Otherwise FileCopier.deleteFiles gets /work and a.txt. Without a local directory,
     * only the plain name is tried, then deleteFiles gets null and the name.
     */
    public Object deleteLocalFile(DeleteLocalCommand command, Object obj)
        throws ConfigException
    {
        File file = null;
        String s = resolveValue(command.getArgument());
        try
        {
            if (localDirectory != null)
            {
                file = new File(localDirectory, s);
                if (file.exists())
                {
                    fileOps.delete(file);
                    if (!ParseNode.debug)
                        return null;
                }
                file = new File(s);
                if (file.exists())
                {
                    fileOps.delete(file);
                    if (!ParseNode.debug)
                        return null;
                }
                fileOps.deleteFiles(localDirectory, s);
            } else
            {
                file = new File(s);
                if (file.exists())
                {
                    fileOps.delete(file);
                    if (!ParseNode.debug)
                        return null;
                }
                fileOps.deleteFiles(null, s);
            }
        }
        catch (Exception exception)
        {
            // file holds the last candidate built, so the message names that path even when the
            // failure came from deleteFiles.
            throw new ConfigException(strings[35] + file.getAbsolutePath() + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Tries the name inside localDirectory when that path exists; otherwise it hands the plain
     * name to FileCopier.delete without an existence check. Only IOException is wrapped, so any
     * other exception leaves the method as it is.
     */
    public Object removeFile(RemoveFileCommand command, Object obj)
        throws ConfigException
    {
        File file = null;
        String s = resolveValue(command.getArgument());
        try
        {
            if (localDirectory != null)
            {
                file = new File(localDirectory, s);
                if (file.exists())
                {
                    fileOps.delete(file);
                    if (!ParseNode.debug)
                        return null;
                }
                file = new File(s);
                fileOps.delete(file);
            } else
            {
                file = new File(s);
                fileOps.delete(file);
            }
        }
        catch (IOException ioexception)
        {
            throw new ConfigException(strings[34] + file + strings[1] + ioexception.getMessage(), ioexception);
        }
        return null;
    }

    /**
     * Forwards the resolved charset name to whichever client exists. With no client, the value is
     * dropped, because no field keeps it.
     */
    public Object setCharset(SetCharsetCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setCharset(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setCharset(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setCharset(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[48] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Forwards the resolved format text to the current client. With no client, the text is
     * dropped, because no field keeps it.
     */
    public Object setFormat(SetFormatCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setFormat(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setFormat(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setFormat(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[0] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Forwards the resolved label to the current client. The failure message carries only the
     * exception text, not the label.
     */
    public Object setLabel(SetLabelCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setLabel(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setLabel(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setLabel(s);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[23] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Picks the local file as the name inside localDirectory if that path exists, and as the plain
     * name otherwise. The same rule is repeated for each of the three client types.
     */
    public Object uploadFile(UploadCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        String s1 = resolveValue(command.getSecondArgument());
        File file = null;
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                com.elrorio.inet.listing.FtpClient sclient = (com.elrorio.inet.listing.FtpClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                // A null or blank second argument uploads under the local name. Otherwise, the
                // second argument is passed as the remote name. Both calls pass true as the final
                // flag.
                if (s1 == null || s1.trim().length() == 0)
                {
                    sclient.upload(file, true);
                    if (!flag)
                        return null;
                }
                sclient.upload(file, s1, true);
            } else
            if (client instanceof RemoteFileClient)
            {
                RemoteFileClient sftp = (RemoteFileClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0)
                {
                    sftp.upload(file, true);
                    if (!flag)
                        return null;
                }
                sftp.upload(file, s1, true);
            } else
            if (client instanceof Connection2)
            {
                Connection2 cclient = (Connection2)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0)
                {
                    cclient.upload(file, true);
                    if (!flag)
                        return null;
                }
                cclient.upload(file, s1, true);
            } else
            {
                // Raised inside the try, so the catch below wraps it again under the upload
                // failure prefix.
                throw new ConfigException(strings[36]);
            }
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[37] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Chooses the local target by the same rule as upload. With localDirectory /data and the name
     * r.txt, /data/r.txt is used only if it already exists; otherwise File("r.txt") relative to
     * the working directory is passed. A blank second argument calls the one-argument download,
     * and any other value is passed along as the second name.
     */
    public Object downloadFile(DownloadCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        String s1 = resolveValue(command.getSecondArgument());
        File file = null;
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                com.elrorio.inet.listing.FtpClient sclient = (com.elrorio.inet.listing.FtpClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0)
                {
                    sclient.download(file);
                    if (!flag)
                        return null;
                }
                sclient.download(file, s1);
            } else
            if (client instanceof RemoteFileClient)
            {
                RemoteFileClient sftp = (RemoteFileClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0)
                {
                    sftp.download(file);
                    if (!flag)
                        return null;
                }
                sftp.download(file, s1);
            } else
            if (client instanceof Connection2)
            {
                Connection2 cclient = (Connection2)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                if (s1 == null || s1.trim().length() == 0)
                {
                    cclient.download(file);
                    if (!flag)
                        return null;
                }
                cclient.download(file, s1);
            } else
            {
                throw new ConfigException(strings[60]);
            }
        }
        catch (Exception exception)
        {
            // The message names the absolute path of the local candidate, not the remote name.
            throw new ConfigException(strings[59] + file.getAbsolutePath() + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Resolves the name to a local File by the same rule as upload, and hands that File, not the
     * raw text, to the client's removeDirectory.
     */
    public Object removeDirectory(RemoveDirCommand command, Object obj)
        throws ConfigException
    {
        String s = resolveValue(command.getArgument());
        File file = null;
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                com.elrorio.inet.listing.FtpClient sclient = (com.elrorio.inet.listing.FtpClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                sclient.removeDirectory(file);
            } else
            if (client instanceof RemoteFileClient)
            {
                RemoteFileClient sftp = (RemoteFileClient)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                sftp.removeDirectory(file);
            } else
            if (client instanceof Connection2)
            {
                Connection2 cclient = (Connection2)client;
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    if (!file.exists())
                        file = new File(s);
                } else
                {
                    file = new File(s);
                }
                cclient.removeDirectory(file);
            } else
            {
                throw new ConfigException(strings[70]);
            }
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[69] + file.getAbsolutePath() + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Sends the resolved text to the client's execute. When no client type matches, the exception
     * raised at the end is caught by the same catch and wrapped again under the prefix at index
     * 55.
     */
    public Object execRemoteCommand(RemoteExecCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).execute(s);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).execute(s);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
            {
                ((Connection2)client).execute(s);
                if (!flag)
                    return null;
            }
            throw new ConfigException(strings[54]);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[55] + exception.getMessage(), exception);
        }
    }

    /**
     * Stores the resolved mode before anything else, even with no client. With a client, the entry
     * at index 18 calls useAlternateMode, the entry at index 16 (also the constructor default)
     * calls useDefaultMode, and any other text calls nothing.
     */
    public Object changeLoginMode(LoginCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        mode = resolveValue(command.getArgument());
        try
        {
            if (client != null)
            {
                if (client instanceof com.elrorio.inet.listing.FtpClient)
                {
                    if (mode.equals(strings[18]))
                    {
                        ((com.elrorio.inet.listing.FtpClient)client).useAlternateMode();
                        if (!flag)
                            return null;
                    }
                    // For an FtpClient, a mode that matches neither entry ends the method here
                    // without reaching the later client checks.
                    if (!mode.equals(strings[16]))
                        return null;
                    ((com.elrorio.inet.listing.FtpClient)client).useDefaultMode();
                    if (!flag)
                        return null;
                }
                if (client instanceof RemoteFileClient)
                {
                    if (mode.equals(strings[18]))
                    {
                        ((RemoteFileClient)client).useAlternateMode();
                        if (!flag)
                            return null;
                    }
                    if (!mode.equals(strings[16]))
                        return null;
                    ((RemoteFileClient)client).useDefaultMode();
                    if (!flag)
                        return null;
                }
                if (client instanceof Connection2)
                {
                    if (mode.equals(strings[18]))
                    {
                        ((Connection2)client).useAlternateMode();
                        if (!flag)
                            return null;
                    }
                    if (mode.equals(strings[16]))
                        ((Connection2)client).useDefaultMode();
                }
            }
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[17] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Uses the second argument as the current name and the first as the new name. With
     * localDirectory /w, arguments b and a rename /w/a to /w/b when /w/a exists; otherwise a is
     * renamed to b relative to the working directory. Without a local directory, only the plain
     * names are used.
     */
    public Object renameLocalFile(RenameCommand command, Object obj)
        throws ConfigException
    {
        File file = null;
        boolean flag = false;
        String s = resolveValue(command.getSecondArgument());
        String s1 = resolveValue(command.getArgument());
        label0:
        {
            try
            {
                if (localDirectory != null)
                {
                    file = new File(localDirectory, s);
                    File file1 = new File(localDirectory, s1);
                    if (file.exists())
                    {
                        flag = file.renameTo(file1);
                        if (!ParseNode.debug)
                            break label0;
                    }
                    file = new File(s);
                    File file2 = new File(s1);
                    flag = file.renameTo(new File(s1));
                } else
                {
                    file = new File(s);
                    flag = file.renameTo(new File(s1));
                }
            }
            catch (Exception exception)
            {
                throw new ConfigException(strings[28] + file.getAbsolutePath() + strings[1] + exception.getMessage(), exception);
            }
        }
        // File.renameTo reports failure by returning false rather than throwing, so that result is
        // turned into an exception naming both names.
        if (!flag)
            throw new ConfigException(strings[27] + s + strings[26] + s1);
        return null;
    }

    /**
     * Keeps the same order as renameLocalFile: the second script argument is passed first to
     * renameFile and is the name used in the error message.
     */
    public Object renameRemoteFile(RenameRemoteCommand command, Object obj)
        throws ConfigException
    {
        boolean flag = ParseNode.debug;
        String s = resolveValue(command.getSecondArgument());
        String s1 = resolveValue(command.getArgument());
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).renameFile(s, s1);
                if (!flag)
                    return null;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).renameFile(s, s1);
                if (!flag)
                    return null;
            }
            if (client instanceof Connection2)
                ((Connection2)client).renameFile(s, s1);
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[90] + s + strings[1] + exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * A null argument asks Connection2 or RemoteFileClient for the no-argument listing. The
     * FtpClient branch calls getListing with the argument in both cases.
     */
    public Object printListing(ListCommand command, Object obj)
        throws ConfigException
    {
        String s = resolveValue(command.getArgument());
        String s1 = null;
        try
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                if (s != null)
                    s1 = ((com.elrorio.inet.listing.FtpClient)client).getListing(s);
                else
                    s1 = ((com.elrorio.inet.listing.FtpClient)client).getListing(s);
            } else
            if (client instanceof RemoteFileClient)
            {
                if (s != null)
                    s1 = ((RemoteFileClient)client).getListing(s);
                else
                    s1 = ((RemoteFileClient)client).getListing();
            } else
            if (client instanceof Connection2)
            {
                if (s != null)
                    s1 = ((Connection2)client).getListing(s);
                else
                    s1 = ((Connection2)client).getListing();
            }
        }
        catch (Exception exception)
        {
            throw new ConfigException(strings[72] + exception.getMessage(), exception);
        }
        // Printed after the try, so with no client the listing stays null and PrintStream.println
        // writes the text null while verbose is on.
        printLine(s1);
        return null;
    }

    /**
     * Converts seconds to milliseconds with int arithmetic. An interrupt ends the pause early
     * without an error, and a negative value makes Thread.sleep throw IllegalArgumentException,
     * which is not wrapped.
     */
    public Object sleep(SleepCommand command, Object obj)
        throws ConfigException
    {
        int i = command.getSeconds();
        try
        {
            Thread.sleep(i * 1000);
        }
        catch (InterruptedException interruptedexception) { }
        return null;
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public String getHost()
    {
        return host;
    }

    public File getLocalDirectory()
    {
        return localDirectory;
    }

    public String getLogFile()
    {
        return logFile;
    }

    public String getMode()
    {
        return mode;
    }

    public boolean isPassive()
    {
        return passive;
    }

    public String getPassword()
    {
        return password;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isRestricted()
    {
        return restricted;
    }

    public String getUser()
    {
        return user;
    }

    /**
     * Updates the field that gates printLine, then passes it to a live client as its debug switch.
     * A failure there is printed and swallowed, so the field change always stands.
     */
    public void setVerbose(boolean flag)
    {
        boolean flag1 = ParseNode.debug;
        verbose = flag;
        if (client != null)
            try
            {
                if (client instanceof com.elrorio.inet.listing.FtpClient)
                {
                    ((com.elrorio.inet.listing.FtpClient)client).setDebug(verbose);
                    if (!flag1)
                        return;
                }
                if (client instanceof RemoteFileClient)
                {
                    ((RemoteFileClient)client).setDebug(verbose);
                    if (!flag1)
                        return;
                }
                if (client instanceof Connection2)
                    ((Connection2)client).setDebug(verbose);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
    }

    /**
     * Changes only the field; a client receives it at the next connect.
     */
    public void setHost(String s)
    {
        host = s;
    }

    /**
     * Acts only on an existing RemoteFileClient. Three table entries map to the terminator at
     * index 51, a carriage return, or a line feed. Any other text, another client type, or no
     * client leaves things unchanged, and createClient does not reapply the setting to a new
     * client.
     */
    public void setLineEnding(String s)
    {
        boolean flag = ParseNode.debug;
        if (client instanceof RemoteFileClient)
        {
            if (s.equals(strings[50]))
            {
                ((RemoteFileClient)client).setLineTerminator(strings[51]);
                if (!flag)
                    return;
            }
            if (s.equals(strings[53]))
            {
                ((RemoteFileClient)client).setLineTerminator("\r");
                if (!flag)
                    return;
            }
            if (s.equals(strings[52]))
                ((RemoteFileClient)client).setLineTerminator("\n");
        }
    }

    public void setLocalDirectory(File file)
    {
        localDirectory = file;
    }

    /**
     * Opens a new stream on the path, truncating any existing file, and routes all later output
     * there through setOutput. On FileNotFoundException, mkdirs is called on the log path itself,
     * and ConfigException is raised only if that call returns false.
     */
    public void setLogFile(String s)
        throws ConfigException
    {
        logFile = s;
        File file = new File(logFile);
        java.io.FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(new File(logFile));
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            if (!file.mkdirs())
                throw new ConfigException(strings[33] + file.getAbsolutePath());
        }
        catch (IOException ioexception)
        {
            throw new ConfigException(strings[33] + file.getAbsolutePath());
        }
        setOutput(new PrintStream(fileoutputstream));
    }

    /**
     * Replaces the output and pushes it to a live client as its debug stream. The previous stream
     * is not closed here.
     */
    public void setOutput(PrintStream printstream)
    {
        boolean flag = ParseNode.debug;
        output = printstream;
        if (client != null)
        {
            if (client instanceof com.elrorio.inet.listing.FtpClient)
            {
                ((com.elrorio.inet.listing.FtpClient)client).setDebugStream(output);
                if (!flag)
                    return;
            }
            if (client instanceof RemoteFileClient)
            {
                ((RemoteFileClient)client).setDebugStream(output);
                if (!flag)
                    return;
            }
            if (client instanceof Connection2)
                ((Connection2)client).setDebugStream(output);
        }
    }

    public void setMode(String s)
    {
        mode = s;
    }

    public void setPassive(boolean flag)
    {
        passive = flag;
    }

    public void setPassword(String s)
    {
        password = s;
    }

    public void setPort(int i)
    {
        port = i;
    }

    public void setTimeoutSeconds(int i)
    {
        timeoutSeconds = i;
    }

    /**
     * Turning restricted on checks the system property at index 89. If it starts with any of five
     * table prefixes, ConfigException is thrown and the field keeps its old value. Turning it off
     * is never refused.
     */
    public void setRestricted(boolean flag)
        throws ConfigException
    {
        if (flag)
        {
            String s = System.getProperty(strings[89]);
            if (s.startsWith(strings[82]) || s.startsWith(strings[84]) || s.startsWith(strings[85]) || s.startsWith(strings[87]) || s.startsWith(strings[86]))
                throw new ConfigException(strings[83] + s + strings[88]);
        }
        restricted = flag;
    }

    public void setUser(String s)
    {
        user = s;
    }

    // Replaces variable references with their stored values, then unescapes the result.
    public String expandVariables(String s)
    {
        if (s != null)
        {
            StringBuffer stringbuffer = new StringBuffer();
            // Finds the first opening marker and the first closing marker at or after it. The name
            // runs from two characters past the opening index up to the closing index, and
            // everything after the closing character is kept. The rebuilt text is expanded again,
            // so several references, and references inside substituted values, are all replaced
            // before unescape runs.
            int i = s.indexOf(strings[14]);
            int j = s.indexOf("", s.indexOf(strings[14]));
            if (i != -1 && j != -1)
            {
                stringbuffer.append(s.substring(0, i));
                // For an unknown name, getVariable returns null, and StringBuffer appends that as
                // the text null.
                stringbuffer.append(getVariable(s.substring(i + 2, j)));
                stringbuffer.append(s.substring(j + 1));
                return expandVariables(stringbuffer.toString());
            } else
            {
                stringbuffer.append(s);
                return unescape(stringbuffer.toString());
            }
        } else
        {
            return null;
        }
    }

    /**
     * Scans left to right. A backslash followed by one of five characters is replaced by its table
     * text, and both characters are consumed by the extra i++. Every other character is copied as
     * is. A null argument throws NullPointerException before the try begins.
     */
    public static String unescape(String s)
    {
        boolean flag = ParseNode.debug;
        StringBuffer stringbuffer = new StringBuffer(s.length());
        try
        {
            for (int i = 0; i < s.length(); i++)
            {
                s.charAt(i);
                label0:
                {
                    // Each check reads charAt(i + 1). A backslash as the last character makes that
                    // throw StringIndexOutOfBoundsException, and the empty catch then returns the
                    // text built so far, without that backslash.
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == '"')
                    {
                        stringbuffer.append("");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'r')
                    {
                        stringbuffer.append("\r");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 'n')
                    {
                        stringbuffer.append("\n");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == 't')
                    {
                        stringbuffer.append("\t");
                        i++;
                        if (!flag)
                            break label0;
                    }
                    if (s.charAt(i) == '\\' && s.charAt(i + 1) == '\\')
                    {
                        stringbuffer.append("");
                        i++;
                        if (flag)
                            stringbuffer.append(s.charAt(i));
                    } else
                    {
                        stringbuffer.append(s.charAt(i));
                    }
                }
                // With ParseNode.debug set, the loop stops after the first character.
                if (flag)
                    break;
            }

        }
        catch (Exception exception) { }
        return stringbuffer.toString();
    }

    /**
     * Every event handler and most commands report through this method, so verbose false silences
     * them all. promptInput's prompt is the exception, because it writes to System.out directly.
     */
    public void printLine(String s)
    {
        if (verbose)
            output.println(s);
    }

    /**
     * Reports a copier failure as the table prefix, the source, the separator at index 30 and the
     * target.
     */
    public void onTransferFailed(FileTransferFailedEvent event)
    {
        printLine(strings[63] + event.getSource() + strings[30] + event.getTarget());
    }

    public void onStatus(MessageEvent event)
    {
        printLine(strings[58] + event.getMessage());
    }

    /**
     * Reports a copier error in the same source-separator-target layout as onTransferFailed, with
     * the prefix at index 31.
     */
    public void onTransferError(FileTransferErrorEvent event)
    {
        printLine(strings[31] + event.getSource() + strings[30] + event.getTarget());
    }

    public void onListing(ShortcutEntry event)
    {
        printLine(strings[9] + event.getFirst());
    }

    public void onReply(DeviceEntry event)
    {
        printLine(strings[32] + event.getSource());
    }

    /**
     * Prints the prefix at index 61, the entry's first value, the separator and its second value;
     * the event-package variant uses the prefix at index 62.
     */
    public void onProgress(ProgressEntry event)
    {
        printLine(strings[61] + event.getFirst() + strings[30] + event.getSecond());
    }

    public void onTransferStart(LinkEntry event)
    {
        printLine(strings[71] + event.getName());
    }

    public void onConnected(DirectoryEntry event)
    {
        printLine(strings[68] + event.getName());
    }

    /**
     * Ignored; this event produces no line.
     */
    public void onIdle(CommandSentEvent event)
    {
    }

    public void onLogin(FileEntry event)
    {
        printLine(strings[29] + event.getName());
    }

    public void onDisconnect(DisconnectEntry event)
    {
    }

    public void onDirectoryChange(TextEntry event)
    {
        printLine(strings[15] + event.getName());
    }

    /**
     * Builds the line as prefix, file name, separator, size, separator, time and a closing entry.
     * onFileTransferred for the event package and both onRename variants use the same layout.
     */
    public void onFileTransferred(TransferEntry event)
    {
        printLine(strings[11] + event.getFileName() + strings[13] + event.getSize() + strings[12] + event.getTime() + strings[10]);
    }

    public void onClose(CloseEntry event)
    {
    }

    public void onWait(WaitEntry event)
    {
    }

    public void onTimeout(ResponseReceivedEvent event)
    {
    }

    public void onRename(RenameEntry event)
    {
        printLine(strings[47] + event.getName() + strings[13] + event.getSize() + strings[12] + event.getTime() + strings[10]);
    }

    public void onLogin(LoginEvent event)
    {
        printLine(strings[29] + event.getName());
    }

    public void onListing(ListingEvent event)
    {
        printLine(strings[9] + event.getName());
    }

    public void onReply(ReplyEvent event)
    {
        printLine(strings[32] + event.getDetail());
    }

    public void onProgress(ProgressEvent event)
    {
        printLine(strings[62] + event.getName() + strings[30] + event.getDetail());
    }

    public void onStatus(StatusEvent event)
    {
        printLine(strings[57] + event.getName());
    }

    public void onConnected(ConnectedEvent event)
    {
        printLine(strings[68] + event.getName());
    }

    public void onIdle(IdleEvent event)
    {
    }

    public void onFileTransferred(FileTransferredEvent event)
    {
        printLine(strings[11] + event.getName() + strings[13] + event.getSize() + strings[12] + event.getTime() + strings[10]);
    }

    public void onDirectoryChange(DirectoryChangeEvent event)
    {
        printLine(strings[15] + event.getName());
    }

    /**
     * FTP replies from the event package are ignored; the DeviceEntry and ReplyEvent handlers
     * print reply lines instead.
     */
    public void onFtpReply(FtpReplyEvent event)
    {
    }

    public void onRename(RenameEvent event)
    {
        printLine(strings[47] + event.getName() + strings[13] + event.getSize() + strings[12] + event.getTime() + strings[10]);
    }

    public String getKeyFile()
    {
        return keyFile;
    }

    /**
     * Rejects a path that does not exist at the time of the call, so keyFile is either null or a
     * path that existed then. Only createSftpClient reads it.
     */
    public void setKeyFile(String s)
        throws ConfigException
    {
        File file = new File(s);
        if (!file.exists())
            throw new ConfigException(strings[8] + file.getAbsolutePath() + strings[7]);
        keyFile = s;
    }

    /**
     * Closes a stream given by setLogFile or setOutput but leaves System.out open. After this,
     * printLine writes to the closed stream unless output is replaced.
     */
    public void close()
    {
        if (output != System.out)
            output.close();
    }

    public String getProtocol()
    {
        return protocol;
    }

    /**
     * Only stores the text. restricted is adjusted by applySetting, not here, and the new protocol
     * takes effect at the next connect.
     */
    public void setProtocol(String s)
    {
        protocol = s;
    }

    /**
     * Copies the literal into a char array. Only a one-character array is first XORed with 0x33,
     * so its single character ends up XORed with both 0x33 and the position-0 key 72 once
     * decodeXor runs.
     */
    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x33;
        return ac;
    }

    // Decodes a string table entry with a repeating five-byte XOR key.
    private static String decodeXor(char ac[])
    {
        // Works in place on the given array, XORing position j with the key chosen by j % 5. For
        // example, position 7 gives 7 % 5 = 2 and key 90. Interning lets equal entries share one
        // String instance.
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char ac1[] = ac;
            int k = j;
            char c = ac[j];
            int l;
            switch(j % 5)
            {
            default:
                l = 51;
                break;

            case 0:
                l = 72;
                break;

            case 1:
                l = 75;
                break;

            case 2:
                l = 90;
                break;

            case 3:
                l = 32;
                break;
            }
            ac1[k] = (char)(c ^ l);
        }

        return (new String(ac)).intern();
    }
}
