/*
 * Edits a SecurityServiceConfiguration through check boxes and spinners: an authentication timeout
 * entered in seconds, and a maximum attempt count paired with a second timeout entered in minutes,
 * alongside a RuleStatus panel for the rules. The constructor creates the widgets, applies their
 * texts, lays them out and only then loads the configuration into them. buildConfiguration reads
 * the widgets back and converts seconds and minutes to milliseconds. It returns null for any
 * option whose check box is cleared. Captions and layout constraints all come from the static
 * texts table.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuleStatus;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityServicePanel extends ContextPanel {

  /**
   * These multipliers convert between the spinner units and the millisecond values held by the
   * configuration. MINUTE_MILLIS is used for the max timeout and SECOND_MILLIS for the
   * authentication timeout.
   */
  private static final long MINUTE_MILLIS = 60 * 1000L;
  private static final long SECOND_MILLIS = 1000L;
  private final JCheckBox authTimeoutCheckBox = new JCheckBox();
  private final IntegerSpinner authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
  private final JLabel authTimeoutLabel = new JLabel();
  private final JCheckBox maxAttemptsCheckBox;
  private final IntegerSpinner maxAttemptsSpinner;
  private final JLabel maxAttemptsLabel;
  private final IntegerSpinner maxTimeoutSpinner;
  private final JLabel maxTimeoutLabel;
  private final RuleStatus rulesPanel;

  SecurityServicePanel(EventContext context, SecurityServiceConfiguration configuration) {
    super(context);
    new EnablingController(authTimeoutCheckBox, new JComponent[]{authTimeoutSpinner});
    maxAttemptsCheckBox = new JCheckBox();
    // The 3 here is the same fallback that loadConfiguration uses when the configuration has no
    // attempt limit.
    maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
    maxAttemptsLabel = new JLabel();
    maxTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    maxTimeoutLabel = new JLabel();
    // One check box governs both the attempt spinner and the timeout spinner. This matches
    // buildConfiguration, which reads both values or drops both together.
    new EnablingController(maxAttemptsCheckBox, new JComponent[]{maxAttemptsSpinner, maxTimeoutSpinner});
    // This uses this.context, so super(context) must already have run. The rules are taken
    // straight from the configuration, not through loadConfiguration.
    rulesPanel = new RuleStatus(this.context, configuration.getRules());
    applyTexts();
    layoutComponents();
    // Loading runs last so that every component it writes to already exists and carries its text.
    loadConfiguration(configuration);
  }

  /**
   * For example, an auth spinner at 5 gives 5000 ms, and attempts 3 with a max timeout of 2 gives
   * 3 and 120000 ms. The fifth constructor argument is always null.
   */
  public SecurityServiceConfiguration buildConfiguration() {

    return new SecurityServiceConfiguration(
        rulesPanel.getRules(),
        authTimeoutCheckBox.isSelected() ? new Long(authTimeoutSpinner.getLongValue() * SECOND_MILLIS) : null,
        maxAttemptsCheckBox.isSelected() ? new Integer(maxAttemptsSpinner.getIntValue()) : null,
        maxAttemptsCheckBox.isSelected() ? new Long(maxTimeoutSpinner.getLongValue() * MINUTE_MILLIS) : null,
        null
    );
  }

  @Override
  public String toString() {
    // The resolved texts[0] serves as this panel's string form.
    return new StringResource(context, texts[0]).toString();
  }

  private void loadConfiguration(SecurityServiceConfiguration configuration) {
    authTimeoutCheckBox.setSelected(configuration.getAuthenticationTimeout() != null);
    // The stored value is divided by SECOND_MILLIS with integer division, so 4500 ms shows as 4
    // and a round trip drops the sub-second part. A missing timeout shows as 1 with the box
    // cleared.
    authTimeoutSpinner.setLongValue(configuration.getAuthenticationTimeout() != null ? configuration.getAuthenticationTimeout().longValue() / SECOND_MILLIS : 1);
    maxAttemptsCheckBox.setSelected(configuration.getMaxAuthenticationAttempts() != null);
    maxAttemptsSpinner.setIntValue(configuration.getMaxAuthenticationAttempts() != null ? configuration.getMaxAuthenticationAttempts().intValue() : 3);
    // The max timeout is loaded even when there is no attempt limit. Integer division turns 90000
    // ms into 1 minute.
    maxTimeoutSpinner.setLongValue(configuration.getMaxAuthenticationTimeout() != null ? configuration.getMaxAuthenticationTimeout().longValue() / MINUTE_MILLIS : 1);
  }

  private void applyTexts() {
    authTimeoutCheckBox.setText(new StringResource(context, texts[10]).toString());
    authTimeoutLabel.setText(new StringResource(context, texts[6]).toString());
    maxAttemptsCheckBox.setText(new StringResource(context, texts[9]).toString());
    maxAttemptsLabel.setText(new StringResource(context, texts[7]).toString());
    maxTimeoutLabel.setText(new StringResource(context, texts[8]).toString());
  }

  private void layoutComponents() {
    setLayout(new BorderLayout());
    // texts[1] and texts[2] are passed as the BorderLayout constraints for the two parts.
    add(createControlPanel(), texts[1]);
    add(rulesPanel, texts[2]);
  }

  private Component createControlPanel() {
    // MigLayout takes texts[3] as its column constraints and texts[5] as its row constraints. Each
    // check box is followed by its spinner group added under texts[4].
    JPanel panel = new JPanel(new MigLayout("", texts[3], texts[5]));
    panel.add(authTimeoutCheckBox);
    panel.add(UITools.createPanel(new JComponent[]{authTimeoutSpinner, authTimeoutLabel}), texts[4]);
    panel.add(maxAttemptsCheckBox);
    panel.add(UITools.createPanel(new JComponent[]{maxAttemptsSpinner, maxAttemptsLabel, maxTimeoutSpinner, maxTimeoutLabel}), texts[4]);
    return panel;
  }

  /**
   * Each entry passes through toXorChars and then fromXorChars once, during class initialization.
   */
  private final static String[] texts = {
      fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
  };
  /**
   * The array is changed only when it holds exactly one char, which is XORed with 0x49.
   * fromXorChars then XORs that char with 0x5a at index 0, so a single char ends up XORed with
   * both values.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x49;
    return chars;
  }

  /**
   * The array is XORed in place with a key chosen by i % 5: indexes 0 to 4 use 0x5a, 0x12, 0x27,
   * 0x74 and 0x49, and index 5 starts again with 0x5a. Because XOR undoes itself, running this
   * twice restores the input. The result is interned, so equal results share one String.
   */
  private static String fromXorChars(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 0x5a;
          break;
        case 1:
          chars[i] ^= 0x12;
          break;
        case 2:
          chars[i] ^= 0x27;
          break;
        case 3:
          chars[i] ^= 0x74;
          break;
        default:
          chars[i] ^= 0x49;
          break;
      }
    }
    return new String(chars).intern();
  }
}
