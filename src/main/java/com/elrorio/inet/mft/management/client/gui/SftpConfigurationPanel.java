/*
 * Edits the server's SftpConfiguration. The constructor takes the configuration from the given
 * array, or loads it through ConfigurationLoadTask, then creates widgets, sets labels, builds the
 * layout and fills the widgets. buildConfiguration turns widget state into a new
 * SftpConfiguration, updateConfiguration keeps that as the current one, and loadConfiguration
 * resets the widgets from the current one. The widgets show the timeout in minutes and buffer
 * sizes in units of 1024, while the configuration stores milliseconds and bytes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * SftpConfigurationPanel allows editing of the SFTP configuration.
 */
class SftpConfigurationPanel extends ContextPanel {

  private static final int TEXT_COLUMNS = 20;

  private static final int AREA_ROWS = 3;
  /**
   * Buffer spinner values are multiplied by this when saved and divided when loaded, so 64 maps to
   * 65,536 bytes.
   */
  private final int BUFFER_UNIT = 1024;

  /**
   * Replaced only by updateConfiguration. loadConfiguration always reads from here, so unsaved
   * widget edits are lost when it runs.
   */
  private SftpConfiguration configuration;

  private final JLabel softwareVersionLabel;
  private final JTextField softwareVersionField;

  private final JLabel startupBannerLabel;
  private final JTextArea startupBannerArea;

  private final JLabel authBannerLabel;
  private final JTextArea authBannerArea;

  private final JLabel timeoutLabel;
  /**
   * Holds minutes; buildConfiguration multiplies by 60,000 to get milliseconds.
   */
  private final IntegerSpinner timeoutSpinner;

  private final JLabel algorithmLabel;
  private final SftpAlgorithmsPanel algorithmPanel;

  private final JCheckBox receiveBufferCheckBox;
  private final IntegerSpinner receiveBufferSpinner;
  private final JLabel receiveBufferLabel;

  private final JCheckBox sendBufferCheckBox;
  private final IntegerSpinner sendBufferSpinner;
  private final JLabel sendBufferLabel;

  public SftpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
    super(context);
    configuration = findConfiguration(configurations);
    softwareVersionLabel = new JLabel();
    softwareVersionField = new JTextField(TEXT_COLUMNS);
    startupBannerLabel = new JLabel();
    startupBannerArea = new JTextArea(AREA_ROWS, TEXT_COLUMNS);
    authBannerLabel = new JLabel();
    authBannerArea = new JTextArea(AREA_ROWS, TEXT_COLUMNS);
    timeoutLabel = new JLabel();
    timeoutSpinner = new IntegerSpinner(0L, 999L, 1L, 5L);
    algorithmLabel = new JLabel();
    algorithmPanel = new SftpAlgorithmsPanel(this.context);

    receiveBufferCheckBox = new JCheckBox();
    receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    receiveBufferLabel = new JLabel();
    new EnablingController(receiveBufferCheckBox, new JComponent[]{receiveBufferSpinner});

    sendBufferCheckBox = new JCheckBox();
    sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
    sendBufferLabel = new JLabel();
    new EnablingController(sendBufferCheckBox, new JComponent[]{sendBufferSpinner});

