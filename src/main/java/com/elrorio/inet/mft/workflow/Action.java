package com.elrorio.inet.mft.workflow;

import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.Map;

/**
 * A workflow action: a trigger action that describes itself and the properties it is set up with.
 */
public interface Action extends TriggerAction {

    PropertyDescriptor[] getPropertyDescriptors();

    String getDescription();

    void setLogAction(boolean logAction);

    void setEventContext(Map<String, Object> eventContext);
}
