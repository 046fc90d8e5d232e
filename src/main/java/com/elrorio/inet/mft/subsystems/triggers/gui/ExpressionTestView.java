package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.reflection.ObjectProperty;

import java.util.Collection;
import java.util.Map;

/** Tests the expression of a trigger with values the user gives to the event's properties. */
public interface ExpressionTestView {

    void show(Listener listener);

    void hide();

    void setExpression(String expression);

    void setProperties(Collection<ObjectProperty> properties);

    /** @return the values given, by property name */
    Map<String, Object> getValues();

    void showTestTrue();

    void showTestFalse();

    interface Listener {

        void onSubmit(ExpressionTestView view);

        void onCancel(ExpressionTestView view);
    }
}
