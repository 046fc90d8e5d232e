/*
 * Edits the resource in the selected table row. actionPerformed first checks that the resource
 * service is available, then maps the view row through the TableSorter to a model index and shows
 * a ResourceDescriptorDialog for that descriptor. Unless the user cancels, it sends the edited
 * descriptor with a ResourceTask and writes it back into the model. Any failure along the way is
 * fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditResourceAction
  extends ContextAction {
  
  private final JTable table;
  private final ResourceTableModel resourceModel;
  private final String name;
  /**
   * Entries 0 and 1 go to the ContextAction constructor, and entries 2 and 3 go to the
   * Notification built in showError.
   */
  private static final String[] labels = {
    descramble(toCharBuffer("")),
    descramble(toCharBuffer("")),
    descramble(toCharBuffer("")),
    descramble(toCharBuffer("")),
  };
  
  public EditResourceAction(EventContext context, String name, JTable table, 
                            ResourceTableModel resourceModel) {
    super(context, labels[0], labels[1]);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(resourceModel);
    this.resourceModel = resourceModel;
  }
  
  public void actionPerformed(ActionEvent e) {
    try {
      if (!isServiceAvailable()) return;
      int index = table.getSelectedRow();
      // A value of -1 means no row is selected, so nothing is edited.
      if (index == -1) return;
      TableSorter sorter = (TableSorter) table.getModel();
      // The table's model is cast to TableSorter, and the visible row has to be converted to the
      // model index; without this, a sorted view would look up the wrong descriptor.
      index = sorter.modelIndex(index);
      ResourceDescriptor descriptor = resourceModel.getDescriptor(index);
      ResourceDescriptorDialog dialog = new ResourceDescriptorDialog(context, descriptor);
      if (editResource(dialog)) {
        return;
      }
      descriptor = dialog.getResourceDescriptor();
      // The model is updated only after runAndWait returns, so a failed update throws into the
      // catch and leaves the table row unchanged.
      new ResourceTask(context, name, descriptor).runAndWait();
      resourceModel.replaceDescriptor(index, descriptor);
    }
    catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  /**
   * Returns true when the user canceled, which makes the caller stop; the dialog is disposed here
   * but is still read afterwards through getResourceDescriptor.
   */
  private boolean editResource(ResourceDescriptorDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }
  
  /**
   * Returns false, after showing a notification with the license name, when the cached client
   * configuration lacks the resource service class.
   */
  private boolean isServiceAvailable() 
  throws Throwable {
    ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
    if (!cache.hasServiceClass(ResourceServiceDescriptor.class)) {
      showError(cache.getLicenseInfo().getName());
      return false;
    }
    
    return true;
  }
  
  private void showError(String s) {
    Notification notif = new Notification(context, labels[2], labels[3], 0);
    notif.show(s);
  }
  
  private static char[] toCharBuffer(final String plain) {
    final char[] chars = plain.toCharArray();
    
    if(chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x23);
    }
    
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String descramble(final char[] scrambled) {
    final int keys[] = {0x3b, 0x41, 0x5b, 0x4a, 0x23};
    final char[] unscrambled = scrambled;
    
    for (int i = 0, length = unscrambled. length; i < length; ++i) {
      final int keyIx = i % 5;
      final int key = keys[keyIx];
      final char c = unscrambled[i];
      unscrambled[i] = (char) (c ^ key);
    }
    
    final String retval = new String(unscrambled);
    
    return retval.intern();
  }

}
