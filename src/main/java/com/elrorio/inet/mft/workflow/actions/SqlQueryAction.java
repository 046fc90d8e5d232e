/*
 * Runs one configured SQL statement against a JDBC URL, using the stored user name and password,
 * inside an explicit transaction. execute opens a connection through DriverManager, turns
 * auto-commit off, calls executeUpdate, commits, and builds a result message from the update
 * count. An SQLException is rolled back and rethrown, and once opened the connection is closed in
 * every case. All four setters pass their value through Assert.isValidString first.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqlQueryAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String jdbcUrl;
    private String userName;
    private String password;
    private String query;
    /**
     * Three parts: messages[0] or messages[1] follows the count depending on its size, and
     * messages[2] comes last.
     */
    private static final String[] messages = new String[3];

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getJdbcUrl() {
        return this.jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return this.userName;
    }

    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }

    @Override
    protected void execute() throws Exception {
        // The connection is opened outside the try, so a failure to connect propagates directly,
        // with nothing to roll back or close.
        Connection connection = DriverManager.getConnection(this.jdbcUrl, this.userName, this.password);
        // With auto-commit off, nothing the statement changes is kept until the commit below.
        connection.setAutoCommit(false);

        try {
            // executeUpdate returns the affected row count, or 0 for statements that return
            // nothing. Under the JDBC contract, a statement that produces a result set makes it
            // throw SQLException, which is rolled back below.
            int updateCount = connection.createStatement().executeUpdate(this.query);
            connection.commit();
            // Counts above 1 take messages[1], while 0 and 1 take messages[0]. For example, 3
            // gives "3" + messages[1] + messages[2], and 1 gives "1" + messages[0] + messages[2].
            this.resultMessage = updateCount + (updateCount > 1 ? messages[1] : messages[0]) + messages[2];
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            connection.close();
        }

    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // a single character is masked once more with its own key
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        DESCRIPTION = decode(prepare(""));
        messages[0] = decode(prepare(""));
        messages[1] = decode(prepare(""));
        messages[2] = decode(prepare(""));
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true),
                new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
                new PropertyDescriptor(decode(prepare("")), true, new MemoField()),
                LOG_ACTION_DESCRIPTOR};
    }
}
