/*
 * Moves the selected table row one place up through the table's RowList model and reselects the
 * row at its new index. When asked to, it listens to selection changes and disables itself when
 * nothing or the first row is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveUpAction extends ContextAction implements ListSelectionListener {

   private final JTable table;
   private final RowList model;

   private static final String name;
   private static final String description;

	static {
		String t0 = "";
		name = descramble(toCharBuffer(t0));
		
		String t1 = "";
		description = descramble(toCharBuffer(t1));
	}
	
	
   public MoveUpAction(EventContext context, JTable tableToMove) {
      this(context, tableToMove, false);
   }

   public MoveUpAction(EventContext context, JTable tableToMove, boolean enableOnSelection) {
      super(context, name, description);
      Assert.notNull(tableToMove);
      table = tableToMove;
      // The table model must implement RowList; any other model causes a ClassCastException here.
      model = (RowList)table.getModel();

      if (enableOnSelection) {
         table.getSelectionModel().addListSelectionListener(this);
         // Sets the enabled state right away, since no selection event has fired yet.
         updateEnabled();
      }
   }

   public void actionPerformed(ActionEvent e) {
      int rowIndex = table.getSelectedRow();
      // moveUp returns the row's new index, and selecting it keeps the moved item highlighted;
      // without the selection listener, -1 reaches moveUp as is.
      int movedRow = model.moveUp(rowIndex);
      table.getSelectionModel().setSelectionInterval(movedRow, movedRow);
   }

   public void valueChanged(ListSelectionEvent e) {
      updateEnabled();
   }

   private void updateEnabled() {
      int rowIndex = table.getSelectedRow();
      // rowIndex > 0 already excludes -1: row 0 disables the action and row 2 enables it.
      setEnabled(rowIndex != -1 && rowIndex > 0);
   }

	/**
	 * Only a one-character input is changed, using the same value descramble applies at position
	 * 4.
	 */
	private static char[] toCharBuffer(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x38;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String descramble(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= 'F'; break;
					case 1: b ^= '"'; break;
					case 2: b ^= 'O'; break;
					case 3: b ^= 0x1d; break;
					default: b ^= '8'; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
