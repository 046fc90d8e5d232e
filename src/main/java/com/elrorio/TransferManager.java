/*
 * Holds the settings for a remote file transfer and runs the transfer on a worker thread. It
 * reports progress to registered TransferListener objects and to an optional debug log. download
 * and upload both go through startTransfer, which links a new TransferQueue and TransferThread and
 * passes this manager so the thread can call back into the fire and log methods. Most fire methods
 * write a log line and then call one TransferListener method on each listener, in registration
 * order. The setters for mode, thread count and transfer type reject out-of-range values with
 * SettingException.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class TransferManager {
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_INFO = 0;
    /**
     * LEVEL_OFF, LEVEL_ON and LEVEL_ALL reuse the values 0 to 2 of the INFO, WARNING and ERROR
     * set, so the two sets cannot be told apart by value.
     */
    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_ON = 1;
    public static final int LEVEL_ALL = 2;
    private String hostName = null;
    private String remoteDir = null;
    private String localDir = null;
    /**
     * Off by default, so log prints nothing until setDebugEnabled(true) is called.
     */
    boolean debugEnabled = false;
    PrintStream output = System.out;
    private boolean autoOverwrite = true;
    private boolean resumeEnabled = false;
    private int maxRetries = 3;
    /**
     * Default 2; setMode accepts only 0, 1 or 2.
     */
    private int mode = 2;
    /**
     * Default 1; setThreadCount accepts 1 through 10.
     */
    private int threadCount = 1;
    private int transferType = 0;
    /**
     * Every listener is registered under TransferListener.class, and each fire method reads back
     * that same key.
     */
    private EventListenerList listeners = new EventListenerList();
    private boolean enabled = true;
    /**
     * Both are replaced on each startTransfer; stopTransfer interrupts whichever monitor is
     * current.
     */
    private TransferThread worker = null;
    private TransferQueue monitor = null;
    public static int breakFlag;
    /**
     * Log and exception text, picked by index in the fire, log and setter methods.
     */
    private static final String[] messages;

    /**
     * The worker is attached to the queue before the thread starts, so the queue already knows its
     * worker when the thread runs. awaitCompletion is called only after start, and a SyncException
     * from the transfer reaches the caller.
     */
    private void startTransfer(ConnectionSettings cs, File file, int direction) throws SyncException {
        this.monitor = new TransferQueue();
        this.worker = new TransferThread(this.monitor, this, cs, file, direction);
        this.monitor.setWorker(this.worker);
        this.worker.start();
        this.monitor.awaitCompletion();
    }

    public void download(File sourceDir, ConnectionSettings cs) throws SyncException {
        // Direction 0. The File comes first here but second in upload.
        startTransfer(cs, sourceDir, 0);
    }

    public void upload(ConnectionSettings cs, File sourceDir) throws SyncException {
        startTransfer(cs, sourceDir, 1);
    }

    /**
     * Holds this manager's lock while it calls each listener, so a listener that blocks also
     * stalls log and every other synchronized method here.
     */
    public synchronized void fireErrorEvent(StringPair pair) {
        int stop = breakFlag;
        log(messages[17]);
        EventListener[] list = this.listeners.getListeners(TransferListener.class);
        int i = 0;
        while (i < list.length) {
            ((TransferListener) list[i]).error(pair);
            i++;
            if (stop != 0) {
                break;
            }
        }
    }

    public synchronized void fireTransferEvent(FileRecordState fileRecordState) {
        int stop = breakFlag;
        // Direction 1 uses a different leading message; both forms join first and second with
        // messages[15].
        if (fileRecordState.getDirection() == 1) {
            log(messages[0x10] + fileRecordState.getFirst() + messages[0xf] + fileRecordState.getSecond());
            if (stop != 0) {
                log(messages[0xe] + fileRecordState.getFirst() + messages[0xf] + fileRecordState.getSecond());
            }
        } else {
            log(messages[0xe] + fileRecordState.getFirst() + messages[0xf] + fileRecordState.getSecond());
        }
        EventListener[] list = this.listeners.getListeners(TransferListener.class);
        int i = 0;
        while (i < list.length) {
            ((TransferListener) list[i]).transfer(fileRecordState);
            i++;
            if (stop != 0) {
                break;
            }
        }
    }

    public synchronized void logTransferResult(FileRecord result) {
        // Flags 0 logs the label before the path; any other value logs the path before the label.
        if (result.getFlags() == 0) {
            log(messages[8] + result.getSize() + messages[7] + result.getModified() + messages[4] + result.getLabel() + messages[9] + result.getPath());
            if (breakFlag == 0) {
                return;
            }
        }
        log(messages[6] + result.getSize() + messages[7] + result.getModified() + messages[4] + result.getPath() + messages[5] + result.getLabel());
    }

    public synchronized void fireConnectEvent(NamedValue namedValue) {
        int stop = breakFlag;
        log(messages[10] + namedValue.getValue());
        EventListener[] list = this.listeners.getListeners(TransferListener.class);
        int i = 0;
        while (i < list.length) {
            ((TransferListener) list[i]).connected(namedValue);
            i++;
            if (stop != 0) {
                break;
            }
        }
    }

    public synchronized void fireElapsedEvent(NamedTimestamp elapsed) {
        int stop = breakFlag;
        // Splits milliseconds into whole hours, minutes and seconds: 3,725,000 ms gives 1 hour,
        // 62-60 = 2 minutes and 3725-120-3600 = 5 seconds.
        long hours = elapsed.getTimestamp() / (1000 * 60 * 60);
        long minutes = elapsed.getTimestamp() / (1000 * 60) - 60 * hours;
        long seconds = ((elapsed.getTimestamp() / 1000) - (60 * minutes)) - ((60 * hours) * 60);
        log(messages[0x1] + hours + messages[0] + minutes + messages[0x3] + seconds + messages[0x2]);
        EventListener[] list = this.listeners.getListeners(TransferListener.class);
        int i = 0;
        while (i < list.length) {
            ((TransferListener) list[i]).elapsed(elapsed);
            i++;
            if (stop != 0) {
                AbstractEvent.eventFlag++;
                break;
            }
        }
    }

    /**
     * Unlike the other fire methods, this one is not synchronized and writes no log line.
     */
    public void fireDirectoryEvent(IntValue iv) {
        int stop = breakFlag;
        EventListener[] list = listeners.getListeners(TransferListener.class);
        for (int i = 0; i < list.length; i++) {
            ((TransferListener) list[i]).directory(iv);
            if (stop != 0) {
                break;
            }
        }
    }

    /**
     * Writes nothing unless debug is on and output is non-null. Each line is a timestamp, a space
     * and the message.
     */
    public synchronized void log(String message) {
        if (isDebugEnabled() && output != null) {
            // DateFormat.getDateTimeInstance formats in the default locale and time zone.
            output.print(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
            output.print(" ");
            output.println(message);
        }
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public String getRemoteDir() {
        return remoteDir;
    }

    public void setDebugEnabled(boolean b) {
        debugEnabled = b;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setOutput(PrintStream s) {
        output = s;
    }

    public PrintStream getOutput() {
        return output;
    }

    public void setAutoOverwrite(boolean b) {
        autoOverwrite = b;
    }

    public boolean isAutoOverwrite() {
        return autoOverwrite;
    }

    public void setResumeEnabled(boolean b) {
        resumeEnabled = b;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public void setMaxRetries(int m) {
        maxRetries = m;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setMode(int mode) {
        // Any value other than 0, 1 or 2 throws SettingException, and the rejected value is part
        // of the message.
        if (mode != 2 && mode != 1 && mode != 0) {
            throw new SettingException(this, messages[0xd] + mode + messages[0xb]);
        } else {
            this.mode = mode;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setThreadCount(int threadCount) {
        // The range is 1 to 10 inclusive; 0 or 11 throws SettingException with the rejected value
        // in its message.
        if (0 < threadCount && threadCount < 11) {
            this.threadCount = threadCount;
            if (breakFlag == 0) {
                return;
            }
        }
        throw new SettingException(this, messages[18] + threadCount + messages[0xb]);
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setTransferType(int transferType) {
        // Only 0, 1 and 2 are stored; anything else throws SettingException.
        if (transferType != 1 && transferType != 0 && transferType != 2) {
            throw new SettingException(this, messages[0xc] + transferType + messages[0xb]);
        } else {
            this.transferType = transferType;
        }
    }

    public int getTransferType() {
        return transferType;
    }

    /**
     * Does nothing before the first transfer. After that it always targets the most recent queue,
     * even once that transfer has ended.
     */
    public void stopTransfer() {
        if (monitor != null) {
            monitor.interrupt();
        }
    }

    /**
     * EventListenerList keeps duplicates, so a listener added twice receives each event twice;
     * removeListener takes away one registration.
     */
    public void addListener(TransferListener listener) {
        listeners.add(TransferListener.class, listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(TransferListener.class, listener);
    }

    /**
     * Changes the character only when the input is one character long.
     */
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3e);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x45 : i % 5 == 1 ? 0x34 : i % 5 == 2 ? 0x18 : i % 5 == 3 ? 0x7 : 0x3e));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Decoded once when the class loads, so every later log call reuses the same interned
        // strings.
        messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
