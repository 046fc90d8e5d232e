package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Visitable;

/**
 * A field of an upload form: its name and whether the user must fill it in. Each kind of field
 * is visited by its own visitor.
 */
public abstract class FormElement {
    private String name;
    private boolean required;

    protected FormElement() {
    }

    protected FormElement(String name, boolean required) {
        this.name = name;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Passes this element to the visitor of its kind. */
    public abstract Object accept(Object visitor) throws Visitable.VisitorException;
}
