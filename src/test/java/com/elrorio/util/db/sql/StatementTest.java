package com.elrorio.util.db.sql;

import com.elrorio.util.db.sql.criterions.AndCriterion;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.EqualCriterion;
import com.elrorio.util.db.sql.criterions.InCriterion;
import com.elrorio.util.db.sql.criterions.OrCriterion;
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
 * Builds statements with criteria against a connection that records what it is given: the SQL
 * keywords and operators of the builders are hidden (empty) strings, so the SQL holds only the
 * table and column names; the parameters bound are complete.
 */
class StatementTest {

    private static final Field LOGIN = new Field("login", Types.VARCHAR);
    private static final Field SIZE = new Field("size", Types.BIGINT);
    private static final Field DOMAIN = new Field("domain", Types.VARCHAR);
    private static final Field TIME = new Field("time", Types.TIMESTAMP);

    private final List<String> sql = new ArrayList<String>();
    private final List<List<Object>> parameters = new ArrayList<List<Object>>();

    @Test
    void updateBindsItsValuesThenItsCriteria() throws Exception {
        Criterion where = new AndCriterion(new EqualCriterion(DOMAIN, "d1"), new BetweenCriterion(TIME, 10L, 20L));
        new Update("accounts", new Field[]{LOGIN, SIZE}, new Object[]{"bob", 5L}, where).createStatement(connection());

        assertEquals(Arrays.asList(
                Arrays.<Object>asList(1, "bob", Types.VARCHAR),
                Arrays.<Object>asList(2, 5L, Types.BIGINT),
                Arrays.<Object>asList(3, "d1", Types.VARCHAR),
                Arrays.<Object>asList(4, 10L),
                Arrays.<Object>asList(5, 20L)), parameters);
        assertNamesInOrder(sql.get(0), "accounts", "login", "size", "domain", "time");
    }

    @Test
    void selectAndDeleteBindTheirCriteriaFromTheFirstParameter() throws Exception {
        Criterion where = new OrCriterion(new InCriterion(LOGIN, new Object[]{"ann", "bob"}), new EqualCriterion(SIZE, 0L));
        new Select("accounts", new Field[]{LOGIN, SIZE}, where, new Order(new Field[]{LOGIN}, true)).createStatement(connection());
        new Delete("accounts", new EqualCriterion(DOMAIN, "d2")).createStatement(connection());

        assertEquals(Arrays.asList(
                Arrays.<Object>asList(1, "ann", Types.VARCHAR),
                Arrays.<Object>asList(2, "bob", Types.VARCHAR),
                Arrays.<Object>asList(3, 0L, Types.BIGINT),
                Arrays.<Object>asList(1, "d2", Types.VARCHAR)), parameters);
        assertNamesInOrder(sql.get(0), "login", "size", "accounts", "login", "size", "login");
        assertNamesInOrder(sql.get(1), "accounts", "domain");
    }

    @Test
    void insertBindsOneParameterPerField() throws Exception {
        new Insert("accounts", new Field[]{LOGIN, DOMAIN}, new Object[]{"cy", "d3"}).createStatement(connection());

        assertEquals(Arrays.asList(
                Arrays.<Object>asList(1, "cy", Types.VARCHAR),
                Arrays.<Object>asList(2, "d3", Types.VARCHAR)), parameters);
        assertNamesInOrder(sql.get(0), "accounts", "login", "domain");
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
