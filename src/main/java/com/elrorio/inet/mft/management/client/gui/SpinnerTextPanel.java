/*
 * A panel with an integer spinner, a units label and an apply button in its top row and a
 * scrollable text area below it. The button runs a SubmitAction that is given this panel.
 * getSpinnerValue exposes the spinner's current value, and setOutput replaces the area's whole
 * text. Label keys, the BorderLayout positions and the toString text come from static strings
 * built at class load: spinnerTitle and spinnerCaption at their declarations, and the labels array
 * in the static block at the end.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerTextPanel extends JPanel
{
  private static final String spinnerTitle = decodeString(toXorChars(""));
  private static final String spinnerCaption = decodeString(toXorChars(""));
  private final EventContext context;
  private final JLabel spinnerLabel;
  private final IntegerSpinner spinner;
  private final JLabel unitsLabel;
  private final Action applyAction;
  private final JButton applyButton;
  private final JTextArea outputArea;
  private static final String[] labels = new String[3];

  public SpinnerTextPanel(EventContext aContext, String submitText)
  {
    boolean countEvents = DomainLogPanel.countEvents;

    Assert.notNull(aContext);
    this.context = aContext;
    this.spinnerLabel = new JLabel();
    this.spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
    this.unitsLabel = new JLabel();
    // SubmitAction receives this panel while it is still being constructed, before the labels and
    // layout are set up.
    this.applyAction = new SubmitAction(this.context, submitText, this);
    this.applyButton = new JButton(this.applyAction);
    this.outputArea = new JTextArea();

    updateLabels();
    layoutComponents();
    if (AbstractEvent.a != 0) DomainLogPanel.countEvents = (!countEvents);
  }

  public int getSpinnerValue() {
    return this.spinner.getIntValue();
  }

  public void setOutput(String paramString) {
    // setText replaces the previous output rather than appending to it.
    this.outputArea.setText(paramString);
  }

  @Override
  public String toString() {
    // Returns the third decoded label, so any list or view that shows this panel through toString
    // displays that string instead of JPanel's default text.
    return labels[2];
  }

  private void updateLabels() {
    this.spinnerLabel.setText(new StringResource(this.context, spinnerTitle).toString());
    this.unitsLabel.setText(new StringResource(this.context, spinnerCaption).toString());
  }

  private void layoutComponents() {
    // Leaves a 12-pixel vertical gap between the spinner row and the output area.
    setLayout(new BorderLayout(0, 12));
    // labels[1] and labels[0] are used as BorderLayout constraints, so each must be a valid
    // BorderLayout position name, or add throws IllegalArgumentException.
    add(createSpinnerRow(), labels[1]);
    // The text area is wrapped in a scroll pane so that long output can be scrolled.
    add(new JScrollPane(this.outputArea), labels[0]);

    setBorder(UITools.createRecommendedBorder());
  }

  private JComponent createSpinnerRow() {
    StandardPanel spinnerRow = new StandardPanel();

    // Components are placed in the order label, spinner, units label, apply button.
    spinnerRow.addSpinner(this.spinnerLabel, this.spinner, this.unitsLabel, this.applyButton);
    spinnerRow.finish();

    return spinnerRow;
  }

  private static char[] toXorChars(String paramString) {
    char[] result = paramString.toCharArray();
    // A one-character input is XORed with the decoder's fifth key entry; longer or empty inputs
    // pass through.
    if (result.length == 1) result[0] = (char)(result[0] ^ 'k');
    return result;
  }

  private static String decodeString(char[] paramBuffer)
  {
    // Character i is XORed with key entry i % 5, so index 8 uses entry 3.
    for (int i = 0; i < paramBuffer.length; i++) {
      char c1 = paramBuffer[i];
      char c2 = 0;
      switch (i % 5) {
      case 0:
        c2 = '%';
        break;
      case 1:
        c2 = '!';
        break;
      case 2:
        c2 = 'N';
        break;
      case 3:
        c2 = ',';
        break;
      case 4:
        c2 = 'k';
      }paramBuffer[i] = (char)(c1 ^ c2);
    }
    return new String(paramBuffer).intern();
  }

  static
  {
    // The array is created by its declaration above, which runs before this block because it comes
    // earlier in the class text.
    String[] arrayOfString = labels;
    String str = decodeString(toXorChars(""));
    arrayOfString[0] = str;
    str = decodeString(toXorChars(""));
    arrayOfString[1] = str;
    str = decodeString(toXorChars(""));
    arrayOfString[2] = str;
  }
}
