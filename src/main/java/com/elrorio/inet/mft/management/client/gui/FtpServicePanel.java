package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class FtpServicePanel extends ContextPanel implements ServicePanel {

	private static final int defaultPort = 21;

	private final JLabel hostLabel = new MarkedLabel();
	private final JComboBox hostBox;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JLabel typeLabel;
	private final JComboBox typeBox;
	private final JLabel keyAliasLabel;
	private final JComboBox keyAliasBox;

	public FtpServicePanel(EventContext context, String[] keyAliases) {
		super(context);
		hostBox = new JComboBox(getHostAddresses());
		hostBox.setEditable(true);
		portLabel = new MarkedLabel();
		portSpinner = new PortSpinner(1L, 65535L, defaultPort);
		typeLabel = new JLabel();
		typeBox = new JComboBox(
				keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[]{strings[15]}
		);
		if (keyAliases.length == 0)
			typeBox.setEnabled(false);
		keyAliasLabel = new JLabel();
		keyAliasBox = new JComboBox(keyAliases);
		if (keyAliases.length == 0)
			keyAliasBox.setEnabled(false);
		initLabels();
		initLayout();
	}

	public FtpServicePanel(EventContext context, String[] keyAliases, FtpServiceDescriptor descriptor) {
		this(context, keyAliases);
		setServiceDescriptor(descriptor);
	}

	public boolean accepts(ServiceDescriptor serviceDescriptor) {
		return serviceDescriptor instanceof FtpServiceDescriptor;
	}

	public ServiceDescriptor getServiceDescriptor() {
		return new FtpServiceDescriptor(
				hostBox.getSelectedItem().toString(),
				portSpinner.getIntValue(),
				typeBox.getSelectedItem().toString(),
				keyAliasBox.getSelectedItem() != null ? keyAliasBox.getSelectedItem().toString() : null
		);
	}

	public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
		FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) serviceDescriptor;
		hostBox.setSelectedItem(ftpDescriptor.getHost());
		portSpinner.setIntValue(ftpDescriptor.getPort());
		typeBox.setSelectedItem(ftpDescriptor.getType());
		if (ftpDescriptor.getKeyAlias() != null)
			keyAliasBox.setSelectedItem(ftpDescriptor.getKeyAlias());
	}

	public void destroy() {
	}

	public boolean isCorrect() {
			try {
				ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() != 0, hostBox, strings[9]);
				return true;
			} catch (VerificationException e) {
				new Notification(context, strings[10], e.getMessage()).show();
				e.getComponent().requestFocus();
				return false;
			}
	}

	@Override
	public String toString() {
		return strings[4];
	}

	private void initLabels() {
		hostLabel.setText(new StringResource(context, strings[5]).toString());
		portLabel.setText(new StringResource(context, strings[8]).toString());
		typeLabel.setText(new StringResource(context, strings[6]).toString());
		keyAliasLabel.setText(new StringResource(context, strings[7]).toString());
	}

	private void initLayout() {
		setLayout(new BorderLayout());
		add(new JScrollPane(createFieldsPanel()), strings[14]);
		add(createButtonPanel(), strings[13]);
	}

	private JPanel createFieldsPanel() {
		JPanel panel = new JPanel(new MigLayout("", strings[0], strings[3]));
        panel.add(hostLabel);
        panel.add(hostBox, strings[1]);
        panel.add(portLabel);
        panel.add(portSpinner, strings[2]);
        panel.add(typeLabel);
        panel.add(typeBox, strings[2]);
        panel.add(keyAliasLabel);
        panel.add(keyAliasBox);
		return panel;
	}

	private JPanel createButtonPanel() {
		return UITools.createButtonsPanel(new JButton[0], 2);
	}

	public String[] getHostAddresses() {
		try {
			NetworkInterfaceInfo[] netInterfaces = ClientConfigurationCache.getInstance(context).getNetworkInterfaces();

			Set<String> addresses = new TreeSet<>();
			addresses.add(strings[11]);
			for (NetworkInterfaceInfo netInterface : netInterfaces) {
				addresses.addAll(Arrays.asList(netInterface.getAddresses()));
			}
			return addresses.toArray(new String[addresses.size()]);
		} catch (Throwable t) {
			return new String[]{strings[12]};
		}
	}

	private static final String[] strings = new String[]{
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars(""))};

	// Splits the literal into chars; a single char gets an extra xor
	private static char[] encodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2f;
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
                    newChar = (char) 0x7b;
                    break;
                case 1:
                    newChar = (char) 0x1e;
                    break;
                case 2:
                    newChar = (char) 0x2a;
                    break;
                case 3:
                    newChar = (char) 0x26;
                    break;
                default:
                    newChar = (char) 0x2f;
                    break;
            }
            chars[i] = (char) (aChar ^ newChar);
        }
		return new String(chars).intern();
	}
}
