package com.elrorio.inet.mft.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The set-up of one action of a trigger: the action's class and the text of each of its
 * properties (which may hold variables of the event).
 */
public class ActionContext {
    private Class actionClass;
    private Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ActionContext() {
    }

    public ActionContext(ActionContext context) {
        this.actionClass = context.actionClass;
        this.parameters = new LinkedHashMap<String, String>(context.parameters);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        this.actionClass = actionClass;
    }

    /** @return the names of the properties set */
    public String[] getParameters() {
        return parameters.keySet().toArray(new String[parameters.size()]);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }
}
