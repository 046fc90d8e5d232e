package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.operators.BooleanAndOperator;

/** A node of the condition of a trigger: an operator over two nodes, or a value. */
final class ExpressionNode {

    private BinaryFunction<Object, Object, Object> operator;
    private ExpressionNode first;
    private ExpressionNode second;
    private UnaryFunction<ExpressionContext, Object> leaf;

    /** A node of the expression: an operator over two nodes, or a value. */
    public ExpressionNode(UnaryFunction<ExpressionContext, Object> function) {
        set(function);
    }

    public ExpressionNode getFirstChild() {
        return first;
    }

    public ExpressionNode getSecondChild() {
        return second;
    }

    public UnaryFunction<ExpressionContext, Object> toExpression() {
        return operator == null ? leaf : new Operation(operator, first.toExpression(), second.toExpression());
    }

    /** Joins the expression to this node: the node becomes both, joined by AND. */
    public void addExpression(UnaryFunction<ExpressionContext, Object> expression) {
        UnaryFunction<ExpressionContext, Object> current = toExpression();
        set(new Operation(new BooleanAndOperator(), current, expression));
    }

    @Override
    public String toString() {
        return operator != null ? String.valueOf(operator) : String.valueOf(leaf);
    }

    private void set(UnaryFunction<ExpressionContext, Object> function) {
        if (function instanceof Operation) {
            Operation operation = (Operation) function;
            operator = operation.operator;
            first = new ExpressionNode(operation.first);
            second = new ExpressionNode(operation.second);
            leaf = null;
        } else {
            operator = null;
            first = null;
            second = null;
            leaf = function;
        }
    }

    /** An operator applied to the values of two expressions. */
    static final class Operation extends UnaryFunction<ExpressionContext, Object> {

        private final BinaryFunction<Object, Object, Object> operator;
        private final UnaryFunction<ExpressionContext, Object> first;
        private final UnaryFunction<ExpressionContext, Object> second;

        Operation(BinaryFunction<Object, Object, Object> operator, UnaryFunction<ExpressionContext, Object> first, UnaryFunction<ExpressionContext, Object> second) {
            this.operator = operator;
            this.first = first;
            this.second = second;
        }

        public Object evaluate(ExpressionContext context) {
            return operator.evaluate(first.evaluate(context), second.evaluate(context));
        }

        @Override
        public String toString() {
            return "(" + first + " " + operator + " " + second + ")";
        }
    }
}
