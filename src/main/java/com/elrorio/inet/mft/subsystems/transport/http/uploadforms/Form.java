package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

/**
 * An upload form: the fields users of a group fill in when they upload files over HTTP, once per
 * file or once for a whole batch of files.
 */
public class Form {
    private String name;
    private String description;
    private boolean enabled;
    private boolean batch;
    private String group;
    private FormElement[] elements = new FormElement[0];

    public Form() {
    }

    public Form(String name, String description, boolean enabled, boolean batch, String group, FormElement[] elements) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.batch = batch;
        this.group = group;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public FormElement[] getElements() {
        return elements;
    }

    public void setElements(FormElement[] elements) {
        this.elements = elements;
    }
}
