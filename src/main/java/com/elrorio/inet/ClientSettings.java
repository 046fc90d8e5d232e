package com.elrorio.inet;

import com.elrorio.inet.security.Transport;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger.Level;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClientSettings {

    private Level logLevel = Level.OFF;
    private PrintStream logStream = System.out;
    private boolean debugEnabled = false;
    private boolean traceEnabled = false;

    private String login = "";
    private String domain = stringTable[1];
    private String password = stringTable[0];
    private String realm = "";

    private final Map attributes = Collections.synchronizedMap(new HashMap());
    private AlgorithmRegistry dispatcher = new AlgorithmRegistry();

    private Transport transport = new DefaultTransport();

    public Level getLogLevel() {
        return this.logLevel;
    }

    public void setLogLevel(Level logLevel) {
        Assert.notNull(logLevel);
        this.logLevel = logLevel;
    }

    public PrintStream getLogStream() {
        return this.logStream;
    }

    public void setLogStream(PrintStream logStream) {
        Assert.notNull(logStream);
        this.logStream = logStream;
    }

    public ProtocolLogger createLogger() {
        return new ProtocolLogger(logLevel, logStream);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealm() {
        return this.realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public Record createCredentials() {
        return new Record(login, this.domain, this.password, this.realm);
    }

    public Map getAttributes() {
        return new HashMap(this.attributes);
    }

    public AlgorithmRegistry getDispatcher() {
        return this.dispatcher;
    }

    public void setDispatcher(AlgorithmRegistry dispatcher) {
        Assert.notNull(dispatcher);
        this.dispatcher = dispatcher;
    }

    public Transport getTransport() {
        return this.transport;
    }

    public void setTransport(Transport transport) {
        Assert.notNull(transport);
        this.transport = transport;
    }
    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x6);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x7 :
            i % 5 == 1 ? 0x49 :
            i % 5 == 2 ? 0x23 :
            i % 5 == 3 ? 0x47 : 0x6));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
