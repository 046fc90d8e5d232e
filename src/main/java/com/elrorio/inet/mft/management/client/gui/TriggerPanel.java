/*
 * A form panel for a workflow trigger: a required name, an event class chosen from a sorted combo
 * box, a description and two check boxes, one for enabled and one for allowing error events. The
 * constructor sets label texts and the header, then lays out the fields, with both check boxes
 * ticked by default. setTrigger loads an existing trigger into the fields, the getters read them
 * back, and isCorrect checks the name before the form is accepted. Static accessors give other
 * classes in the package the private combo box and check box.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class TriggerPanel extends ServicePanel2 {

    /**
     * Resource keys and texts built once at class load; displayNameKey and titleKey are public so
     * other classes can use the same keys.
     */
    private static final String allowErrorText = decode(toChars(""));
    public static final String displayNameKey = decode(toChars(""));
    private static final String eventClassLabelKey = decode(toChars(""));
    private static final String errorTitleKey = decode(toChars(""));
    private static final String descriptionLabelKey = decode(toChars(""));
    private static final String nameLabelText = decode(toChars(""));
    private static final String requiredMessageKey = decode(toChars(""));
    public static final String titleKey = decode(toChars(""));

    /**
     * Width of the name field and description area; ROWS is the description area's height.
     */
    private static final int COLUMNS = 30;
    private static final int ROWS = 5;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(COLUMNS);

    private final JLabel eventClassLabel = new JLabel();
    /**
     * Runs during field initialization, after the superclass constructor has returned, so it
     * relies on context already being set there.
     */
    private final JComboBox eventClassBox = createEventClassBox();

    private final JLabel descriptionLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(ROWS, COLUMNS);

    private final JCheckBox allowErrorBox = new JCheckBox();

    private final JCheckBox enabledBox = new JCheckBox();
    private static final String enabledText = decode(toChars(""));

    public TriggerPanel(EventContext ctx) {
        super(ctx, new StandardPanel());
        // Labels and header are set before layout, which places the labelled components.
        initLabels();
        initLayout();
    }

    public void setTrigger(Trigger trigger) {
        // A null trigger throws a NullPointerException here, before any field changes.
        nameField.setText(trigger.getName());
        // An event class that is not in the list leaves the selection unchanged.
        eventClassBox.setSelectedItem(trigger.getEventClass());
        descriptionArea.setText(trigger.getDescription());
        allowErrorBox.setSelected( trigger.getAllowErrorEvent() );
        enabledBox.setSelected( trigger.isEnabled() );
    }

    public String getTriggerName() {
        return nameField.getText();
    }

    public Class getEventClass() {
        return (Class) eventClassBox.getSelectedItem();
    }

    public String getDescription() {
        return descriptionArea.getText();
    }
    
    public boolean isAllowErrorEvent() {
      return allowErrorBox.isSelected();
    }

    public boolean isTriggerEnabled() {
      return enabledBox.isSelected();
    }

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    @Override
    public boolean allowsPrevious() {
        return false;
    }

    public boolean isCorrect() {
        try {
            // The name must not be empty; on failure the user sees a notification with the
            // verifier's message and focus moves to the failing component.
            ComponentVerifier.notEmpty(nameField, requiredMessageKey);
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The display name, also used as the header's first argument in initLabels.
        return new StringResource(context, displayNameKey).toString();
    }

    private JComboBox createEventClassBox() {
        ClientServices accessor = new ClientServices(context);
        // Event classes come from the client services and are sorted with ClassComparator before
        // filling the box.
        Class eventTypes[] = accessor.fire().getEventClasses();

        Arrays.sort(eventTypes, new ClassComparator());
        JComboBox comboBox = new JComboBox(eventTypes);
        comboBox.setRenderer(new ServicePanel3());
        comboBox.setKeySelectionManager(new RenameEvent(comboBox));

        return comboBox;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelText).toString());
        eventClassLabel.setText(new StringResource(context, eventClassLabelKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionLabelKey).toString());
        allowErrorBox.setText( new StringResource(context, allowErrorText).toString() );
        enabledBox.setText( new StringResource(context, enabledText).toString() );
        headerPanel.setHeader(toString(), getTitle());
    }

    private void initLayout() {
        // Added after the box was filled, so the listener does not see the initial selection of
        // the first item.
        eventClassBox.addItemListener(new EventClassListener(this, null));
        StandardPanel layout = (StandardPanel) contentPanel;
        layout.addTextField(nameLabel, nameField);
        layout.addComboBox(eventClassLabel, eventClassBox);
        layout.addTextArea(descriptionLabel, descriptionArea);
        // Both check boxes start ticked, and setTrigger can override them.
        enabledBox.setSelected(true);
        layout.addCheckBox(enabledBox);
        allowErrorBox.setSelected(true);
        layout.addCheckBox(allowErrorBox);
        // Called last, once every component is added.
        layout.finish();
    }

    /**
     * Lets other code in the package reach this private field.
     */
    static JComboBox getEventClassBox(TriggerPanel panel) {
        return panel.eventClassBox;
    }

    static JCheckBox getAllowErrorBox(TriggerPanel panel) {
        return panel.allowErrorBox;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single character is XORed with the value decode uses for its default branch before
        // decoding.
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The character's position modulo 5 chooses one of five XOR values.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
