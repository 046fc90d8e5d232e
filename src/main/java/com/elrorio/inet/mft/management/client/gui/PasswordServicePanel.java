package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PasswordServicePanel extends AbstractDomainPanel implements PopupMenuNode, PasswordValidationRequest.Handler {

    private PasswordServiceDescriptor descriptor;

    private final PasswordSettingsPanel settingsPanel;
    private final Action changeAction;
    private final Action resetAction;

    private static final Icon icon = new ImageIcon(PasswordServicePanel.class.getResource(decodeString(encodeChars(""))), "");

    public static int counter;

    public PasswordServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        descriptor = (PasswordServiceDescriptor) findPasswordDescriptor(domainDescriptor);
        settingsPanel = new PasswordSettingsPanel(this.context, descriptor);
        changeAction = new RunTaskAction2(this.context, this);
        resetAction = new ExecuteAction(this.context, this);
        tabbedPane.addTab(settingsPanel.toString(), settingsPanel);
        add(createButtonPanel(), strings[0]);
        this.context.bind(PasswordValidationRequest.class, this);
    }

    @Override
    public void destroy() {
        context.unbind(PasswordValidationRequest.class, this);
    }

    public void validatePassword(PasswordValidationRequest request) {
        if (!request.getDomainName().equals(domainName)) {
            return;
        }
        try {
            descriptor.assertLengthValid(request.getPassword());
            descriptor.assertUppercaseIncluded(request.getPassword());
            descriptor.assertLowercaseIncluded(request.getPassword());
            descriptor.assertNumericIncluded(request.getPassword());
            descriptor.assertNonAlphaNumericIncluded(request.getPassword());
            if (request.isHistoryCheckRequired())
                descriptor.assertNotRepeated(request.getPassword(), request.getUsername());
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            request.setError(
                    new PasswordPolicy(
                            descriptor.getMinPasswordLength(),
                            descriptor.isUppercaseRequired(),
                            descriptor.isLowercaseRequired(),
                            descriptor.isNumericRequired(),
                            descriptor.isNonAlphaNumericRequired()
                    )
            );
        } catch (PasswordServiceDescriptor.PasswordRepeatedException e) {
            request.setError(new PasswordRules(descriptor.getEqualPasswordsHistoryLength()));
        }
    }


    public ServiceDescriptor getServiceDescriptor() {
        return settingsPanel.getDescriptor();
    }

    public void refreshDescriptor() {
        descriptor = (PasswordServiceDescriptor) settingsPanel.getDescriptor();
    }

    public void applyDescriptor() {
        settingsPanel.setDescriptor(descriptor);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem changeItem = new JMenuItem(changeAction);
        changeItem.setFont(changeItem.getFont().deriveFont(Font.PLAIN));
        menu.add(changeItem);

        JMenuItem resetItem = new JMenuItem(resetAction);
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        menu.add(resetItem);

        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    private ServiceDescriptor findPasswordDescriptor(DomainDescriptor domainDescriptor) {
        ServiceDescriptor passwordDescriptor =
                domainDescriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return passwordDescriptor != null ? passwordDescriptor : new PasswordServiceDescriptor();
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(changeAction),
                        new JButton(resetAction)
                }, 2
        );
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private static final String[] strings = new String[]{decodeString(encodeChars("")), decodeString(encodeChars(""))};

    // Splits the literal into chars; a single char gets an extra xor
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Xors every char with a five-char rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];

            char newChar = '\u0000';
            switch (i % 5) {
                case 0:
                    newChar = 0x16 ;
                    break;
                case 1:
                    newChar = 0x2d ;
                    break;
                case 2:
                    newChar = 0x71 ;
                    break;
                case 3:
                    newChar = 0x3d ;
                    break;
                default:
                    newChar = 0x7f ;
                    break;
            }
            chars[i] = (char) (aChar ^ newChar);
        }
        return new String(chars).intern();
    }
}
