package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** Makes the editor of an existing remote resource. */
final class ResourceEditorFactory {

    private final EventContext context;
    private final ResourceDescriptor descriptor;
    private ResourceChooserPanel panel;

    public ResourceEditorFactory(EventContext context, ResourceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /** Makes the editor of the kind of the resource, filled with its settings. */
    public ResourceEditorFactory createEditor() {
        panel = new ResourceChooserPanel(context, false);
        panel.setDescriptor(descriptor);
        return this;
    }

    public ResourceChooserPanel getPanel() {
        return panel;
    }
}
