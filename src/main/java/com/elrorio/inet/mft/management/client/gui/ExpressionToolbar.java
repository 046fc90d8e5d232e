package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.operators.*;
import java.awt.FlowLayout;
import java.util.Collection;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Builds a comparison for the condition of a trigger: a property of the event, an operator, a value. */
final class ExpressionToolbar extends ContextPanel {

    private final JComboBox propertyBox = new JComboBox();
    private final FunctionSelectorPanel functionPanel;
    private final TypedValuePanel valuePanel = new TypedValuePanel();
    private BinaryFunction<Object, Object, Object> function;
    private ExpressionNode node;

    public ExpressionToolbar(EventContext context) {
        super(context);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        functionPanel = new FunctionSelectorPanel(this);
        propertyBox.addItemListener(e -> showProperty());
        add(propertyBox);
        add(functionPanel);
        add(valuePanel);
    }

    public static BinaryFunction[] booleanFunctions() {
        return new BinaryFunction[] {new BooleanEqualsOperator(), new BooleanNotEqualOperator(), new BooleanAndOperator(), new BooleanOrOperator()};
    }

    public static BinaryFunction[] integralFunctions() {
        return new BinaryFunction[] {new NumberEqualsOperator(), new NumberNotEqualOperator(), new NumberGreaterOperator(), new NumberLessOperator(),
            new NumberContainsOperator(), new NumberNotContainOperator(), new NumberMatchesOperator(), new NumberNotMatchOperator()};
    }

    public static BinaryFunction[] stringFunctions() {
        return new BinaryFunction[] {new StringEqualsOperator(), new StringContainsOperator()};
    }

    /** Offers the properties of the event class the trigger reacts to. */
    public void setProperties(Class eventClass, Collection<ObjectProperty> properties) {
        propertyBox.setModel(new DefaultComboBoxModel(properties.toArray()));
        showProperty();
    }

    /** Offers the operators and the value field of the chosen property's type. */
    private void showProperty() {
        ObjectProperty property = (ObjectProperty) propertyBox.getSelectedItem();
        if (property == null) return;
        functionPanel.updateFunctions(property.getPropertyType());
        setFunction(functionPanel.getSelectedFunction());
        valuePanel.setValueType(property.getPropertyType());
    }

    public void setFunction(BinaryFunction<Object, Object, Object> function) {
        this.function = function;
    }

    /** Takes the node the tree selected as the one to build on. */
    public void setNode(ExpressionNode node) {
        this.node = node;
    }

    /** @return the comparison the toolbar shows: the property, the operator, the value */
    public UnaryFunction<ExpressionContext, Object> getExpression() {
        final ObjectProperty property = (ObjectProperty) propertyBox.getSelectedItem();
        if (property == null || function == null) return new ConstantExpression(Boolean.TRUE);
        UnaryFunction<ExpressionContext, Object> value = new UnaryFunction<ExpressionContext, Object>() {
            public Object evaluate(ExpressionContext context) {
                return context.getValue(property.getName());
            }

            @Override
            public String toString() {
                return property.getName();
            }
        };
        return new ExpressionNode.Operation(function, value, new ConstantExpression(valuePanel.getValue()));
    }
}
