/*
 * Bound to Ctrl+O, this action runs a ServerLoadTask on the calling thread and then runs an
 * OpenSelectedAction for the same client with a null event. Any Throwable from either step is
 * fired as an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class RefreshAction2 extends ContextAction {

   private static final String name;

   static {
      name = descramble(toCharBuffer(""));
   }

   private static final String description;

   static {
      description = descramble(toCharBuffer(""));
   }

   private final ClientWindow client;

   public RefreshAction2(EventContext context, ClientWindow client) {
      super(context, name, description);

      setAccelerator(KeyEvent.VK_O, InputEvent.CTRL_MASK);

      // The client is checked after super and setAccelerator, so a null client still fails
      // construction, but only at this point.
      Assert.notNull(client);
      this.client = client;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         ServerLoadTask task = new ServerLoadTask(context);
         task.runTask();
         // Runs only if runTask returned without throwing.
         new OpenSelectedAction(context, client).actionPerformed(null);
      } catch (Throwable e) {
         new ErrorEvent(context, e, true).fire();
      }
   }
   /**
    * descramble XORs with keys 6, 100, 93, 33, 13 chosen by index modulo 5. A one-char input also
    * gets 13 from toCharBuffer, so 13 XOR 6 = 11 overall.
    */
   private static char[] toCharBuffer(String value) {char[] buffer = value.toCharArray();if (buffer.length == 1) {buffer[0] ^= 13;}return buffer;}private static String descramble(char[] buffer) {for (int i = 0, length = buffer.length; i < length; i++) {buffer[i] ^= switch (i % 5) {case 0 -> 6;case 1 -> 100;case 2 -> 93;case 3 -> 33;default -> 13;};}return new String(buffer).intern();}
}
