/*
 * Keeps a template panel's edit and delete actions in step with its table selection. Edit is
 * enabled whenever a row is selected. Delete also needs the selected template's name to differ,
 * ignoring case, from a fixed reserved name. The panel's table, actions and templates are reached
 * through static accessors on AccountTemplatePanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TemplateSelectionListener2 implements ListSelectionListener {
  private static final String defaultName = unscramble(keyedChars(""));

  final AccountTemplatePanel owner;

  TemplateSelectionListener2(AccountTemplatePanel view) {
    owner = view;
  }

  public void valueChanged(ListSelectionEvent e) {
    int selectedRow = AccountTemplatePanel.getTable(owner).getSelectedRow();
    boolean rowSelected = selectedRow != -1;
    AccountTemplatePanel.getEditAction(owner).setEnabled(rowSelected);

    // The view row is mapped back through the TableSorter because sorting reorders rows; for
    // example, view row 0 may be model row 3.
    int modelRow = rowSelected ? ((TableSorter)AccountTemplatePanel.getTable(owner).getModel()).modelIndex(selectedRow) : -1;
    AccountTemplate template = rowSelected ? AccountTemplatePanel.getTemplates(owner).getTemplate(modelRow) : null;
    // The rowSelected test comes first so that template, which is null when nothing is selected,
    // is never dereferenced.
    boolean deletable = rowSelected && !template.getName().equalsIgnoreCase(defaultName);
    AccountTemplatePanel.getDeleteAction(owner).setEnabled(deletable);
  }

    private static char[] keyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) 
	    chars[0] ^= 0x58;
	return chars;
    }

    /**
     * Each char is XORed in place with one of five constants cycling by position, and the string
     * is interned.
     */
    private static String unscramble(char[] chars) {
	for(int i = 0, l = chars.length; i < l; i++) {
	    chars[i] ^= (i % 5 == 0) ? 0x2A : 
		(i % 5 == 1) ? 0x15 :
		(i % 5 == 2) ? 0x68 : 
		(i % 5 == 3) ? 0x78 : 0x58;
	}
	return new String(chars).intern();
    }

}
