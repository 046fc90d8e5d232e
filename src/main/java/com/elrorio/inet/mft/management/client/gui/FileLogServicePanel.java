/*
 * Builds a Swing form that edits a FileLogServiceDescriptor. The form has a directory text field
 * with a directory-only browse dialog, four radio buttons of which exactly one is selected, and a
 * size spinner in megabytes. getServiceDescriptor reads the form into a new descriptor, converting
 * the size to bytes. setServiceDescriptor does the reverse and needs a FileLogServiceDescriptor,
 * as accepts checks. isCorrect refuses an empty directory: it shows a notification and moves focus
 * to the field. All resource keys and strategy names are static strings built once in the static
 * initializer by a two-step XOR transform.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The <code>FileLogServicePanel</code> class implements a component to customize
 * {@link FileLogServiceDescriptor} objects.
 */
final class FileLogServicePanel extends JPanel implements ServicePanel {
    private static final String strategyNames;
    private static final String labelKey;
    private static final String buttonMnemonicKey;
    private static final String strategyLabelKey;
    private static final String singleFileKey;
    private static final String dailyKey;
    private static final String weeklyKey;
    private static final String sizeKey;
    private static final String sizeUnitKey;
    private static final String errorTitleKey;
    private static final String emptyDirectoryMessageKey;

    /**
     * Width of the size spinner in columns.
     */
    private static final int spinnerColumns = 5;

    /**
     * 1024 × 1024 = 1,048,576. The spinner works in megabytes and the descriptor in bytes.
     */
    private static final int bytesPerMegabyte = 1024 * 1024;
    private static final String chooserTitleKey;
    /**
     * The spinner spans 1 to 4000 megabytes in steps of 10 and starts at the minimum, 1.
     */
    private static final int spinnerStep = 10;
    private static final int spinnerMinimum = 1;
    private static final int spinnerMaximum = 4000;
    private static final int directoryChooserMode = JFileChooser.DIRECTORIES_ONLY;
    /**
     * Initial text of the directory field before any descriptor is applied.
     */
    private static final String defaultDirectory;

    private final EventContext context;
    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton singleFileButton;
    private final JRadioButton dailyButton;
    private final JRadioButton weeklyButton;
    private final JRadioButton sizeButton;
    private final IntegerSpinner sizeSpinner;
    private final JLabel sizeUnitLabel;

    /**
     * Eight strings used by index. Entries 1 to 4 are the strategy names written to and matched
     * from descriptors. Entry 0 prefixes the unit label, 5 and 6 are BorderLayout constraints, and
     * 7 is the toString result.
     */
    private static final String[] strategyNameArray;

    /**
     * Creates a new {@link FileLogServicePanel} object and associates
     * it with the <code>context</code> supplied.
     *
     * @param context the {@link EventContext} object to associate the
     * panel with.
     */
    public FileLogServicePanel(EventContext context) {
        // The counter is sampled at entry. It is written back one higher only if
        // AbstractEvent.level is nonzero when construction ends.
        int level = FlowControl.level;
        // A null context is rejected here, before any resource lookup uses it.
        Assert.notNull(context);
        this.context = context;

        directoryLabel = new MarkedLabel();
        directoryField = new JTextField(defaultDirectory);
        // The mnemonic is the first character of its resource string, so that resource must not be
        // empty, or charAt(0) throws.
        browseButton = new JButton(new BrowseAction(
                new StringResource(this.context, labelKey).toString(),
                new StringResource(this.context,
                        buttonMnemonicKey).toString().charAt(0),
                createFileChooser(),
                directoryField));
        strategyLabel = new JLabel();
        singleFileButton = new JRadioButton();
        dailyButton = new JRadioButton();
        weeklyButton = new JRadioButton();
        sizeButton = new JRadioButton();
        sizeSpinner = new IntegerSpinner(
                spinnerMinimum, spinnerMaximum, spinnerMinimum, spinnerStep);
        sizeSpinner.setColumns(spinnerColumns);
        sizeUnitLabel = new JLabel();

        // Labels are filled in before layout. Both steps need every component created above, so
        // they must come after the field assignments.
        updateLabels();
        layoutComponents();
        if (AbstractEvent.level != 0) {
            level++;
            FlowControl.level = level;
        }
    }

    /**
     * Creates a new {@link FileLogServicePanel} object and associates
     * it with the <code>context</code> supplied and configures it according to
     * the <code>descriptor</code> supplied.
     *
     * @param context the {@link EventContext} object to associate the panel with.
     *
     * @param descriptor the {@link FileLogServiceDescriptor} object to configure
     * the panel with.
     */
    public FileLogServicePanel(
            EventContext context, FileLogServiceDescriptor descriptor) {
        // Builds the default form first, then overwrites its fields from the descriptor.
        this(context);
        setServiceDescriptor(descriptor);
    }

