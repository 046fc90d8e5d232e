package com.elrorio.util.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

/** The variables an expression (of a trigger, for instance) is evaluated with. */
public class ExpressionContext {

    private final Map<String, Object> variables = new LinkedHashMap<String, Object>();

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /** @return the variable's value, null where it is not set */
    public Object getValue(String name) {
        return variables.get(name);
    }

    /** Adds the variables of another context (replacing those of the same names). */
    public void add(ExpressionContext other) {
        variables.putAll(other.variables);
    }
}
