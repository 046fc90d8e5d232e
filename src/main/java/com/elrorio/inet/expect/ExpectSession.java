package com.elrorio.inet.expect;

import com.elrorio.util.event.AbstractEvent;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.regex.Pattern;

public class ExpectSession extends DataListener implements Serializable {

    public static final int IDLE       = 0;
    public static final int RECEIVING  = 1;
    public static final int SENDING    = 2;
    public static final int DONE       = 3;

    private SessionDispatcher handler = null;

    ExpectSession previous = null;
    ExpectSession next     = null;

    private String trigger;
    private String sendText;
    private String pattern;
    private StringBuffer triggerBuffer   = new StringBuffer();
    private StringBuffer patternBuffer   = new StringBuffer();

    private String result = null;
    private int state     = IDLE;
    private String label;
    private String lineSeparator  = "\n";
    private long timeout          = 120000;
    private long sendTimeout      = 120000;

    private boolean regexTrigger = false;
    private boolean regexPattern = false;
    private Pattern compiledTrigger = null;
    private Pattern compiledPattern = null;

    private boolean failed     = false;
    private boolean debug      = false;
    private PrintStream logStream  = System.out;

    private int bufferSize = 20;
    private String encoding = null;

    private TimeoutThread watchdog;


    public ExpectSession(String label, String trigger, String sendText,
                         String pattern)
        {
        this(trigger, sendText, pattern);
        this.label = label;
        }

    public ExpectSession(String trigger, String sendText,
                         String pattern)
        {
        if (pattern == null) {
            throw new IllegalArgumentException(messages[1]);
            }
        this.trigger = trigger;
        this.sendText = sendText;
        this.pattern  = pattern;
        if (AbstractEvent.flag != 0) {
            DataWriter2.instanceCount++;
            }
        }

    public ExpectSession getPrevious() { return previous; }
    public ExpectSession getNext()     { return next;     }

    protected void setHandler(SessionDispatcher handler) {
        this.handler = handler;
        }

    public SessionDispatcher getHandler() { return handler;  }

    private void log(String message) {
        if (debug) logStream.println(message);
        }

