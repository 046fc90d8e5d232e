/*
 * Edits the selected trigger of a trigger table through a TriggerWizard, which is given property
 * names built from the HTTP upload forms of the matched domain. The triggers are copied into a
 * list, the selected one is taken out, and after the wizard finishes the rebuilt trigger is
 * inserted at the same position and the whole array is written back. getServiceName gives other
 * classes in the package read access to the private serviceName.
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
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;

final class EditUploadFormsAction extends ContextAction {

  private final JTable table;
  private final String serviceName;
  private static final String titleKey;
  private static final String tooltipKey;
  private static final String[] labels;

  public EditUploadFormsAction(EventContext context, JTable table, String serviceName) {
    super(context, titleKey, tooltipKey);
    Assert.notNull(table);
    this.table = table;
    // Unlike table, serviceName is stored without a null check.
    this.serviceName = serviceName;
  }

  public void actionPerformed(ActionEvent e) {
    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }
    // The model must be a TriggerTableModel. The view row is used directly as the list index, with
    // no sorter mapping.
    TriggerTableModel model = (TriggerTableModel) table.getModel();
    List<Trigger> list = new ArrayList<Trigger>(Arrays.asList(model.getTriggers()));
    // If the wizard is cancelled, this working list is dropped and the model keeps its original
    // triggers.
    Trigger trigger = list.remove(row);
    Collection<ObjectProperty> formProperties = buildFormProperties();
    TriggerWizard wizard = new TriggerWizard(context, trigger, formProperties);
    if (showAndCheckCancel(wizard)) {
      return;
    }
    trigger = wizard.buildTrigger();
    // Inserting at the same index keeps the order: with [A,B,C] and row 1, removal gives [A,C] and
    // insertion gives [A,B',C].
    list.add(row, trigger);
    model.setTriggers(list.toArray(new Trigger[list.size()]));
  }

  private boolean showAndCheckCancel(TriggerWizard wizard) {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  /**
   * Property order is labels[0] first, then one entry per form element. A null form array gives an
   * empty collection, and any Throwable returns whatever was collected up to that point.
   */
  private Collection<ObjectProperty> buildFormProperties() {
    Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
    try {
      // Loads the domain list, finds the domain matching this action, then picks the first of its
      // configurations that is an HttpConfiguration.
      HttpConfiguration configuration =
          (HttpConfiguration) Algorithms.find(
              ((DomainDescriptor) Algorithms.find(
                  new DomainListTask(context).load().getDomains(),
                  new DomainMatcher(this)
              )).getConfigurations(),
              new Instance(HttpConfiguration.class)
          );
      Form[] forms = configuration.getUploadForms();
      if (forms == null) {
        return properties;
      }
      // Added only when upload forms exist, so an empty result means either no forms or a failure
      // before this point.
      properties.add(new ObjectProperty(labels[0], String.class));
      for (Form form : forms) {
        FormElement[] elements = form.getElements();
        for (FormElement element : elements) {
          // Each name joins labels[1], the form name and the element name in that order.
          properties.add(new ObjectProperty(
              labels[1] + form.getName() + "" + element.getName(),
              String.class
          ));
          // While BuildFlags2.flag is set, both loops stop after the first element of the first
          // form.
          if (BuildFlags2.flag) {
            break;
          }
        }
        if (BuildFlags2.flag) {
          break;
        }
      }
    }
    catch (Throwable t) {
      return properties;
    }

    return properties;
  }

  static String getServiceName(EditUploadFormsAction editUploadFormsAction) {
    return editUploadFormsAction.serviceName;
  }

  static {
    titleKey = descramble(toCharBuffer(""));
    tooltipKey = descramble(toCharBuffer(""));
    labels = new String[]{descramble(toCharBuffer("")),
        descramble(toCharBuffer(""))};
  }

  // single-character strings get an extra XOR before decoding
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // For a one-character input, the net mask at index 0 is 19 ^ 66 = 81.
      chars[0] ^= 19;
    }
    return chars;
  }

  // XOR-decodes a string constant with a five-value rolling key
  private static String descramble(char[] scrambledChars) {
    // Decodes in place on the fresh array from toCharBuffer.
    char[] c = scrambledChars;
    int i = 0, size = c.length;
    while (i < size) {
      char c1 = c[i];
      switch (i % 5) {
        case 0:
          c1 ^= 66;
          break;
        case 1:
          c1 ^= 61;
          break;
        case 2:
          c1 ^= 64;
          break;
        case 3:
          c1 ^= 43;
          break;
        default:
          c1 ^= 19;
          break;
      }
      c[i++] = c1;
    }
    return new String(c).intern();
  }
}
