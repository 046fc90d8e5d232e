package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * The log options of an SSH client connection, and the server's identification once connected.
 */
public class LogOptions {
    private PrintStream logStream;
    private Logger.Level logLevel;
    private Record settings;

    public void setLogLevel(Logger.Level level) {
        this.logLevel = level;
    }

    public void setLogStream(PrintStream printStream) {
        this.logStream = printStream;
    }

    /** @return the identification of the server the connection went to */
    public Record getSettings() {
        return settings;
    }

    public void setSettings(Record settings) {
        this.settings = settings;
    }
}
