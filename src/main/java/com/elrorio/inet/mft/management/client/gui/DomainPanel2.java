/*
 * A form for a domain's name and description, laid out with MigLayout. The name field is enabled
 * only when authenticationAvailable is true. The descriptor constructor passes false, so a loaded
 * domain shows a disabled name field. The panel converts to and from DomainDescriptor. As a
 * Verifiable it requires a non-empty name, showing a notification and focusing the field
 * otherwise.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainPanel2 extends ContextPanel implements Verifiable {

    /**
     * Its text is set in initLabels from titleKey, so it is ready before initLayout adds it.
     */
    private final JLabel titleLabel = new MarkedLabel();
    private final JTextField nameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;

    private static final String nameKey;
    private static final String titleKey;
    private static final String descriptionKey;
    private static final String nameHintKey;

    private static final int nameColumns = 20;
    private static final int descriptionRows = 3;
	/**
	 * Index 0 is returned by toString; indexes 1 to 4 are MigLayout constraints used in
	 * initLayout.
	 */
	private static final String[] labels;

    static {
		// Filled through a local array and only then assigned, because labels is a final static
		// field.
		String[] l0 = new String[5];
		
        String t0 = "";
        nameKey = decode(prepareKey(t0));

        String t1 = "";
        titleKey = decode(prepareKey(t1));

        String t2 = "";
        nameHintKey = decode(prepareKey(t2));

        String t3 = "";
        descriptionKey = decode(prepareKey(t3));

		String t4 = "";
		l0[0] = decode(prepareKey(t4));
		
		String t5 = "";
		l0[1] = decode(prepareKey(t5));
		
		String t6 = "";
		l0[2] = decode(prepareKey(t6));
		
		String t7 = "";
		l0[3] = decode(prepareKey(t7));
		
		String t8 = "";
		l0[4] = decode(prepareKey(t8));
		
		labels = l0;
    }

    public DomainPanel2(EventContext context, boolean authenticationAvailable) {
        super(context);

        nameField = new JTextField(20);
        // A disabled field blocks editing of the name when authentication is not available.
        nameField.setEnabled(authenticationAvailable);
        descriptionLabel = new JLabel();
        descriptionArea= new JTextArea(3, 20);

        // Labels are set before layout, so initLayout adds components whose text is already
        // resolved.
        initLabels();
        initLayout();
    }

    public DomainPanel2(EventContext context, DomainDescriptor descriptor) {
        // Builds the form with the name disabled, then copies the descriptor's name and
        // description into the fields.
        this(context, false);
        loadDomain(descriptor);
    }

    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    public DomainDescriptor getDomainDescriptor() {
        // Builds a new descriptor from the current field text on each call, so later edits are not
        // reflected in earlier results.
        return new DomainDescriptor(getDomainName(), getDescription());
    }

    public void loadDomain(DomainDescriptor descriptor) {
        setDomainName(descriptor.getName());
        setDescription(descriptor.getDescription());
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException carrying the hint key when the field is empty.
            ComponentVerifier.notEmpty(nameField, nameHintKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, nameKey, e.getMessage()).show();
            // Focus moves to the component carried by the exception.
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns a label from the static block, not the entered domain name.
        return labels[0];
    }

    private void initLabels() {
        titleLabel.setText(new StringResource(context, titleKey).toString());
        descriptionLabel.setText(new StringResource(context, descriptionKey).toString());
    }

    private void initLayout() {
        // MigLayout takes layout, column and row constraints in that order, so labels[4] sets the
        // columns and labels[2] the rows; adding in label, field, label, area order matches that
        // grid.
        setLayout(new MigLayout("", labels[4], labels[2]));
        add(titleLabel);
        add(nameField, labels[3]);
        add(descriptionLabel);
        add(new JScrollPane(descriptionArea), labels[1]);
    }

	/**
	 * Only a one-character input is changed, using the same value decode applies at position 4.
	 */
	private static char[] prepareKey(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x06;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String decode(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= '!'; break;
					case 1: b ^= 0x1c; break;
					case 2: b ^= '&'; break;
					case 3: b ^= 'l'; break;
					default: b ^= 0x06; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
