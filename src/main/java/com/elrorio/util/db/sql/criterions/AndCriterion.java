package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AndCriterion implements Criterion {

    private final Criterion leftCriterion;
    private final Criterion rightCriterion;

    private static final String connector;

    public AndCriterion(Criterion leftCriterion, Criterion rightCriterion) {
        super();

        Assert.notNull(leftCriterion);
        this.leftCriterion = leftCriterion;

        Assert.notNull(rightCriterion);
        this.rightCriterion = rightCriterion;
    }

    public int addTo(PreparedStatement statement, int i) throws SQLException {
        i = leftCriterion.addTo(statement, i);
        i = rightCriterion.addTo(statement, i);
        return i;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        buffer.append(leftCriterion);
        buffer.append(connector);
        buffer.append(rightCriterion);
        buffer.append("");

        return buffer.toString();
    }

    static { connector = decode(toKeyChars("")); }

    private static char[] toKeyChars(String string) {
        char[] keyChars = string.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= 'n';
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
                    keyChar = 'f';
                    break;
                case 1:
                    keyChar = ')';
                    break;
                case 2:
                    keyChar = 'z';
                    break;
                case 3:
                    keyChar = '\u000f';
                    break;
                case 4:
                    keyChar = 'n';
                    break;
            }
            decodedChars[i] ^= keyChar;
        }
        return new String(decodedChars).intern();
    }

}
