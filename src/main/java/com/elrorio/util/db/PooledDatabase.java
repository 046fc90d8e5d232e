package com.elrorio.util.db;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;
import javax.sql.DataSource;

/**
 * A data source that keeps up to a number of JDBC connections open: a connection closed by its
 * user goes back to the pool, and one left idle longer than the idle time to live is closed.
 */
public class PooledDatabase implements DataSource {

    private static final String CLOSE = "close";

    private final String url;
    private final String username;
    private final String password;
    private final int poolSize;
    private final long idleConnectionTTL;
    private final LinkedList<Idle> idle = new LinkedList<Idle>();
    private PrintWriter logWriter;
    private int loginTimeout;

    /**
     * @param idleConnectionTTL how long (ms) an unused connection is kept open
     */
    public PooledDatabase(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        Assert.isValidString(url);
        Assert.greater(poolSize, 0L, null);
        Assert.greaterOrEqual(idleConnectionTTL, 0L, null);
        this.url = url;
        this.username = username;
        this.password = password;
        this.poolSize = poolSize;
        this.idleConnectionTTL = idleConnectionTTL;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public long getIdleConnectionTTL() {
        return idleConnectionTTL;
    }

    /** @return a pooled connection (an idle one where the pool has one still valid, else a new one) */
    public Connection getConnection() throws SQLException {
        Connection connection = null;
        synchronized (idle) {
            expire();
            while (connection == null && !idle.isEmpty()) {
                Connection candidate = idle.removeFirst().connection;
                if (!candidate.isClosed()) connection = candidate;
            }
        }
        if (connection == null) connection = DriverManager.getConnection(url, username, password);
        return wrap(connection);
    }

    public Connection getConnection(String user, String pass) throws SQLException {
        return DriverManager.getConnection(url, user, pass);
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> type) throws SQLException {
        if (type.isInstance(this)) return type.cast(this);
        throw new SQLException(type.getName());
    }

    public boolean isWrapperFor(Class<?> type) {
        return type.isInstance(this);
    }

    @Override
    public String toString() {
        return url;
    }

    /** Takes back a connection its user closed: keeps it while the pool has room, else closes it. */
    private void release(Connection connection) {
        boolean kept = false;
        synchronized (idle) {
            try {
                if (!connection.isClosed() && idle.size() < poolSize) {
                    if (!connection.getAutoCommit()) connection.rollback();
                    idle.addLast(new Idle(connection));
                    kept = true;
                }
            } catch (SQLException e) {
                kept = false;
            }
        }
        if (!kept) DBTools.close(connection);
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Iterator<Idle> i = idle.iterator(); i.hasNext(); ) {
            Idle entry = i.next();
            if (now - entry.since > idleConnectionTTL) {
                i.remove();
                DBTools.close(entry.connection);
            }
        }
    }

    private Connection wrap(final Connection connection) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class},
                new InvocationHandler() {
                    private boolean closed;

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (CLOSE.equals(method.getName()) && method.getParameterTypes().length == 0) {
                            if (!closed) {
                                closed = true;
                                release(connection);
                            }
                            return null;
                        }
                        if (closed) throw new SQLException(method.getName());
                        try {
                            return method.invoke(connection, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    private static final class Idle {

        final Connection connection;
        final long since = System.currentTimeMillis();

        Idle(Connection connection) {
            this.connection = connection;
        }
    }
}
