package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.FieldType;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.reflection.types.PathField;

/** Makes the editor of a parameter of a trigger action. */
public final class FieldEditorBuilder extends AbstractEvent {

    private final PropertyDescriptor property;
    private BuildFlags2 editor;

    public FieldEditorBuilder(EventContext context, PropertyDescriptor property) {
        super(context);
        Assert.notNull(property);
        this.property = property;
    }

    /** Picks the editor that fits the type of the property. */
    public FieldEditorBuilder configure() {
        EventContext context = getContext();
        FieldType type = property.getFieldType();
        if (type instanceof BooleanField) {
            editor = new BooleanPropertyPanel(context, property);
        } else if (type instanceof ChoiceField) {
            editor = new ChoiceFieldPanel(context, property);
        } else if (type instanceof DirectoryField) {
            editor = new DirectoryPropertyPanel(context, property);
        } else if (type instanceof FileField) {
            editor = new FileFieldEditor(context, property);
        } else if (type instanceof PathField) {
            editor = new PathPropertyEditor(context, property);
        } else if (type instanceof IntegerField) {
            editor = new IntegerPropertyPanel(context, property);
        } else if (type instanceof StringField || type instanceof PasswordField || type instanceof MemoField) {
            editor = new TextPropertyPanel(context, property);
        }
        if (editor != null) setHandled();
        return this;
    }

    /** @throws HandleException where no editor fits the type of the property */
    public BuildFlags2 build() throws HandleException {
        assertHandled();
        return editor;
    }

    @Override
    protected void accept(EventHandler handler) {
        // never fired: configure() picks the editor itself, and no handler binds this request
    }
}
