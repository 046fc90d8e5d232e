package com.elrorio.inet;

import com.elrorio.util.Logger;
import java.io.PrintStream;

public class LogOptions {
    private PrintStream logStream;
    private Logger.Level logLevel;

    public void setLogLevel(Logger.Level level) {
        this.logLevel = level;
    }

    public void setLogStream(PrintStream printStream) {
        this.logStream = printStream;
    }

    /** The settings of the SSH client transport, which is not in the tree. */
    public Record getSettings() {
        throw new UnsupportedOperationException("SSH client transport");
    }
}