    /**
     * Determines whether this panel can accept the <code>descriptor</code> supplied.
     * This panel accepts a {@link FileLogServiceDescriptor} object.
     *
     * @param descriptor the {@link ServiceDescriptor} object to check.
     *
     * @return <code>true</code> if the panel accepts the descriptor;
     * <code>false</code> otherwise.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        // Also false for null, since instanceof never matches null.
        return descriptor instanceof FileLogServiceDescriptor;
    }

    /**
     * Returns the current {@link FileLogServiceDescriptor} object.
     *
     * @return the current {@link FileLogServiceDescriptor} object.
     */
    public ServiceDescriptor getServiceDescriptor() {
    	// The spinner value is multiplied into bytes. For example, 5 gives 5 × 1,048,576 =
    	// 5,242,880.
    	return new FileLogServiceDescriptor(
    			directoryField.getText(),
                selectedStrategyName(),
                sizeSpinner.getLongValue()*bytesPerMegabyte);
    }

    /**
     * Configures this panel according to the {@link FileLogServiceDescriptor}
     * supplied.
     *
     * @param descriptor the {@link FileLogServiceDescriptor} object to configure
     * the panel with.
     */
    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // Throws ClassCastException for any other descriptor type, so callers are expected to
        // check accepts first.
        FileLogServiceDescriptor fileLogServiceDescriptor =
            (FileLogServiceDescriptor)descriptor;

