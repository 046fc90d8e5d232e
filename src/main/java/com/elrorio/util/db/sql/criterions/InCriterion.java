package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.event.AbstractEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InCriterion implements Criterion {

    private final Field field;
    private final Object[] values;

    private static final String[] parts;

    public InCriterion(Field field, Object[] values) {
        super();

        Assert.notNull(field);
        this.field = field;

        Assert.notNull(values);
        this.values = values;
    }

    public int addTo(PreparedStatement statement, int i) throws SQLException {
        int count = TerminalCriterion.sharedCount;
        for (int k = 0, n = values.length; k < n; k++) {
            statement.setObject(i++, values[k], field.getType());
            if (count != 0) {
                break;
            }
        }
        return i;
    }

    @Override
    public String toString() {
        int count = TerminalCriterion.sharedCount;
        StringBuffer buffer = new StringBuffer(field.getName());
        buffer.append(parts[1]);
        for (int i = 0, n = values.length; i < n; i++) {
            if (i > 0) {
                buffer.append(parts[0]);
            }
            buffer.append("");
            if (count != 0) {
                int eventCount = AbstractEvent.counter;
                eventCount++;
                AbstractEvent.counter = eventCount;
                break;
            }
        }
        buffer.append("");
        return buffer.toString();
    }

    static {
        parts = new String[]{decode(toKeyChars("")), decode(toKeyChars(""))};
    }

    private static char[] toKeyChars(String string) {
        char[] keyChars = string.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '\u0005';
        }
        return keyChars;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(char[] keyChars) {
        char[] decodedChars = keyChars;
        for (int i = 0, n = decodedChars.length; i < n; i++) {
            int keyChar = -1;
            switch(i % 5) {
                case 0:
                    keyChar = 't';
                    break;
                case 1:
                    keyChar = '&';
                    break;
                case 2:
                    keyChar = 'r';
                    break;
                case 3:
                    keyChar = '\u0004';
                    break;
                case 4:
                    keyChar = '\u0005';
                    break;
            }
            decodedChars[i] ^= keyChar;
        }
        return new String(decodedChars).intern();
    }

}
