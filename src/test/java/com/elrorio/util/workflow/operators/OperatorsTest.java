package com.elrorio.util.workflow.operators;

import com.elrorio.util.functor.BinaryFunction;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OperatorsTest {

    @Test
    void numbersAreComparedByValue() {
        assertEquals(Boolean.TRUE, new NumberGreaterOperator().evaluate(10L, 9));
        assertEquals(Boolean.FALSE, new NumberGreaterOperator().evaluate(9, 9L));
        assertEquals(Boolean.TRUE, new NumberLessOperator().evaluate(3, 4.0));
        assertEquals(Boolean.TRUE, new NumberEqualsOperator().evaluate(7, 7L));
        assertEquals(Boolean.FALSE, new NumberNotEqualOperator().evaluate(7, 7L));
        assertEquals(Boolean.TRUE, new NumberMatchesOperator().evaluate(2048, "20\\d+"));
        assertEquals(Boolean.TRUE, new NumberNotContainOperator().evaluate(2048, "5"));
    }

    @Test
    void stringsAndBooleansAreCompared() {
        assertEquals(Boolean.TRUE, new StringEqualsOperator().evaluate("Report.TXT", "report.txt"));
        assertEquals(Boolean.TRUE, new StringContainsOperator().evaluate("monthly report", "report"));
        assertEquals(Boolean.FALSE, new BooleanAndOperator().evaluate(true, false));
        assertEquals(Boolean.TRUE, new BooleanOrOperator().evaluate(true, false));
        assertEquals(Boolean.TRUE, new BooleanNotEqualOperator().evaluate(true, false));
    }

    @Test
    void aMissingOperandNeverSatisfiesAComparison() {
        BinaryFunction<Object, Object, Object>[] operators = new BinaryFunction[]{
                new NumberGreaterOperator(), new NumberNotEqualOperator(), new NumberNotContainOperator(),
                new NumberNotMatchOperator(), new StringContainsOperator(), new BooleanNotEqualOperator()};
        for (BinaryFunction<Object, Object, Object> operator : operators) {
            assertEquals(Boolean.FALSE, operator.evaluate(null, 1), operator.getClass().getName());
            assertEquals(Boolean.FALSE, operator.evaluate(1, null), operator.getClass().getName());
        }
    }
}
