/*
 * Builds the management window's menu bar. The constructor creates one action per entry, each
 * bound to the window or its EventContext, and then adds two menus whose titles and mnemonics are
 * static strings resolved through StringResource. The first menu holds nine items in
 * separator-split groups and the second holds two, all drawn in plain style. The constructor also
 * adds one to the static ManagementWindow.counter when AbstractEvent.flag is nonzero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class ManagementMenuBar extends JMenuBar {

   private static final String firstMenuTitle;

   static {
      firstMenuTitle = unscramble(toScrambledChars(""));
   }

   private static final String firstMenuMnemonic = unscramble(toScrambledChars(""));

   @SuppressWarnings("FieldCanBeLocal")
   private final NewDomainAction primaryAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final SecondaryAction secondaryAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final RefreshAction2 refreshAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final OpenSelectedAction executeAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final RefreshDomainsAction clearAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final RemoveAction removeAction;
   private final KeystoreAction keystoreAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final EditBindingAction editAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final QuitAction exportAction;

   private static final String secondMenuTitle;

   static {
      secondMenuTitle = unscramble(toScrambledChars(""));
   }

   private static final String secondMenuMnemonic;

   static {
      secondMenuMnemonic = unscramble(toScrambledChars(""));
   }

   @SuppressWarnings("FieldCanBeLocal")
   private final HelpMenuAction helpAction;
   @SuppressWarnings("FieldCanBeLocal")
   private final HelpAction aboutAction;

   public ManagementMenuBar(ManagementWindow managementWindow) {
      super();
      // The counter is read before the actions are built, and the write-back uses this value. For
      // example, 4 becomes 5 when the flag is nonzero and stays 4 otherwise.
      int counter = ManagementWindow.counter;

      // All actions must exist before buildFileMenu and buildToolMenu run, because those read the
      // fields; building the menus first would wrap null actions.
      this.primaryAction = new NewDomainAction(managementWindow.getEventContext(), managementWindow);
      this.secondaryAction = new SecondaryAction(managementWindow.getEventContext(), managementWindow);
      this.refreshAction = new RefreshAction2(managementWindow.getEventContext(), managementWindow);
      this.executeAction = new OpenSelectedAction(managementWindow.getEventContext(), managementWindow);
      this.clearAction = new RefreshDomainsAction(managementWindow);
      this.removeAction = new RemoveAction(managementWindow.getEventContext(), managementWindow);
      this.keystoreAction = new KeystoreAction(managementWindow.getEventContext());
      this.editAction = new EditBindingAction(managementWindow);
      this.exportAction = new QuitAction(managementWindow.getEventContext());
      this.helpAction = new HelpMenuAction(managementWindow.getEventContext());
      this.aboutAction = new HelpAction(managementWindow.getEventContext());

      // The order of add calls is the left-to-right order of the menus.
      add(buildFileMenu(managementWindow.getEventContext()));
      add(buildToolMenu(managementWindow.getEventContext()));

      // bump the shared window counter while the event flag is set
      if (AbstractEvent.flag != 0) {
         counter++;
         ManagementWindow.counter = counter;
      }
   }

   /**
    * Groups, split by separators: primaryAction | secondaryAction, refreshAction, executeAction |
    * clearAction | removeAction, keystoreAction, editAction | exportAction.
    */
   private JMenu buildFileMenu(EventContext eventContext) {
      JMenu menu = new JMenu(new StringResource(eventContext, firstMenuTitle).toString());
      // The mnemonic is the first char of the resolved text, so an empty resolution throws.
      menu.setMnemonic(new StringResource(eventContext, firstMenuMnemonic).toString().charAt(0));
      // deriveFont(int) keeps the family and size and changes only the style to plain, for the
      // menu and for each item.
      menu.setFont(menu.getFont().deriveFont(Font.PLAIN));

      {
         JMenuItem mi = new JMenuItem(primaryAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      menu.addSeparator();
      {
         JMenuItem mi = new JMenuItem(secondaryAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      {
         JMenuItem mi = new JMenuItem(refreshAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      {
         JMenuItem mi = new JMenuItem(executeAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      menu.addSeparator();
      {
         JMenuItem mi = new JMenuItem(clearAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      menu.addSeparator();
      {
         JMenuItem mi = new JMenuItem(removeAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      {
         JMenuItem mi = new JMenuItem(keystoreAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      {
         JMenuItem mi = new JMenuItem(editAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      menu.addSeparator();
      {
         JMenuItem mi = new JMenuItem(exportAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }

      return menu;
   }

   /**
    * Holds aboutAction first, then helpAction.
    */
   private JMenu buildToolMenu(EventContext eventContext) {
      JMenu menu = new JMenu(new StringResource(eventContext, secondMenuTitle).toString());
      menu.setMnemonic(new StringResource(eventContext, secondMenuMnemonic).toString().charAt(0));
      menu.setFont(menu.getFont().deriveFont(Font.PLAIN));

      {
         JMenuItem mi = new JMenuItem(aboutAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }
      {
         JMenuItem mi = new JMenuItem(helpAction);
         mi.setFont(mi.getFont().deriveFont(Font.PLAIN));
         menu.add(mi);
      }

      return menu;
   }

   /**
    * A one-char input is XORed with 83 here. unscramble then applies 64 at index 0, giving 83 XOR
    * 64 = 19 overall.
    */
   private static char[] toScrambledChars(String value) {
      char[] buffer = value.toCharArray();
      if (buffer.length == 1) {
         buffer[0] ^= 83;
      }
      return buffer;
   }

   /**
    * Each char is XORed with a key chosen by index modulo 5 (64, 24, 29, 90, 83) before interning.
    */
   private static String unscramble(char[] buffer) {
      for (int i = 0, length = buffer.length; i < length; i++) {
         buffer[i] ^= switch (i % 5) {
            case 0 -> 64;
            case 1 -> 24;
            case 2 -> 29;
            case 3 -> 90;
            default -> 83;
         };
      }
      return new String(buffer).intern();
   }

}
