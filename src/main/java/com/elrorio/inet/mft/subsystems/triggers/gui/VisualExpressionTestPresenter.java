package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;
import java.util.Map;

/**
 * Evaluates the expression of a trigger as the trigger service does, over the values the view
 * gives to the event's properties, and shows whether it holds.
 */
public class VisualExpressionTestPresenter implements ExpressionTestView.Listener {

    private final ExpressionTestView view;
    private UnaryFunction expression;

    public VisualExpressionTestPresenter(ExpressionTestView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void testExpression(UnaryFunction expression, Collection<ObjectProperty> properties) {
        Assert.notNull(expression);
        this.expression = expression;
        view.setExpression(expression.toString());
        view.setProperties(properties);
        view.show(this);
    }

    public void onSubmit(ExpressionTestView view) {
        ExpressionContext context = new ExpressionContext();
        for (Map.Entry<String, Object> value : view.getValues().entrySet()) {
            context.setVariable(value.getKey(), value.getValue());
        }
        boolean result;
        try {
            result = Boolean.TRUE.equals(expression.evaluate(context));
        } catch (RuntimeException e) {
            result = false;
        }
        if (result) {
            view.showTestTrue();
        } else {
            view.showTestFalse();
        }
    }

    public void onCancel(ExpressionTestView view) {
        view.hide();
    }
}
