package com.elrorio.util.workflow;

import com.elrorio.util.functor.UnaryFunction;

/** An expression whose value is a constant, whatever the context. */
public class ConstantExpression extends UnaryFunction<ExpressionContext, Object> {

    private final Object value;

    public ConstantExpression(Object value) {
        this.value = value;
    }

    @Override
    public Object evaluate(ExpressionContext context) {
        return value;
    }
}
