/*
 * Duplicates the trigger in the table's selected row: it reads the row, asks the table's
 * TriggerTableModel for that trigger, builds a new Trigger from it, puts a fixed prefix in front
 * of the copy's name and adds the copy to the same model. The name, description and prefix strings
 * are built once in static blocks by toCharBuffer followed by descramble.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CopyTriggerAction extends ContextAction {

   private static final String name;

   static {
      name = descramble(toCharBuffer(""));
   }

   private static final String description;

   static {
      description = descramble(toCharBuffer(""));
   }

   private static final String prefix;

   static {
      prefix = descramble(toCharBuffer(""));
   }

   private final JTable table;

   /**
    * The table must be non-null, and its model must be a TriggerTableModel because actionPerformed
    * casts it.
    */
   public CopyTriggerAction(EventContext context, JTable table) {
      super(context, name, description);
      Assert.notNull(table);
      this.table = table;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // getSelectedRow returns -1 when no row is selected, and the action then does nothing.
      int row = table.getSelectedRow();
      if (row == -1) return;

      // The view row is passed to the model unchanged, so view and model row order must match.
      TriggerTableModel model = (TriggerTableModel)table.getModel();
      Trigger trigger = model.getTrigger(row);

      Trigger copy = new Trigger(trigger);
      // The prefix stacks: copying "A" gives prefix+"A", and copying that copy gives
      // prefix+prefix+"A".
      copy.setName(prefix + copy.getName());

      model.addTrigger(copy);
   }
   /**
    * descramble XORs each char with a key chosen by index modulo 5 (80, 115, 8, 46, 118), so index
    * 5 reuses 80. toCharBuffer first XORs a one-char input with 118, so such a char gets 118 XOR
    * 80 = 38 overall.
    */
   private static char[] toCharBuffer(String value) {char[] buffer = value.toCharArray();if (buffer.length == 1) {buffer[0] ^= 118;}return buffer;}private static String descramble(char[] buffer) {for (int i = 0, length = buffer.length; i < length; i++) {buffer[i] ^= switch (i % 5) {case 0 -> 80;case 1 -> 115;case 2 -> 8;case 3 -> 46;default -> 118;};}return new String(buffer).intern();}
}
