package com.elrorio.inet.expect;

import com.elrorio.inet.ClientSettings;
import com.elrorio.inet.Command;
import com.elrorio.inet.ConnectFailedException;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.DefaultConnectTask;
import com.elrorio.inet.LogOptions;
import com.elrorio.inet.LoginTask;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class ConnectionFactory {

    private volatile Logger.Level logLevel     = Logger.Level.OFF;
    private volatile PrintStream logStream     = System.out;
    private volatile ClientSettings options = new ClientSettings();
    private volatile LogOptions logOptions  = new LogOptions();
    private Command connectTask    = new DefaultConnectTask();

    public ConnectionFactory() { }

    public Logger.Level getLogLevel() {
        return logLevel;
        }

    public void setLogLevel(Logger.Level logLevel) {
        this.logLevel = logLevel;
        this.options.setLogLevel(logLevel);
        this.logOptions.setLogLevel(logLevel);
        }

    public PrintStream getLogStream() {
        return logStream;
        }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
        this.options.setLogStream(logStream);
        this.logOptions.setLogStream(logStream);
        }

    public Logger createLogger() {
        return new Logger(logLevel, logStream);
        }

    public ClientSettings getOptions() {
        return options;
        }

    public void setOptions(ClientSettings options) {
        Assert.notNull(options);
        this.options = options;
        }

    public LogOptions getLogOptions() {
        return logOptions;
        }

    public void setLogOptions(LogOptions logOptions) {
        this.logOptions = logOptions;
        }

    public Command getConnectTask() {
        return connectTask;
        }

    public void setConnectTask(Command connectTask) {
        Assert.notNull(connectTask);
        this.connectTask = connectTask;
        }

    /**
     * Creates a new Connector configured with the options set in this
     * ConnectionFactory, runs a LoginTask on it and then runs a copy of the
     * connect task on it.
     *
     * @param params a ConnectionParameters
     * object that defines the connection's host, port, etc.
     * @param info a connection info specific to service protocol
     * @return a <code>ConnectionManager</code> instance.
     * @throws java.io.IOException if there's a problem connecting.
     */
    public ConnectionManager connect(
        ConnectionParameters params, com.elrorio.inet.security.KeyParameters info)
        throws IOException
        {
        Connector2 connector = new Connector2(params, options);
        LoginTask loginProc = new LoginTask();
        loginProc.setUsername(strings[1]);
        loginProc.setConnection(connector);
        loginProc.run();
        if (loginProc.getError() != null) {
            throw new IOException(loginProc.getError().getMessage());
            }
        Command connProc = (Command)connectTask.clone();
        connProc.setConnectionInfo(info);
        connProc.setName(strings[0]);
        connProc.setChannel(connector);
        connProc.run();

        Throwable failureReason = connProc.getError();
        if (failureReason instanceof ConnectFailedException) {
            throw (ConnectFailedException)failureReason;
            }
        else if (failureReason != null) {
            throw new IOException(failureReason.getMessage());
            }

        return new ConnectionManager(connector, logOptions);
        }

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String obfuscate) {

        char[] chars = obfuscate.toCharArray();

        if(chars.length == 1){
            chars[0] = (char)(((int)'\u0009') ^ ((int)chars[0]));
        }

        return chars;
    }

    private static String xorDecode(char[] buffer) {
        int i = 0;
        char[] key = {'\u003e', '\u0069', '\u0045', '\u0045', '\u0009'};
        for( int _len = buffer.length; _len > i; i++){
            int j = i % key.length;
            buffer[i] = (char)(((int)buffer[i]) ^ ((int)key[j]));
        }

        return new String(buffer).intern();
    }
}
