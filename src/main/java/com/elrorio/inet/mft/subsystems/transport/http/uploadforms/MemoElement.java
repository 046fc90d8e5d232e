package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * A multi-line text field of an upload form, with its default value.
 */
public class MemoElement extends FormElement {
    private String value;

    public MemoElement() {
    }

    public MemoElement(String name, String value, boolean required) {
        super(name, required);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object accept(Object visitor) {
        return ((Visitor) visitor).visit(this);
    }

    public interface Visitor {
        Object visit(MemoElement element);
    }
}
