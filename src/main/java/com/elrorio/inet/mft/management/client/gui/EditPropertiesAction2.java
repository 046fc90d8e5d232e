/*
 * Opens a property editor dialog and, unless the user cancels, writes the edited values into the
 * table's PropertyTableModel. The table is fixed at construction, while configure supplies the
 * target class and property list that each dialog is built from. configure must run before the
 * action fires and may be called again to retarget it. The action's name and description are
 * static strings decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditPropertiesAction2
  extends ContextAction
{
  private static final String actionName = descramble(toCharBuffer(""));
  private static final String actionDescription = descramble(toCharBuffer(""));
  private final JTable table;
  /**
   * Stays null until configure is called, as does properties.
   */
  private Class targetClass;
  private ObjectProperty[] properties;

  public EditPropertiesAction2(EventContext aContext, JTable table)
  {
    super(aContext, actionName, actionDescription);

    Assert.notNull(table);
    this.table = table;
  }

  public void configure(Class aTargetClass, ObjectProperty[] aProperties) {
    // The class is checked and stored before the array is checked, so a null array leaves the new
    // class in place.
    Assert.notNull(aTargetClass);
    this.targetClass = aTargetClass;

    Assert.notNull(aProperties);
    this.properties = aProperties;
  }

  public void actionPerformed(ActionEvent e) {
    // The cast runs before any dialog opens, so a table whose model is not a PropertyTableModel
    // fails with ClassCastException and nothing is shown.
    PropertyTableModel model = (PropertyTableModel)table.getModel();

    PropertyEditorDialog dialog = new PropertyEditorDialog(context, targetClass, properties);
    // runDialog returns true on cancel, and in that case the model is left unchanged.
    if (runDialog(dialog)) return;

    model.setValues(dialog.getEditedValues());
  }

  private boolean runDialog(PropertyEditorDialog dialog) {
    dialog.setVisible(true);
    // The cancel flag is read only after the dialog has been shown and disposed.
    dialog.dispose();

    return dialog.isCanceled();
  }

  private static char[] toCharBuffer(String paramString) {
    char[] result = paramString.toCharArray();
    // A one-character input is XORed with the decoder's fifth key entry; other lengths pass
    // through.
    if (result.length == 1) result[0] = (char)(result[0] ^ 'J');
    return result;
  }

  private static String descramble(char[] paramBuffer)
  {
    // Character i is XORed with key entry i % 5, so index 5 reuses the key entry of index 0.
    for (int i = 0; i < paramBuffer.length; i++) {
      char c1 = paramBuffer[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = '\\';
        break;
      case 1:
        c2 = 'j';
        break;
      case 2:
        c2 = '\016';
        break;
      case 3:
        c2 = '\b';
        break;
      case 4:
        c2 = 'J';
      }paramBuffer[i] = (char)(c1 ^ c2);
    }
    return new String(paramBuffer).intern();
  }
}