    public void setDebug(boolean debug) {
        this.debug = debug;
        }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
        }

    public PrintStream getLogStream() { return logStream; }

    public boolean isDebug() { return debug; }

    @Override
    public void dataReceived(DataEvent event) {
        synchronized (this) {
            if (isReceiving() && trigger != null) {
                triggerBuffer.append(event.getText());
                if (regexTrigger) {
                    // Only the last 'bufferSize' received characters are matched
                    if (compiledTrigger.matcher(tail(triggerBuffer, bufferSize)).find()) {
                        log(messages[4] + trigger
                               + messages[3]
                               + getLabel() + "" + messages[6] + triggerBuffer.toString() + "");
                        if (next == null) {
                            send();
                            clear(triggerBuffer);
                        }
                        else if (next.isDone()) {
                            send();
                            clear(triggerBuffer);
                        }
                    }
                }
                else {
                    if (tail(triggerBuffer, trigger.length()).endsWith(trigger) ) {
                        log(messages[8] + trigger
                               + messages[3]
                               + getLabel() + "" + messages[6] + triggerBuffer.toString() + "");
                        if (next == null) {
                            send();
                            clear(triggerBuffer);
                        }
                        else if (next.isDone()) {
                            send();
                            clear(triggerBuffer);
                        }
                    }
                }
            }
            else if (isSending()) {
                patternBuffer.append(event.getText());

                if (regexPattern) {
                    // Only the last 'bufferSize' received characters are matched
                    if (compiledPattern.matcher(tail(patternBuffer, bufferSize)).find()) {
                        log(messages[7] + pattern
                               + messages[3]
                               + getLabel()
                               + "" + messages[6] + patternBuffer.toString() + "");
                        setState(DONE);
                        handler.connection.removeListener(this);
                        result = patternBuffer.toString();
                        clear(patternBuffer);
                    }
                }
                else {
                    if (tail(patternBuffer, pattern.length()).endsWith(pattern)) {
                        log(messages[5] + pattern + messages[3] + getLabel() + "" + messages[6] + patternBuffer.toString() + "");
                        setState(DONE);
                        handler.connection.removeListener(this);
                        result = patternBuffer.toString();
                        clear(patternBuffer);
                    }
                }
            }
        }
    }


    private String tail(StringBuffer src, int tailLength) {
        String retVal;

        int len = src.length();
        if (tailLength > len) {
            retVal = src.toString();
        }
        else {
            retVal = src.substring(len - tailLength);
        }

        return retVal;
    }


    private void clear(StringBuffer sb) {
        sb.setLength(0);
        sb = null;
        }

    protected void send() {
        log(messages[20] + sendText + messages[3] + getLabel() + "");
        synchronized (this) {
            if (previous != null) {
                previous.setState(RECEIVING);
                this.handler.connection.addListener(previous);
            }

            if (sendText != null) {
                setState(SENDING);
                OutputStream out = this.handler.connection.getOutputStream();

                try {
                    if (encoding == null)
                        out.write((sendText + lineSeparator).getBytes());
                    else
                        out.write((sendText + lineSeparator).getBytes(encoding));
                    out.flush();
                }
                catch (Exception e) {
                    this.handler.fail(this, e);
                }
            }
            else {
                setState(DONE);
            }
        }
    }

    public void abort() {
        log(messages[10] + getSendText()
            + messages[9]);
        setState(DONE);
        if (previous != null) previous.abort();
        if (watchdog != null) watchdog.interrupt();
    }

    public String getSendText() { return sendText; }
    public String getExpectedText() { return trigger; }

    protected void setState(int state) {
        this.state = state;
        log(messages[13] + getLabel() + ""
               + messages[14] + getSendText()
               + messages[12] + describeState(state) + "");
        if (state == SENDING) {
            watchdog = new TimeoutThread(this, this);
            watchdog.start();
            this.handler.sessionSending(this);
            return;
        }
        if (state == DONE) {
            this.handler.sessionDone(this);
        }
    }

    public String getResult() {
        log(messages[2] + getLabel() + "");
        synchronized (this) {
            return (result != null) ? result : patternBuffer.toString();
        }
    }

    public int getState() { return state; }

    public String describeState(int state) {
        String stateName = messages[11];
        switch (state) {
        case IDLE:
            stateName = messages[16];
            break;
        case RECEIVING:
            stateName = messages[17];
            break;
        case SENDING:
            stateName = messages[18];
            break;
        case DONE:
            stateName = messages[19];
            break;
        }
        return stateName;
    }

    public boolean isIdle() { return state == IDLE; }
    public boolean isReceiving() { return state == RECEIVING; }
    public boolean isSending() { return state == SENDING; }
    public boolean isDone() { return state == DONE; }

    public String getLabel() { return (label == null) ? messages[11] : label; }

    public String getLineSeparator() { return lineSeparator; }
    public void setLineSeparator(String lineSeparator) { this.lineSeparator = lineSeparator; }

    public long getTimeout() { return getTimeoutMillis(); }
    public long getTimeoutMillis() { return timeout; }

    public long getSendTimeout() { return sendTimeout; }

    public void setTimeout(long timeout) { setTimeoutMillis(timeout); }
    public void setTimeoutMillis(long timeout) { this.timeout = timeout; }

    public void setSendTimeout(long timeout) {
        this.sendTimeout = timeout;
        }

    public boolean isRegexPattern() { return regexPattern; }
    public boolean isRegexTrigger() { return regexTrigger; }

    public void setRegexPattern(boolean regexPattern) throws ExpectException {
        if (regexPattern) {
            try {
                compiledPattern = Pattern.compile(pattern);
                }
            catch (Exception e) {
                throw new ExpectException(messages[0] + e.getMessage());
                }
            }
        else {
            compiledPattern = null;
            }

        this.regexPattern = regexPattern;
        }

    public void setRegexTrigger(boolean regexTrigger) throws ExpectException {
        if (regexTrigger) {
            try {
                compiledTrigger = Pattern.compile(trigger);
                }
            catch (Exception e) {
                throw new ExpectException(messages[15] + e.getMessage());
                }
            }
        else {
            compiledTrigger = null;
            }

        this.regexTrigger = regexTrigger;
        }

    public void setBufferSize(int bufSize) {
        this.bufferSize = bufSize;
        }

    public int getBufferSize() { return bufferSize; }

    public boolean hasFailed() { return this.failed; }

    public void setEncoding(String enc) {
        this.encoding = enc;
    }

    public String getEncoding() {
        return encoding;
        }

    static boolean setFailed(ExpectSession session, boolean f) {
        session.failed = f;
        return f;
        }

    static SessionDispatcher handlerOf(ExpectSession session) {
        return session.handler;
        }

    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String obfuscate) {

        char[] chars = obfuscate.toCharArray();

        if(chars.length == 1){
            chars[0] = (char)(((int)'\u0065') ^ ((int)chars[0]));
        }

        return chars;
    }

    private static String xorDecode(char[] buffer) {
        int i = 0;
        char[] key = {'\u002c', '\u003a', '\u0004', '\u0041', '\u0065'};
        for( int _len = buffer.length; _len > i; i++){
            int j = i % key.length;
            buffer[i] = (char)(((int)buffer[i]) ^ ((int)key[j]));
        }

        return new String(buffer).intern();
    }
}
