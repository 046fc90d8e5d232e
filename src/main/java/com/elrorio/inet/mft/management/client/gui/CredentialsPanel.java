/*
 * Collects a username and a password in a form built on ServicePanel2, with localized field labels
 * and a header title and hint. The constructor sets all texts first and then adds both fields to
 * the content panel. isCorrect is the only validation and requires just a non-empty username;
 * getUsername and getPassword return the fields' contents as they stand. All six text keys are
 * static strings built once at class load through toXorChars and decodeString, then resolved
 * against the panel's context with StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends ServicePanel2
{
  private static final String groupTitle;
  private static final String groupHint;
  private static final String usernameLabelText;
  private static final String passwordLabelText;
  private static final String validationTitle;
  private static final String emptyFieldMessage;
  /**
   * Both fields are sized to this column count, which sets their preferred width but does not
   * limit how much can be typed.
   */
  private static final int fieldColumns = 20;
  private final JLabel usernameLabel = new MarkedLabel();
  private final JTextField usernameField = new JTextField(fieldColumns);
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(fieldColumns);

  public CredentialsPanel(EventContext aContext)
  {
    super(aContext, new StandardPanel());

    initTexts();
    layoutFields();
  }

  public boolean isCorrect()
  {
    try {
      // Only the username is checked, so an empty password still passes.
      ComponentVerifier.notEmpty(this.usernameField, emptyFieldMessage);
      return true;
    } catch (VerificationException ex) {
      // On failure the user sees a notification titled with validationTitle that carries the
      // exception's message, focus moves to the component the exception names, and the method
      // reports false.
      new Notification(this.context, validationTitle, ex.getMessage()).show();
      ex.getComponent().requestFocus();

      return false;
    }
  }

  public String getUsername() {
    return this.usernameField.getText();
  }
  public String getPassword() {
    // The password field yields a char array, so each call builds a new String from its current
    // contents.
    return new String(this.passwordField.getPassword());
  }

  private void initTexts()
  {
    this.usernameLabel.setText(new StringResource(this.context, usernameLabelText).toString());
    this.passwordLabel.setText(new StringResource(this.context, passwordLabelText).toString());

    // Both header texts are localized at construction, so they do not change if the context's
    // resources change later.
    this.headerPanel.setHeader(new StringResource(this.context, groupTitle).toString(), new StringResource(this.context, groupHint).toString());
  }

  private void layoutFields()
  {
    // The cast expects contentPanel to be a StandardPanel, such as the one this constructor hands
    // to the superclass.
    StandardPanel panel = (StandardPanel)this.contentPanel;

    // Fields appear in the order they are added: username first, then password.
    panel.addTextField(this.usernameLabel, this.usernameField);
    panel.addTextField(this.passwordLabel, this.passwordField);
    panel.finish();
  }
  private static char[] toXorChars(String paramString) {
    char[] result = paramString.toCharArray();
    // A one-character input is XORed with the decoder's fifth key entry; any other length is
    // returned unchanged.
    if (result.length == 1) result[0] = (char)(result[0] ^ 0x5);
    return result;
  }

  private static String decodeString(char[] paramBuffer)
  {
    // Each character is XORed with a key entry picked by index mod 5; for example index 6 uses
    // entry 1.
    for (int i = 0; i < paramBuffer.length; i++) {
      char c1 = paramBuffer[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = '\027';
        break;
      case 1:
        c2 = ',';
        break;
      case 2:
        c2 = '5';
        break;
      case 3:
        c2 = '`';
        break;
      case 4:
        c2 = '\005';
      }paramBuffer[i] = (char)(c1 ^ c2);
    }
    return new String(paramBuffer).intern();
  }

  static
  {
    // The six keys are assigned here rather than at their declarations, and are all set before any
    // instance can be built.
    usernameLabelText = decodeString(toXorChars(""));
    passwordLabelText = decodeString(toXorChars(""));
    groupTitle = decodeString(toXorChars(""));
    groupHint = decodeString(toXorChars(""));
    validationTitle = decodeString(toXorChars(""));
    emptyFieldMessage = decodeString(toXorChars(""));
  }
}
