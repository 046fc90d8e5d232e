package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A field of an upload form that offers a choice of values (a drop-down list).
 */
public class DropdownElement extends FormElement {
    private String[] values;

    public DropdownElement() {
    }

    public DropdownElement(String name, String[] values, boolean required) {
        super(name, required);
        this.values = values;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public Object accept(Object visitor) {
        return ((Visitor) visitor).visit(this);
    }

    public interface Visitor {
        Object visit(DropdownElement element);
    }
}