    	directoryField.setText(fileLogServiceDescriptor.getDirectory());
        selectStrategy(fileLogServiceDescriptor.getStrategyName());
        // Integer division truncates. For example, 1,572,864 bytes (1.5 MB) shows as 1, and
        // anything below 1,048,576 gives 0.
        sizeSpinner.setLongValue(
                fileLogServiceDescriptor.getFileSize()/bytesPerMegabyte);
    }

    public void destroy() {}

    /**
     * Determines whether this panel is in a correct state. Returns <code>true</code>
     * if the panel displays valid information.
     *
     * @return <code>true</code> if the panel has all necessary fields and
     * all fields are correctly filled in; <code>false</code> otherwise.
     */
    public boolean isCorrect() {
        // Only the directory field is checked; the strategy and size always count as valid.
        try {
            ComponentVerifier.notEmpty(directoryField, new StringResource(
                        context, emptyDirectoryMessageKey).toString());
        } catch (VerificationException exception) {
            new Notification(
                    context, errorTitleKey, exception.getMessage()).show();
            // Moves focus to the field that failed, so the user lands on it after dismissing the
            // notification.
            exception.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return strategyNameArray[7];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(
                new StringResource(context, chooserTitleKey).toString());
        // Restricts the browse dialog to directories, matching the field it fills.
        fileChooser.setFileSelectionMode(directoryChooserMode);

        return fileChooser;
    }

    private void updateLabels() {
        // The directory label's text comes from the resource keyed by strategyNames.
        directoryLabel.setText(new StringResource(
                    this.context, strategyNames).toString());
        strategyLabel.setText(new StringResource(
                    context, strategyLabelKey).toString());
        singleFileButton.setText(new StringResource(
                    context, singleFileKey).toString());
        dailyButton.setText(new StringResource(context, dailyKey).toString());
        weeklyButton.setText(new StringResource(context, weeklyKey).toString());
        sizeButton.setText(new StringResource(context, sizeKey).toString());

        // The unit text is strategyNameArray[0] followed by the localized unit.
        sizeUnitLabel.setText(
                strategyNameArray[0] +
                new StringResource(context, sizeUnitKey).toString());
    }

    private void layoutComponents() {
        // The listener is attached only to the size button and receives the panel. The static
        // getSizeButton and getSizeSpinner accessors expose what it may need.
        sizeButton.addChangeListener(new StrategyChangeListener(this));

        // The ButtonGroup makes the four radio buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(singleFileButton);
        group.add(dailyButton);
        group.add(weeklyButton);
        group.add(sizeButton);
        // The default is the first strategy. The spinner starts disabled to match, since the size
        // strategy is not selected.
        singleFileButton.setSelected(true);
        sizeSpinner.setEnabled(false);

        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strategyNameArray[5]);
        add(createButtonsPanel(), strategyNameArray[6]);
    }

    private JPanel createFieldsPanel() {
        StandardPanel fieldsPanel = new StandardPanel();

        // Adds the directory label, field and browse button as one row. Row 1 below holds the
        // strategy label and the choice panel.
        fieldsPanel.addTextField(directoryLabel, directoryField, browseButton);

        JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sizePanel.add(singleFileButton);
        sizePanel.add(dailyButton);
        sizePanel.add(weeklyButton);
        sizePanel.add(sizeButton);
        sizePanel.add(sizeSpinner);
        sizePanel.add(sizeUnitLabel);

        fieldsPanel.add(strategyLabel, new GBC()
                .setGridX(0)
                .setGridY(1)
                .setAnchor(GridBagConstraints.NORTHWEST)
                .setInsets(12, 0, 0, 0));
        fieldsPanel.add(sizePanel, new GBC()
                .setGridX(1)
                .setGridY(1)
                .setAnchor(GridBagConstraints.NORTHWEST)
                .setInsets(12, 5, 0, 0)
                .setWeightX(1.0));
        // finish is called after all rows are added.
        fieldsPanel.finish();

        fieldsPanel.setBorder(UITools.createRecommendedBorder());

        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        // An empty button array, so the panel adds layout space but no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Checks the first three buttons in turn. If none of them is selected, the size strategy's
     * name is returned, since the group always holds one selection.
     */
    private String selectedStrategyName() {
        if (singleFileButton.isSelected()) {
            return strategyNameArray[3];
        } else if (dailyButton.isSelected()) {
            return strategyNameArray[4];
        } else if (weeklyButton.isSelected()) {
            return strategyNameArray[2];
        } else {
            return strategyNameArray[1];
        }
    }

    /**
     * Compares the name against each of the four strategy names and selects the matching button. A
     * name matching none leaves the current selection unchanged. A null name throws on the first
     * equals call.
     */
    private void selectStrategy(String strategyName) {
        int level = FlowControl.level;

        if (strategyName.equals(strategyNameArray[3])) {
            singleFileButton.setSelected(true);
            // While FlowControl.level is zero, the method stops after the first match instead of
            // testing the remaining names.
            if (level == 0) {
                return;
            }
        }

        if (strategyName.equals(strategyNameArray[4])) {
            dailyButton.setSelected(true);
            if (level == 0) {
                return;
            }
        }

        if (strategyName.equals(strategyNameArray[2])) {
            weeklyButton.setSelected(true);
            if (level == 0) {
                return;
            }
        }

        if (strategyName.equals(strategyNameArray[1])) {
            sizeButton.setSelected(true);
        }
    }

    /**
     * Static access to private components for other classes in the package that hold a panel
     * reference.
     */
    static JRadioButton getSizeButton(FileLogServicePanel p) {
        return p.sizeButton;
    }

    static IntegerSpinner getSizeSpinner(FileLogServicePanel p) {
        return p.sizeSpinner;
    }


    static {
        // Every key is produced by toXorChars followed by decodeXorString. This block runs once,
        // when the class is initialized, before any constructor can read these fields.
        strategyNames = decodeXorString(toXorChars(""));
        sizeUnitKey = decodeXorString(toXorChars(""));
        singleFileKey = decodeXorString(toXorChars(""));
        emptyDirectoryMessageKey = decodeXorString(toXorChars(""));
        sizeKey = decodeXorString(toXorChars(""));
        chooserTitleKey = decodeXorString(toXorChars(""));
        errorTitleKey = decodeXorString(toXorChars(""));
        labelKey = decodeXorString(toXorChars(""));
        defaultDirectory = decodeXorString(toXorChars(""));
        weeklyKey = decodeXorString(toXorChars(""));
        strategyLabelKey = decodeXorString(toXorChars(""));
        dailyKey = decodeXorString(toXorChars(""));
        buttonMnemonicKey = decodeXorString(toXorChars(""));

        strategyNameArray = new String[] {
            decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
, decodeXorString(toXorChars(""))
        };
    }

    /**
     * A one-character input has that character XORed with 15. Other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {

        char[] toXorChars = string.toCharArray();
        if (toXorChars.length == 1) {
            toXorChars[0] = (char) (((int)toXorChars[0])^ 15);
        }
        return toXorChars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5: 62, 69, 94, 45, 15. For
     * example, index 3 gives 3 % 5 = 3, so key 45. The interned result lets equal strings share
     * one instance.
     */
    private static String decodeXorString(char[] string) {

        char[] chars = string;
        int c0=chars.length;
        for (int c1=0; c0>c1; c1=c1+1) {
            char c2 = chars[c1];
            chars[c1] = (char) (((int) c2) ^
                (c1 % 5 == 0 ? 62 :
                    (c1 % 5 == 1 ? 69 :
                        (c1 % 5 == 2 ? 94 :
                            (c1 % 5 == 3 ? 45 : 15))
                    )
                )
            );
        }
        return new String(chars).intern();
    }
}
