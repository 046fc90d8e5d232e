package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents simple string filter that can replace database columns with it's
 * values.
 */
public class DbColumnFilter extends StringFilter {

    private static final String VALUE_REGEXP =
        decode(toChars(""));
    private static final String COLUMN_REGEXP_TEMPLATE =
        decode(toChars(""));
    private static final String COMMON_COLUMN_REGEXP =
        decode(toChars(""));
    private static final String[] STRINGS = {
        decode(toChars("")),
        decode(toChars(""))
    };
    private final ResultSet resultSet;
    private final Pattern pattern;

    /**
     * Creates <code>DbColumnFilter</code> instance
     * @param resultSet result set, to get values for columns
     */
    public DbColumnFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    /**
     * Creates <code>DbColumnFilter</code> instance
     * @param resultSet result set, to get values for columns
     * @param last last string filter in the filters chain
     */
    public DbColumnFilter(ResultSet resultSet, StringFilter last) {
        super(last);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        this.pattern = Pattern.compile(COMMON_COLUMN_REGEXP);
    }

    @Override
    protected String doApply(String text) throws StringFilter.ProcessException {
        try {
            Matcher m = pattern.matcher(text);
            String result = text;
            while (m.find()) {
                String group = m.group(1);
                String val = getValue(group);
                result = result.replaceAll(makeRegexp(group), val);
            }
            return result;
        } catch (Exception e) {
            throw new StringFilter.ProcessException(this, e);
        }
    }

    @Override
    protected void doDispose() {
        DBTools.close(resultSet);
    }

    /**
     * Retrieve column value from result set
     * @param column column name
     * @return value of the result set entry, defined by <code>column</code>
     * @throws Exception if an error occurs
     */
    private String getValue(String column) throws Exception {
        return resultSet.getObject(column).toString().replaceAll(
            STRINGS[0], STRINGS[1]);
    }

    /**
     * Construct column-specific regular expression. This expression matches
     * the column reference in filtered text.
     * @param column column, to make expression for
     * @return built expression
     */
    private String makeRegexp(String column) {
        return COLUMN_REGEXP_TEMPLATE.replaceAll(VALUE_REGEXP, column);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // XOR-decodes the given characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
