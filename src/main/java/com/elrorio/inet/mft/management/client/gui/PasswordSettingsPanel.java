package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import java.awt.BorderLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** The settings of the password policy of a domain. */
final class PasswordSettingsPanel extends ContextPanel {

    private static final long DAY_MILLIS = 86400000L;

    private final JCheckBox lengthBox = new JCheckBox();
    private final IntegerSpinner lengthSpinner = new IntegerSpinner(1L, 256L, 8L);
    private final JCheckBox ageBox = new JCheckBox();
    private final IntegerSpinner ageSpinner = new IntegerSpinner(1L, 3650L, 90L);
    private final JCheckBox notificationBox = new JCheckBox();
    private final IntegerSpinner notificationSpinner = new IntegerSpinner(1L, 365L, 7L);
    private final JCheckBox historyBox = new JCheckBox();
    private final IntegerSpinner historySpinner = new IntegerSpinner(1L, 100L, 5L);
    private final JCheckBox uppercaseBox = new JCheckBox();
    private final JCheckBox lowercaseBox = new JCheckBox();
    private final JCheckBox numericBox = new JCheckBox();
    private final JCheckBox nonAlphaNumericBox = new JCheckBox();
    private final JCheckBox denyLoginBox = new JCheckBox();

    public PasswordSettingsPanel(EventContext context, PasswordServiceDescriptor descriptor) {
        super(context);
        new EnablingController(lengthBox, new JComponent[] {lengthSpinner});
        new EnablingController(ageBox, new JComponent[] {ageSpinner});
        new EnablingController(notificationBox, new JComponent[] {notificationSpinner});
        new EnablingController(historyBox, new JComponent[] {historySpinner});
        GridBagPanel panel = new GridBagPanel();
        panel.addLine(lengthBox, lengthSpinner);
        panel.addLine(ageBox, ageSpinner);
        panel.addLine(notificationBox, notificationSpinner);
        panel.addLine(historyBox, historySpinner);
        panel.addLine(uppercaseBox);
        panel.addLine(lowercaseBox);
        panel.addLine(numericBox);
        panel.addLine(nonAlphaNumericBox);
        panel.addLine(denyLoginBox);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        setBorder(UITools.createRecommendedBorder());
        setDescriptor(descriptor);
    }

    /** @return the password policy the panel shows */
    public ServiceDescriptor getDescriptor() {
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        descriptor.setMinPasswordLength(lengthBox.isSelected() ? new Integer(lengthSpinner.getIntValue()) : null);
        descriptor.setMaxPasswordAge(ageBox.isSelected() ? new Long(ageSpinner.getLongValue() * DAY_MILLIS) : null);
        descriptor.setPasswordExpirationNotificationDays(notificationBox.isSelected() ? new Integer(notificationSpinner.getIntValue()) : null);
        descriptor.setEqualPasswordsHistoryLength(historyBox.isSelected() ? new Integer(historySpinner.getIntValue()) : null);
        descriptor.setUppercaseRequired(uppercaseBox.isSelected());
        descriptor.setLowercaseRequired(lowercaseBox.isSelected());
        descriptor.setNumericRequired(numericBox.isSelected());
        descriptor.setNonAlphaNumericRequired(nonAlphaNumericBox.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(denyLoginBox.isSelected());
        return descriptor;
    }

    public void setDescriptor(PasswordServiceDescriptor descriptor) {
        lengthBox.setSelected(descriptor.getMinPasswordLength() != null);
        if (descriptor.getMinPasswordLength() != null) lengthSpinner.setIntValue(descriptor.getMinPasswordLength().intValue());
        ageBox.setSelected(descriptor.getMaxPasswordAge() != null);
        if (descriptor.getMaxPasswordAge() != null) ageSpinner.setLongValue(descriptor.getMaxPasswordAge().longValue() / DAY_MILLIS);
        notificationBox.setSelected(descriptor.getPasswordExpirationNotificationDays() != null);
        if (descriptor.getPasswordExpirationNotificationDays() != null) notificationSpinner.setIntValue(descriptor.getPasswordExpirationNotificationDays().intValue());
        historyBox.setSelected(descriptor.getEqualPasswordsHistoryLength() != null);
        if (descriptor.getEqualPasswordsHistoryLength() != null) historySpinner.setIntValue(descriptor.getEqualPasswordsHistoryLength().intValue());
        uppercaseBox.setSelected(descriptor.isUppercaseRequired());
        lowercaseBox.setSelected(descriptor.isLowercaseRequired());
        numericBox.setSelected(descriptor.isNumericRequired());
        nonAlphaNumericBox.setSelected(descriptor.isNonAlphaNumericRequired());
        denyLoginBox.setSelected(descriptor.isNonCompliantPasswordLoginDenied());
    }

    @Override
    public String toString() {
        return getName() != null ? getName() : "";
    }
}
