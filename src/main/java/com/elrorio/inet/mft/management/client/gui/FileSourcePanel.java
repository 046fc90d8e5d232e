/*
 * Collects a group name, a virtual path and a source that is either a local directory (typed, or
 * picked with a directories-only chooser) or one of the given remote resource descriptors.
 * isCorrect checks the input, and getGroup turns it into a Group holding one
 * VirtualFileDescriptor. Two radio buttons in a ButtonGroup choose which source controls are
 * enabled, with TransferListener reaching updateEnabledState through handleSelection. Labels,
 * messages and layout constraints come from the texts array and defaultPath, both filled in the
 * static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileSourcePanel extends ServicePanel2 {

   private final JLabel sourceLabel = new MarkedLabel();
   private final JTextField nameField = new JTextField(20);
   private final JLabel pathLabel = new MarkedLabel();
   private final JTextField pathField = new JTextField(20);

   /**
    * Local-source controls: enabled only while localRadio is selected.
    */
   private final JRadioButton localRadio;
   private final JTextField localPathField;
   private final JButton browseButton;

   /**
    * Remote-source controls: remoteCombo is enabled only while remoteRadio is selected.
    */
   private final JRadioButton remoteRadio;
   private final JComboBox remoteCombo;

   /**
    * Entries 0–4 and 15–18 are resolved through StringResource, 5–10 are MigLayout constraints,
    * and 11–14 are used as notification title and verifier messages.
    */
   private static final String[] texts;

   static {
      texts = new String[19];
      texts[11] = decodeString(decodeChars(""));
      // Java allows this assignment ahead of the declaration of defaultPath because it only writes
      // the field; reading it here would not compile.
      defaultPath = decodeString(decodeChars(""));
      texts[0] = decodeString(decodeChars(""));
      texts[1] = decodeString(decodeChars(""));
      texts[2] = decodeString(decodeChars(""));
      texts[3] = decodeString(decodeChars(""));
      texts[4] = decodeString(decodeChars(""));
      texts[5] = decodeString(decodeChars(""));
      texts[6] = decodeString(decodeChars(""));
      texts[7] = decodeString(decodeChars(""));
      texts[8] = decodeString(decodeChars(""));
      texts[9] = decodeString(decodeChars(""));
      texts[10] = decodeString(decodeChars(""));
      texts[12] = decodeString(decodeChars(""));
      texts[13] = decodeString(decodeChars(""));
      texts[14] = decodeString(decodeChars(""));
      texts[15] = decodeString(decodeChars(""));
      texts[16] = decodeString(decodeChars(""));
      texts[17] = decodeString(decodeChars(""));
      texts[18] = decodeString(decodeChars(""));
   }

   private static final String defaultPath;

   /**
    * descriptors must be non-null. An empty array leaves remoteRadio disabled, so only the local
    * source can be chosen. browseButton is built before setupRadioGroup because updateEnabledState
    * enables and disables it.
    */
   public FileSourcePanel(EventContext context, ResourceDescriptor[] descriptors) {
      super(context, new JPanel());

      pathField.setText(defaultPath);

      localRadio = new JRadioButton();
      localPathField = new JTextField(20);

      JFileChooser chooser = createFileChooser();

      // The mnemonic is the first char of the resolved texts[17], so that text must not be empty,
      // or charAt(0) throws.
      browseButton = new JButton(new BrowseAction(
          new StringResource(this.context, texts[16]).toString(),
          new StringResource(this.context, texts[17]).toString().charAt(0),
          chooser,
          localPathField));

      remoteRadio = new JRadioButton();
      remoteRadio.setEnabled(descriptors.length > 0);
      remoteCombo = new JComboBox<>(descriptors);
      // This setting is replaced at once by setupRadioGroup, which selects localRadio and so
      // disables remoteCombo.
      remoteCombo.setEnabled(descriptors.length > 0);

      setupRadioGroup();
      applyTexts();
      layoutComponents();
   }

   public String getTitle() {
      return new StringResource(context, texts[15]).toString();
   }

   /**
    * Call this only after isCorrect: createDescriptor reads the fields as they stand and does no
    * checks.
    */
   public Group getGroup() {
      return new Group(nameField.getText(), new VirtualFileDescriptor[]{createDescriptor()});
   }

   /**
    * The checks run in order (name, path, path resolvable against the empty VFS path, then the
    * local directory if local is chosen), and the first failure wins. Any exception from
    * VfsPaths.resolve is turned into a failure on pathField. On failure the message is shown under
    * title texts[11], the failing field gets focus, and the method returns false.
    */
   public boolean isCorrect() {
      try {
         ComponentVerifier.notEmpty(nameField, texts[13]);
         ComponentVerifier.notEmpty(pathField, texts[14]);
         try {
           VfsPaths.resolve(VfsPaths.getEmptyPath(), pathField.getText());
         } catch (Exception e) {
           throw new VerificationException(pathField, texts[14]);
         }
         if( localRadio.isSelected() ) ComponentVerifier.notEmpty(localPathField, texts[12]);
         return true;
      } catch (VerificationException e) {
         new Notification(context, texts[11], e.getMessage()).show();
         e.getComponent().requestFocus();
         return false;
      }
   }

   @Override
   public String toString() {
       return new StringResource(context, texts[4]).toString();
   }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, texts[18]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

   /**
    * setSelected does not fire ActionListeners, so the initial enabled state is applied by the
    * explicit updateEnabledState call.
    */
   private void setupRadioGroup() {
      ButtonGroup group = new ButtonGroup();
      group.add(localRadio);
      group.add(remoteRadio);

      ActionListener listener = createListener();

      localRadio.addActionListener(listener);
      remoteRadio.addActionListener(listener);

      localRadio.setSelected(true);
      updateEnabledState(localRadio);
   }

   private ActionListener createListener() {
      return new TransferListener(this);
   }

   /**
    * The button passed in is the one that fired. For example, clicking remoteRadio disables
    * localPathField and browseButton and enables remoteCombo. Clicking localRadio does the
    * reverse.
    */
   private void updateEnabledState(JRadioButton button) {
      boolean selected = button.isSelected();

      if (button == localRadio) {
         localPathField.setEnabled(selected);
         browseButton.setEnabled(selected);
         remoteCombo.setEnabled(!selected);
         if (!GroupListPanel.initialized) return;
      }
      if (button == remoteRadio) {
         localPathField.setEnabled(!selected);
         browseButton.setEnabled(!selected);
         remoteCombo.setEnabled(selected);
      }
   }

   private void applyTexts() {
      sourceLabel.setText(new StringResource(context, texts[1]).toString());
      pathLabel.setText(new StringResource(context, texts[3]).toString());
      localRadio.setText(new StringResource(context, texts[2]).toString());
      remoteRadio.setText(new StringResource(context, texts[0]).toString());
      // The header uses toString() (texts[4]) and getTitle() (texts[15]).
      headerPanel.setHeader(toString(), getTitle());
   }

   private void layoutComponents() {
      // Each label is added first and its field second, with the constraint from texts, so the
      // order of add calls sets the grid order.
      contentPanel.setLayout(new MigLayout("", texts[7], texts[6]));
      contentPanel.add(sourceLabel);
      contentPanel.add(nameField, texts[9]);
      contentPanel.add(pathLabel);
      contentPanel.add(pathField, texts[8]);
      contentPanel.add(localRadio);
      contentPanel.add(localPathField, texts[10]);
      contentPanel.add(browseButton, texts[5]);
      contentPanel.add(remoteRadio);
      contentPanel.add(remoteCombo, texts[5]);
   }

   private VirtualFileDescriptor createDescriptor() {
      // The local descriptor gets the virtual path, fresh default AccessPermissions, the typed
      // local directory and the flag true.
      if (localRadio.isSelected())
         return new VirtualLocalFileDescriptor(pathField.getText(), new AccessPermissions(), localPathField.getText(), true);

      // This branch runs when localRadio is not selected, which means remoteRadio is selected and
      // the combo is enabled. Only the name of the chosen descriptor is copied.
      ResourceDescriptor remoteDescriptor = (ResourceDescriptor)remoteCombo.getSelectedItem();
      VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
      descriptor.setName(remoteDescriptor.getName());
      descriptor.setPath(pathField.getText());
      descriptor.setAccessPermissions(new AccessPermissions());
      return descriptor;
   }

   // lets the radio button listener update the enabled state of the panel
   static void handleSelection(FileSourcePanel panel, JRadioButton button) {
      panel.updateEnabledState(button);
   }

   /**
    * A one-char input is XORed with 108 here. decodeString then XORs index 0 with 15, giving 108
    * XOR 15 = 99 overall.
    */
   private static char[] decodeChars(String value) {
      char[] buffer = value.toCharArray();
      if (buffer.length == 1) {
         buffer[0] ^= 108;
      }
      return buffer;
   }

   /**
    * Each char is XORed with a key chosen by index modulo 5 (15, 108, 109, 76, 108), and the
    * result is interned.
    */
   private static String decodeString(char[] buffer) {
      for (int i = 0, length = buffer.length; i < length; i++) {
         buffer[i] ^= switch (i % 5) {
            case 0 -> 15;
            case 1 -> 108;
            case 2 -> 109;
            case 3 -> 76;
            default -> 108;
         };
      }
      return new String(buffer).intern();
   }

}