    setLabelTexts();
    buildLayout();
    // Runs last because it writes into every widget created above.
    loadConfiguration();
  }

  /**
   * Creates a fresh object on each call rather than changing the current one. Example: a timeout
   * of 5 stores 300,000 ms, an unchecked buffer box stores null, and a checked box with spinner
   * 128 stores 131,072.
   */
  public SftpConfiguration buildConfiguration() {
    SftpConfiguration configuration = new SftpConfiguration();
    configuration.setConnectionTimeout(timeoutSpinner.getLongValue() * 1000 * 60);
    configuration.setSoftwareVersion(softwareVersionField.getText());
    configuration.setStartupBanner(startupBannerArea.getText());
    configuration.setAuthBanner(authBannerArea.getText());
    configuration.setSupportedKexes(algorithmPanel.getSelectedKexes());
    configuration.setSupportedCiphers(algorithmPanel.getSelectedCiphers());
    configuration.setSupportedMacs(algorithmPanel.getSelectedMacs());
    configuration.setSupportedCompressions(algorithmPanel.getSelectedCompressions());
    configuration.setReceiveBufferSize(receiveBufferCheckBox.isSelected()
      ? new Integer(receiveBufferSpinner.getIntValue() * BUFFER_UNIT) : null);
    configuration.setSendBufferSize(sendBufferCheckBox.isSelected()
      ? new Integer(sendBufferSpinner.getIntValue() * BUFFER_UNIT) : null);
    return configuration;
  }

  public void updateConfiguration() {
    configuration = buildConfiguration();
  }

  /**
   * Reverses the mapping with integer division, so 90,000 ms shows as 1 minute and 200,000 bytes
   * shows as 195. Null strings become empty text. A null buffer size unchecks its box and puts the
   * spinner at 64.
   */
  public void loadConfiguration() {
    timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / (1000 * 60));
    String value = configuration.getSoftwareVersion();
    softwareVersionField.setText((value != null) ? value : "");
    value = configuration.getStartupBanner();
    startupBannerArea.setText((value != null) ? value : "");
    value = configuration.getAuthBanner();
    authBannerArea.setText((value != null) ? value : "");
    algorithmPanel.setSelectedKexes(configuration.getSupportedKexes());
    algorithmPanel.setSelectedCiphers(configuration.getSupportedCiphers());
    algorithmPanel.setSelectedMacs(configuration.getSupportedMacs());
    algorithmPanel.setSelectedCompressions(configuration.getSupportedCompressions());
    receiveBufferCheckBox.setSelected(configuration.getReceiveBufferSize() != null);
    receiveBufferSpinner.setIntValue((configuration.getReceiveBufferSize() != null)
      ? configuration.getReceiveBufferSize().intValue() / BUFFER_UNIT : 64);
    sendBufferCheckBox.setSelected(configuration.getSendBufferSize() != null);
    sendBufferSpinner.setIntValue((configuration.getSendBufferSize() != null)
      ? configuration.getSendBufferSize().intValue() / BUFFER_UNIT : 64);
  }

  /**
   * Checks only the software version field. On failure it shows a notification with the verifier's
   * message, moves focus to the offending component and returns false.
   */
  public boolean validateInput() {
    try {
      ComponentVerifier.notEmpty(softwareVersionField, strings[19]);
    }
    catch (VerificationException exception) {
      new Notification(context, strings[20], exception.getMessage(), 0).show();
      exception.getComponent().requestFocus();
      return false;
    }
    return true;
  }

  public String toString() {
    return new StringResource(context, strings[10]).toString();
  }

  // private helpers

  private SftpConfiguration findConfiguration(Configuration[] configurations)
    throws Throwable {
    SftpConfiguration configuration
            = (SftpConfiguration)Algorithms.find(configurations, new Instance(SftpConfiguration.class));
    if (configuration == null) {
      configuration = (SftpConfiguration)(new ConfigurationLoadTask(context).
        load().findConfiguration(SftpConfiguration.class));
    }
    if (configuration == null) {
      throw new Exception(strings[0]);
    }
    return configuration;
  }

  /**
   * Every label and checkbox text is looked up through StringResource using keys from strings.
   */
  private void setLabelTexts() {
    softwareVersionLabel.setText(new StringResource(context, strings[8]).toString());
    startupBannerLabel.setText(new StringResource(context, strings[4]).toString());
    authBannerLabel.setText(new StringResource(context, strings[9]).toString());
    timeoutLabel.setText(new StringResource(context, strings[7]).toString());
    algorithmLabel.setText(new StringResource(context, strings[6]).toString());
    receiveBufferCheckBox.setText(new StringResource(context, strings[5]).toString());
    receiveBufferLabel.setText(new StringResource(context, strings[2]).toString());
    sendBufferCheckBox.setText(new StringResource(context, strings[1]).toString());
    sendBufferLabel.setText(new StringResource(context, strings[3]).toString());
  }

  /**
   * The form is wrapped in a scroll pane so that long banner areas and the algorithm panel stay
   * reachable in a small window.
   */
  private void buildLayout() {
    setLayout(new BorderLayout());
    add(new JScrollPane(createForm()), strings[18]);
    setBorder(UITools.createRecommendedBorder());
  }

  /**
   * MigLayout places components in the order they are added, with each constraint string shaping
   * its cell. Reordering these calls therefore rearranges the form. Each buffer row is added as
   * checkbox, spinner, then label.
   */
  private JPanel createForm() {
    JPanel panel = new JPanel(new MigLayout("", strings[11], strings[17]));
    panel.add(timeoutLabel, strings[16]);
    panel.add(timeoutSpinner, strings[15]);
    panel.add(algorithmLabel, strings[12]);
    panel.add(sendBufferCheckBox);
    panel.add(sendBufferSpinner, strings[15]);
    panel.add(sendBufferLabel, strings[12]);
    panel.add(receiveBufferCheckBox);
    panel.add(receiveBufferSpinner, strings[15]);
    panel.add(receiveBufferLabel, strings[12]);
    panel.add(softwareVersionLabel, strings[16]);
    panel.add(softwareVersionField, strings[12]);
    panel.add(startupBannerLabel, strings[14]);
    panel.add(new JScrollPane(startupBannerArea), strings[12]);
    panel.add(authBannerLabel, strings[14]);
    panel.add(new JScrollPane(authBannerArea), strings[12]);
    panel.add(algorithmPanel, strings[13]);
    return panel;
  }

  /**
   * Built once at class load and shared by labels, layout constraints, validation and the error
   * thrown when no configuration is found.
   */
  private static final String[] strings = {decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars("")),
                                             decodeString(toKeyChars(""))};

  /**
   * Only a one-character input is XORed with 28 before decodeString.
   */
  private static char[] toKeyChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 28;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys chosen by index modulo 5 and interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 28;
      }
      c ^= key;
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
