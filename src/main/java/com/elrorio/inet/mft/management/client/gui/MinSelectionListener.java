/*
 * Keeps the user from deselecting the last selected element of a list of SelectableElement
 * entries. changeAllowed lets any selection through, and lets a deselection through while more
 * than one element is selected. Otherwise it shows a warning Notification through the stored event
 * context and refuses the change. countSelected walks the list model to supply the count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SelectableElement;

import javax.swing.JList;
import javax.swing.ListModel;

public class MinSelectionListener extends SelectableListListener {
  private final EventContext context;

  private static final String warningTitle = unscramble(keyedChars(""));
  private static final String warningMessage = unscramble(keyedChars(""));

  public MinSelectionListener(JList list, EventContext context) {
    super(list);

    Assert.notNull(context);
    
    this.context = context;
  }

  @Override
  protected boolean changeAllowed(SelectableElement element) {
    // The element is currently unselected, so this change selects it and cannot leave the list
    // with nothing selected.
    if (!element.isSelected()) {
      return true;
    }
    // Deselecting is allowed only while another element stays selected: with 2 selected one may be
    // cleared, with 1 the request is refused.
    if (countSelected() > 1) {
      return true;
    }

    // the last selected element may not be deselected
    new Notification(
        context,
        warningTitle,
        warningMessage,
        2
    ).show();
    return false;
  }

  /**
   * Casts every model entry to SelectableElement, so the list model must hold only that type or a
   * ClassCastException follows.
   */
  private int countSelected() {
    boolean earlyExit = GuiFlags.EARLY_EXIT;
    ListModel model = list.getModel();
    int result = 0;
    for (int i = 0, size = model.getSize(); i < size; i++) {
      SelectableElement element = (SelectableElement)model.getElementAt(i);
      if (element.isSelected()) {
        result++;
      }
      if (earlyExit) {
        break;
      }
    }
    return result;
  }

    private static char[] keyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) 
	    chars[0] ^= 0x7e;
	return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by index mod 5, then interns the
     * result.
     */
    private static String unscramble(char[] chars) {
	for(int i = 0, l = chars.length; i < l; i++) {
	    chars[i] ^= (i % 5 == 0) ? 0x66 : 
		(i % 5 == 1) ? 0x52 :
		(i % 5 == 2) ? 0x2A : 
		(i % 5 == 3) ? 0x23 : 0x7E;
	}
	return new String(chars).intern();
    }

}
