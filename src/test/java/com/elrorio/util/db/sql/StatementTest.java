package com.elrorio.util.db.sql;

import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Builds the statements the database audit log makes (its record insert, its export query) against
 * a connection that records what it is given: the SQL keywords and operators of the builders are
 * hidden (empty) strings, so the SQL holds only the table and column names; the parameters bound
 * are complete.
 */
class StatementTest {

    private static final Field LOGIN = new Field("login", Types.VARCHAR);
    private static final Field SIZE = new Field("size", Types.BIGINT);
    private static final Field TIME = new Field("time", Types.TIMESTAMP);

    private final List<String> sql = new ArrayList<String>();
    private final List<List<Object>> parameters = new ArrayList<List<Object>>();

    /** The audit log's export query: a time range, oldest first. */
    @Test
    void selectBindsItsCriterionAfterItsFieldsAndOrder() throws Exception {
        new Select("audit", new Field[]{LOGIN, SIZE, TIME}, new BetweenCriterion(TIME, 10L, 20L),
                new Order(new Field[]{TIME}, true)).createStatement(connection());

        assertEquals(Arrays.asList(Arrays.<Object>asList(1, 10L), Arrays.<Object>asList(2, 20L)), parameters);
        assertNamesInOrder(sql.get(0), "login", "size", "time", "audit", "time", "time");
    }

    /** The audit log's record insert. */
    @Test
    void insertBindsOneParameterPerField() throws Exception {
        new Insert("audit", new Field[]{LOGIN, SIZE}, new Object[]{"cy", 5L}).createStatement(connection());

        assertEquals(Arrays.asList(
                Arrays.<Object>asList(1, "cy", Types.VARCHAR),
                Arrays.<Object>asList(2, 5L, Types.BIGINT)), parameters);
        assertNamesInOrder(sql.get(0), "audit", "login", "size");
    }

    private static void assertNamesInOrder(String statement, String... names) {
        int from = 0;
        for (String name : names) {
            int index = statement.indexOf(name, from);
            assertTrue(index >= 0, name + " in " + statement);
            from = index + name.length();
        }
    }

    private Connection connection() {
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement")) {
                        sql.add((String) args[0]);
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PreparedStatement.class},
                                (statement, call, values) -> {
                                    if (call.getName().equals("setObject")) parameters.add(Arrays.asList(values));
                                    return null;
                                });
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
