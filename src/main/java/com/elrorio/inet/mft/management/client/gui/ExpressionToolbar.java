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
import javax.swing.JTextField;

/** Builds a comparison for the condition of a trigger: a property of the event, an operator, a value. */
final class ExpressionToolbar extends ContextPanel {

    private final JComboBox propertyBox = new JComboBox();
    private final FunctionSelectorPanel functionPanel;
    private final JTextField valueField = new JTextField(12);
    private BinaryFunction<Object, Object, Object> function;
    private ExpressionNode node;

    public ExpressionToolbar(EventContext context) {
        super(context);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        functionPanel = new FunctionSelectorPanel(this);
        propertyBox.addItemListener(e -> {
            ObjectProperty property = (ObjectProperty) propertyBox.getSelectedItem();
            if (property != null) functionPanel.updateFunctions(property.getPropertyType());
        });
        add(propertyBox);
        add(functionPanel);
        add(valueField);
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
        return new ExpressionNode.Operation(function, value, new ConstantExpression(valueField.getText()));
    }
}
