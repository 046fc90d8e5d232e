/*
 * Adds a group for one server through a dialog. It copies the groups in the table model, builds a
 * selection panel from the server's resource descriptors and shows it in a dialog. The dialog
 * repeats until the user cancels or a copy task succeeds. On success the new group is added to the
 * copy and the full array is pushed back to the model. A failure fires an error event and shows
 * the dialog again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction extends ContextAction {

   private final GroupTableModel groupModel;
   private final String serverName;
   /**
    * Five labels built once at class load: indexes 3 and 4 go to the superclass, 2 is the dialog
    * title key, and 0 and 1 feed the duplicate notice.
    */
   private static final String[] labels = new String[5];

	static {
      String t0 = "";
      labels[0] = descramble(toCharBuffer(t0));

      String t1 = "";
      labels[1] = descramble(toCharBuffer(t1));

      String t2 = "";
      labels[2] = descramble(toCharBuffer(t2));

      String t3 = "";
      labels[3] = descramble(toCharBuffer(t3));

      String t4 = "";
      labels[4] = descramble(toCharBuffer(t4));
	}

   public AddGroupAction(EventContext context, String serverName, GroupTableModel model) {
      super(context, labels[3], labels[4]);
      Assert.notNull(model);
      this.groupModel = model;
      Assert.notNull(serverName);
      this.serverName = serverName;
   }

   public void actionPerformed(ActionEvent e) {
      boolean initialized = GroupListPanel.initialized;
      // A mutable copy, so the model itself is replaced only after a copy task has succeeded.
      List<Group> uniqueGroups = new ArrayList<Group>(Arrays.asList(groupModel.toArray()));

      ResourceDescriptor[] descriptors = new ResourceLister(context, serverName).load().getDescriptors();
      FileSourcePanel groupPanel = new FileSourcePanel(context, descriptors);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[2]).toString(), groupPanel, context);

      Group newGroup;
      // The loop runs while the dialog was not cancelled, and the same dialog object is shown
      // again after each failed attempt.
      while (!showDialog(dialog)) {
         newGroup = groupPanel.getGroup();

         // A duplicate always shows a notice; if GroupListPanel.initialized was false when the
         // action started, control returns to the dialog, otherwise the copy task still runs.
         if (uniqueGroups.contains(newGroup)) {
            showGroupNotification(newGroup);
            if (!initialized) continue;
         }

         try {
            new CopyGroupTask(context, serverName, newGroup).startAndVerify();
            uniqueGroups.add(newGroup);
            Group[] groups = uniqueGroups.toArray(new Group[uniqueGroups.size()]);
            groupModel.setGroups(groups);
            break;
         } catch (Throwable t) {
            // Any Throwable is reported and the loop goes on, so the user can pick again.
            new ErrorEvent(context, t, true).fire();
         }
      }
   }

   /**
    * Shows the dialog, disposes it, then reads isCanceled, so the result reflects how the dialog
    * was closed.
    */
   private boolean showDialog(StandardDialog dialog) {
      dialog.setVisible(true);
      dialog.dispose();
      return dialog.isCanceled();
   }

   private void showGroupNotification(Group newGroup) {
      new Notification(context, labels[0], labels[1]).show(newGroup.getName());
   }

	/**
	 * Only a one-character input is changed, by the same value descramble applies at position 4;
	 * longer inputs pass through unchanged.
	 */
	private static char[] toCharBuffer(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x6d;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String descramble(char[] t) {
			// Each character is XORed in place with one of five values chosen by index mod 5
			// (index 7 uses the case-2 value), and the result is interned.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= 'H'; break;
					case 1: b ^= 's'; break;
					case 2: b ^= 0x12; break;
					case 3: b ^= 0x1d; break;
					default: b ^= 'm'; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
