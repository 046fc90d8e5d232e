package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.event.AbstractEvent;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BetweenCriterion implements Criterion {

    private final Field field;
    private final Object lowerBound;
    private final Object upperBound;

    private static final String operator;

    public BetweenCriterion(Field field, Object lowerBound, Object upperBound) {
        super();

        int count = TerminalCriterion.sharedCount;

        Assert.notNull(field);
        this.field = field;

        Assert.notNull(lowerBound);
        this.lowerBound = lowerBound;

        Assert.notNull(upperBound);
        this.upperBound = upperBound;

        if (AbstractEvent.counter != 0) {
            count++;
            TerminalCriterion.sharedCount = count;
        }
    }

    public int addTo(PreparedStatement statement, int i) throws SQLException {
        statement.setObject(i++, lowerBound);
        statement.setObject(i++, upperBound);
        return i;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(field.getName());
        buffer.append(operator);
        return buffer.toString();
    }

    static { operator = decode(toKeyChars("")); }

    private static char[] toKeyChars(String string) {
        char[] keyChars = string.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '{';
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
                    keyChar = 'X';
                    break;
                case 1:
                    keyChar = '\u0005';
                    break;
                case 2:
                    keyChar = 'R';
                    break;
                case 3:
                    keyChar = 'M';
                    break;
                case 4:
                    keyChar = '{';
                    break;
            }
            decodedChars[i] ^= keyChar;
        }
        return new String(decodedChars).intern();
    }

}
