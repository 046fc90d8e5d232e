/*
 * Action that adds a trigger to a table of triggers. It finds the named domain, reads the upload
 * forms of its HTTP configuration, and turns form elements into String properties. Those
 * properties feed a TriggerWizard2, and the trigger the wizard builds goes into the table's
 * TriggerTableModel. A cancelled wizard adds nothing, and a trigger already in the model raises a
 * notification before the loop condition is checked. Property building catches any failure and
 * returns what it has collected so far.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JTable;

final class UploadFormPropertiesAction extends ContextAction {
    private final JTable table;
    private final String domainName;
    /**
     * Indexes 0 and 1 are the action texts and 2 and 3 the duplicate-trigger notification texts. 4
     * is the prefix of each per-element property name, and 5 is the name of the leading property.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public UploadFormPropertiesAction(EventContext context, JTable table, String domainName) {
        super(context, strings[1], strings[0]);
        // The table is required because actionPerformed reads its model. domainName is stored
        // unchecked and is exposed through getDomainNameOf.
        Assert.notNull(table);
        this.table = table;
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent event) {
        boolean flag = BuildFlags2.stopFlag;
        // The table's model must be a TriggerTableModel, or this cast fails.
        TriggerTableModel model = (TriggerTableModel)this.table.getModel();
        // Properties and the wizard are created once, before the loop, so a repeated wizard run
        // reuses the same fields and the same wizard object.
        Collection<ObjectProperty> fields = this.buildProperties();
        TriggerWizard2 wizard = new TriggerWizard2(this.context, fields);
        Trigger trigger;

        do {
            // runWizard returns true on cancel, which leaves the model unchanged.
            if (this.runWizard(wizard)) {
                return;
            }

            trigger = wizard.buildTrigger();
            // A trigger the model does not yet contain ends the loop and is added below.
            if (!model.containsTrigger(trigger)) {
                break;
            }

            Notification notification = new Notification(this.context, strings[3], strings[2], 0);
            // The duplicate trigger's name is passed to show for the notification text.
            notification.show(trigger.getName());
        } while (!flag);

        model.addTrigger(trigger);
    }

    private Collection<ObjectProperty> buildProperties() {
        boolean flag = BuildFlags2.stopFlag;
        // The collection is returned as built, so an early return or a caught exception yields
        // whatever was added before it, possibly nothing.
        Collection fields = new LinkedList();
        try {
            DomainListTask task = new DomainListTask(this.context);
            // load throws if the domain list operation failed; the catch below then returns the
            // still-empty collection.
            DomainDescriptor[] descriptors = task.load().getDomains();
            // Looks up the descriptor chosen by DomainNameFilter, which is built around this
            // action; an exception from these lookups leaves the collection empty.
            DomainDescriptor descriptor = (DomainDescriptor)Algorithms.find(descriptors, new DomainNameFilter(this));
            // Takes the configuration matched by an Instance functor for HttpConfiguration, then
            // casts it to that type.
            HttpConfiguration configuration = (HttpConfiguration)Algorithms.find(descriptor.getConfigurations(), new Instance(HttpConfiguration.class));
            Form[] forms = configuration.getUploadForms();
            // Without upload forms nothing is added, not even the leading property.
            if (forms == null) {
                return fields;
            }

            // The leading property is added once, ahead of every form element property.
            fields.add(new ObjectProperty(strings[5], String.class));
            Form[] formArray = forms;
            int formCount = forms.length;
            int i = 0;

            while(true) {
                if (i >= formCount) {
                    return fields;
                }

                Form form = formArray[i];
                FormElement[] elements = form.getElements();
                int elementCount = elements.length;
                int j = 0;

                while(j < elementCount) {
                    FormElement element = elements[j];
                    // The name joins the prefix constant, the form name and the element name, so
                    // elements of different forms stay distinct when their form names differ.
                    String name = strings[4] + form.getName() + "" + element.getName();
                    fields.add(new ObjectProperty(name, String.class));
                    ++j;
                    if (flag) {
                        break;
                    }
                }

                ++i;
                if (flag) {
                    break;
                }
            }
        } catch (Throwable ex) {
            // fall back to the properties collected so far
        }

        return fields;
    }

    private boolean runWizard(TriggerWizard2 wizard) {
        // Shows the wizard, disposes it, then reports whether the user cancelled; actionPerformed
        // may show the same wizard again on the next loop pass.
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    static String getDomainNameOf(UploadFormPropertiesAction action) {
        // Static accessor that gives other classes in the package the private domain name.
        return action.domainName;
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // One-character input gets an extra XOR first; other lengths pass through as a new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char with a key picked by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
