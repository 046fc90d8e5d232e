/*
 * Writes text lines to a PrintStream, each optionally prefixed with a timestamp and a level name,
 * and drops messages whose level is below a settable threshold. Each Logger keeps its own
 * threshold and display flags, but it prints through a Handler that it shares with every other
 * logger on the same stream object. Closing any one of those loggers therefore closes output for
 * all of them, until a later constructor call creates a fresh Handler. Level holds four constants
 * ordered by their integer values. The log method checks the closed state, the OFF level and the
 * threshold before it builds a line.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Shared by every logger built on the same stream while that handler is open, so close here
     * also silences those other loggers.
     */
    private final Logger.Handler handler;
    private Logger.Level level;
    private boolean showLevel = true;
    private boolean showTimestamp = true;

    /**
     * Both arguments must be non-null. The handler is looked up by stream identity, so two loggers
     * given one stream object get one handler.
     */
    public Logger(final Logger.Level level, final PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);
        this.level = level;
        handler = Logger.Handler.getInstanceFor(stream);
    }

    public Logger(final PrintStream stream) {
        // A logger made this way has threshold OFF (value 4), so even ERROR (value 3) is dropped
        // until setLevel lowers the threshold.
        this(Logger.Level.OFF, stream);
    }

    public synchronized void close() {
        handler.close();
    }

    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    public synchronized Logger.Level getLevel() {
        return level;
    }

    public synchronized void setLevel(final Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public synchronized void log(final Logger.Level level, final String message) {
        Assert.notNull(level);
        // Once the shared handler is closed, no line is built or printed.
        if (isClosed()) return;
        // A message tagged OFF is dropped whatever the threshold is, so OFF works only as a
        // threshold. Level does not override equals, so this test is an identity check against the
        // constant.
        if (level.equals(Logger.Level.OFF)) return;
        // A message passes only if its value is at or above the threshold. For example, with
        // threshold INFO (2), a FINE message (1) gives compareTo 1 and is dropped, while INFO (2)
        // and ERROR (3) give 0 and -1 and are printed.
        if (this.level.compareTo(level) > 0) return;
        String log = "";
        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            // A new formatter is created on each call, using the pattern held in strings[0], so no
            // formatter state is kept between calls.
            DateFormat formatter = new SimpleDateFormat(strings[0]);
            log += formatter.format(date) + " ";
        }
        if (showLevel) {
            log += level + " ";
        }
        log += message;
        handler.print(log);
    }

    public synchronized void fine(String message) {
        log(Logger.Level.FINE, message);
    }

    public synchronized void info(String message) {
        log(Logger.Level.INFO, message);
    }

    public synchronized void error(String message) {
        log(Logger.Level.ERROR, message);
    }

    /**
     * A null exception is ignored. Otherwise the line joins strings[2], the class name, strings[1]
     * and getMessage, which string concatenation turns into the text "null" when the message is
     * null.
     */
    public synchronized void error(Exception exception) {
        if (exception != null) {
            error(strings[2] + exception.getClass().getName() + strings[1] + exception.getMessage());
        }
    }

    /**
     * Not synchronized. It returns the shared handler's stream even after that stream has been
     * closed.
     */
    public PrintStream getStream() {
        return handler.getStream();
    }

    @Override
    public synchronized String toString() {
        return strings[3] + level + strings[4];
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    /**
     * These flag setters do not take the logger lock; log reads the flags on its next call.
     */
    public void setShowLevel(final boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(final boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }


    /**
     * toChars changes only one-character texts, XOR-ing the single character with 6. decode XORs
     * each character with one of five constants chosen by its index modulo 5, then interns the
     * result.
     */
    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=6;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=19;break;case 1:array[i]^=106;break;case 2:array[i]^=70;break;case 3:array[i]^=125;break;default:array[i]^=6;}}return new String(array).intern();}


    /**
     * Built once at class load. Index 0 is the date pattern, 1 and 2 frame exception lines, and 3
     * and 4 frame toString.
     */
    private static final String[] strings ={
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Loggers standard log levels here more understandable in application-wide
     * scale. Levels order as follow:
     * <UL>
     *	<LI><PRE>FINE</PRE>
     * 	<LI><PRE>INFO</PRE>
     *	<LI><PRE>ERROR</PRE>
     *	<LI><PRE>OFF</PRE>
     * </UL>
     *
     */
    /** Prints the lines of the loggers that share a stream, and closes the stream for them. */
    static final class Handler {

        /**
         * Keyed by reference, so only the same stream object shares a handler. Entries are never
         * removed; a closed handler stays in the map until getInstanceFor replaces it. All access
         * synchronizes on this map.
         */
        private static final java.util.Map<PrintStream, Handler> handlers = new java.util.IdentityHashMap<PrintStream, Handler>();

        private final PrintStream stream;
        private boolean closed;

        private Handler(final PrintStream stream) {
            this.stream = stream;
        }

        /**
         * Returns the open handler for this stream, or stores a fresh open handler when the entry
         * is missing or already closed.
         */
        static Handler getInstanceFor(final PrintStream stream) {
            synchronized (handlers) {
                Handler handler = handlers.get(stream);
                if (handler == null || handler.isClosed()) {
                    handler = new Handler(stream);
                    handlers.put(stream, handler);
                }
                return handler;
            }
        }

        /**
         * After close, lines are dropped silently.
         */
        synchronized void print(final String line) {
            if (!closed) stream.println(line);
        }

        /**
         * A second call does nothing. The stream is flushed first, then closed, unless it is
         * System.out or System.err, which stay open.
         */
        synchronized void close() {
            if (closed) return;
            closed = true;
            stream.flush();
            if (stream != System.out && stream != System.err) stream.close();
        }

        synchronized boolean isClosed() {
            return closed;
        }

        PrintStream getStream() {
            return stream;
        }
    }

    /**
     * compareTo and hashCode use only value, and equals is inherited, so two levels are equal only
     * when they are the same constant. The class is final and its constructor is protected, so the
     * four constants are the only instances.
     */
    public static final class Level implements Comparable {

        public final static Level FINE = new Level(decode(toChars("")), 1);
        public final static Level INFO = new Level(decode(toChars("")), 2);
        public final static Level ERROR = new Level(decode(toChars("")), 3);
        public final static Level OFF = new Level(decode(toChars("")), 4);
        private String name;
        private int value;

        protected Level(final String name, final int value) {
            Assert.notNull(name);
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * The argument is cast without a check, so a non-Level argument throws ClassCastException.
         * For example, FINE compared with ERROR gives -1 (1 < 3).
         */
        public int compareTo(final Object obj) {
            Level level = (Level) obj;
            return value > level.value ? 1 : (value < level.value ? -1 : 0);
        }


        /**
         * Same scheme as the outer class's helpers, but with its own five XOR constants.
         */
        private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=6;return array;}
        private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=109;break;case 1:array[i]^=4;break;case 2:array[i]^=44;break;case 3:array[i]^=84;break;default:array[i]^=6;}}return new String(array).intern();}

    }
}
