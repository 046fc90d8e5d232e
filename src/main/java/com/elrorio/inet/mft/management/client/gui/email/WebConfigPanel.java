/*
 * Edits a WebConfiguration: the HTTP and HTTPS address and port, the key alias, the cipher list,
 * several flags, the default domain and the server name. setConfiguration copies a configuration
 * into the widgets, and getConfiguration builds a new one from the current widget state. The
 * domain-visible check box is stored inverted in both directions. Choosing a cipher level in the
 * combo box runs applyCipherSelection through the static refreshCiphers helper. That method
 * applies the level's filter to the cipher list, and the ciphers left unselected are reported as
 * excluded. isCorrect must pass before a configuration is taken; it requires a default domain only
 * when the domain-visible box is ticked.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.ClientConfigurationCache;
import com.elrorio.inet.mft.management.client.gui.MinSelectionListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ListCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.NullCipherFilter;
import com.elrorio.inet.mft.subsystems.gui.SSLCipherFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebConfigPanel extends ContextPanel implements Verifiable {

    /**
     * Built in the static block: the three level names, each keyed to its filter, which are a
     * NullCipherFilter, the medium filter and the strong filter.
     */
    private static final String[] cipherNames;
    private static final Map<String, SSLCipherFilter> cipherFilters;

    private final JCheckBox httpCheckBox;
    private final JComboBox httpAddressBox;
    private final JLabel httpPortLabel;
    private final PortSpinner httpPortSpinner;

    private final JCheckBox httpsCheckBox;
    private final JComboBox httpsAddressBox;
    private final JLabel httpsPortLabel;
    private final PortSpinner httpsPortSpinner;
    private final JLabel keyAliasLabel;
    private final JComboBox keyAliasBox;

    private final JLabel lostPasswordLabel;
    private final JLabel cipherLabel;
    private final JComboBox cipherBox;
    private final ListPanel cipherList;
    private final JCheckBox lostPasswordCheckBox;

    private final JCheckBox redirectCheckBox;
    private final JCheckBox domainVisibleCheckBox;
    private final JLabel defaultDomainLabel;
    private final JTextField defaultDomainField;

    private final JCheckBox clientCertCheckBox;

    private final JLabel serverNameLabel;
    private final JTextField serverNameField;

    public WebConfigPanel(EventContext context, String[] keyAliases, String[] enabledCiphers) {
        super(context);
        // Looked up once and shared by both address combos; they are editable, so an address not
        // in the list can still be typed.
        String[] ipAddresses = getNetworkAddresses();
        httpCheckBox = new JCheckBox();
        httpAddressBox = new JComboBox<String>(ipAddresses);
        httpAddressBox.setEditable(true);
        httpPortLabel = new JLabel();
        httpPortSpinner = new PortSpinner();

        httpsCheckBox = new JCheckBox();
        httpsAddressBox = new JComboBox<String>(ipAddresses);
        httpsAddressBox.setEditable(true);
        httpsPortLabel = new JLabel();
        httpsPortSpinner = new PortSpinner();
        keyAliasLabel = new JLabel();

        keyAliasBox = new JComboBox<String>(keyAliases);
        // With no key aliases, HTTPS cannot be switched on from the check box and no alias can be
        // picked.
        if (keyAliases.length == 0) {
            httpsCheckBox.setEnabled(false);
            keyAliasBox.setEnabled(false);
        }

        lostPasswordCheckBox = new JCheckBox();
        redirectCheckBox = new JCheckBox();
        lostPasswordLabel = new JLabel();
        cipherLabel = new JLabel();

        cipherBox = new JComboBox<String>(cipherNames);
        cipherList = new ListPanel(this.context, enabledCiphers, false);
        // Created for its effect on the cipher list; no reference is kept.
        new MinSelectionListener(cipherList.getList(), this.context);
        domainVisibleCheckBox = new JCheckBox();

        defaultDomainLabel = new JLabel();
        defaultDomainField = new JTextField();
        clientCertCheckBox = new JCheckBox();

        serverNameLabel = new JLabel();
        serverNameField = new JTextField();
        setLabelTexts();
        layoutComponents();
    }

    /**
     * The address combos are editable, so getSelectedItem returns any typed text. A null alias
     * becomes an empty string, and the excluded ciphers are the list entries the user left
     * unselected. The hidden-domain flag is the negation of domainVisibleCheckBox.
     */
    public WebConfiguration getConfiguration() {
        return new WebConfiguration(httpCheckBox.isSelected(), httpAddressBox.getSelectedItem().toString(),
                httpPortSpinner.getIntValue(), httpsCheckBox.isSelected(), httpsAddressBox.getSelectedItem().toString(),
                httpsPortSpinner.getIntValue(), (keyAliasBox.getSelectedItem() != null ? keyAliasBox.getSelectedItem().toString() : ""),
                cipherList.getUnselectedElements(), lostPasswordCheckBox.isSelected(), redirectCheckBox.isSelected(),
                !domainVisibleCheckBox.isSelected(), defaultDomainField.getText(),
                clientCertCheckBox.isSelected(), (null != serverNameField.getText() ? serverNameField.getText() : ""));
    }

    /**
     * Mirrors getConfiguration field by field, and sets the enabled states of the address, port
     * and alias widgets directly from the HTTP and HTTPS flags.
     */
    public void setConfiguration(WebConfiguration configuration) {
        httpAddressBox.setSelectedItem(configuration.getHttpAddress());
        httpAddressBox.setEnabled(configuration.getHttpEnabled());
        httpPortSpinner.setIntValue(configuration.getHttpPort());
        httpPortSpinner.setEnabled(configuration.getHttpEnabled());
        httpCheckBox.setSelected(configuration.getHttpEnabled());
        httpsAddressBox.setSelectedItem(configuration.getHttpsAddress());
        httpsAddressBox.setEnabled(configuration.getHttpsEnabled());
        httpsPortSpinner.setIntValue(configuration.getHttpsPort());
        httpsPortSpinner.setEnabled(configuration.getHttpsEnabled());
        httpsCheckBox.setSelected(configuration.getHttpsEnabled());
        String keyAlias = configuration.getKeyAlias();
        // A null alias selects the first alias when any exist. Otherwise setSelectedItem runs, and
        // on this non-editable combo it leaves the selection unchanged when the alias is not in
        // the list; with no items, a null alias clears the selection.
        if (keyAlias == null && keyAliasBox.getItemCount() > 0) {
            keyAliasBox.setSelectedIndex(0);
        } else {
            keyAliasBox.setSelectedItem(keyAlias);
        }
        keyAliasBox.setEnabled(configuration.getHttpsEnabled());
        cipherList.setUnselectedElements(configuration.getExcludedCiphers());
        lostPasswordCheckBox.setSelected(configuration.getLostPasswordEnabled());
        redirectCheckBox.setSelected(configuration.getRedirectHttp());
        // Inverted to match getConfiguration, which writes the negation of this box.
        domainVisibleCheckBox.setSelected(!configuration.getDomainVisible());
        defaultDomainField.setText(configuration.getDefaultDomain());
        clientCertCheckBox.setSelected(configuration.isClientCertificateRequired());
        serverNameField.setText(configuration.getServerName());
    }

    /**
     * The only check is that the default domain is non-empty while domainVisibleCheckBox is
     * ticked. On failure it shows a notification with the exception message, moves focus to the
     * failing component and returns false.
     */
    public boolean isCorrect() {
        try {
            if (domainVisibleCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(defaultDomainField, resources[3]);
            }
            return true;

        } catch (VerificationException e) {
            new Notification(context, resources[2], e.getMessage()).show();
            e.getComponent().requestFocusInWindow();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, resources[33]).toString();
    }

    private void setLabelTexts() {
        httpCheckBox.setText(new StringResource(context, resources[23]).toString());
        httpPortLabel.setText(new StringResource(context, resources[27]).toString());
        httpsCheckBox.setText(new StringResource(context, resources[21]).toString());
        // Both port labels use the same resource key 27.
        httpsPortLabel.setText(new StringResource(context, resources[27]).toString());
        keyAliasLabel.setText(new StringResource(context, resources[26]).toString());
        lostPasswordLabel.setText(new StringResource(context, resources[25]).toString());
        cipherLabel.setText(new StringResource(context, resources[32]).toString());
        lostPasswordCheckBox.setText(new StringResource(context, resources[31]).toString());
        redirectCheckBox.setText(new StringResource(context, resources[29]).toString());
        domainVisibleCheckBox.setText(new StringResource(context, resources[22]).toString());
        defaultDomainLabel.setText(new StringResource(context, resources[24]).toString());
        clientCertCheckBox.setText(new StringResource(context, resources[30]).toString());
        serverNameLabel.setText(new StringResource(context, resources[28]).toString());

    }

    private void layoutComponents() {
        // Each controller ties a check box to the widgets it governs; the HTTPS one also covers
        // the key alias combo.
        new EnablingController(httpCheckBox, new JComponent[]{httpAddressBox, httpPortSpinner});
        new EnablingController(httpsCheckBox, new JComponent[]{httpsAddressBox, httpsPortSpinner, keyAliasBox});
        addListeners();
        // Three columns keep the port spinners narrow within the MigLayout rows.
        httpPortSpinner.setColumns(3);
        httpsPortSpinner.setColumns(3);
        JPanel portsPanel = new JPanel(new MigLayout(resources[14], resources[4], resources[6]));
        portsPanel.add(httpCheckBox);
        portsPanel.add(httpAddressBox, resources[13]);
        portsPanel.add(httpPortLabel);
        portsPanel.add(httpPortSpinner);
        portsPanel.add(httpsCheckBox);
        portsPanel.add(httpsAddressBox, resources[13]);
        portsPanel.add(httpsPortLabel);
        portsPanel.add(httpsPortSpinner);
        portsPanel.add(keyAliasLabel, resources[15]);
        portsPanel.add(keyAliasBox, resources[12]);
        portsPanel.add(redirectCheckBox, resources[7]);
        portsPanel.add(clientCertCheckBox, resources[8]);
        portsPanel.add(serverNameLabel, resources[11]);
        portsPanel.add(serverNameField, resources[10]);
        // The ports panel is nested as one cell of the main panel, followed by the cipher and
        // domain widgets in add order.
        JPanel mainPanel = new JPanel(new MigLayout(resources[19], resources[20], resources[6]));
        mainPanel.add(portsPanel, resources[13]);
        mainPanel.add(lostPasswordLabel, resources[18]);
        mainPanel.add(cipherLabel, resources[5]);
        mainPanel.add(cipherBox);
        // The border is cleared so the list sits flush inside the main layout.
        cipherList.setBorder(null);
        mainPanel.add(cipherList, resources[16]);
        mainPanel.add(lostPasswordCheckBox);
        mainPanel.add(domainVisibleCheckBox);
        mainPanel.add(defaultDomainLabel, resources[5]);
        mainPanel.add(defaultDomainField, resources[9]);
        setLayout(new BorderLayout(0, 0));
        JScrollPane scrollPane = new JScrollPane(mainPanel);
        // An empty border stops the scroll pane from drawing a frame around the whole panel.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, resources[17]);
    }


    /**
     * Seeds a sorted TreeSet with one fixed entry and adds the addresses of every interface from
     * the client configuration cache, so an address reported by two interfaces appears once. Any
     * Throwable, including one from the cache lookup, gives a one-element fallback array instead.
     */
    public String[] getNetworkAddresses() {
        try {
            NetworkInterfaceInfo[] interfaces = ClientConfigurationCache.getInstance(context).getNetworkInterfaces();
            Set<String> ipAddresses = new TreeSet<String>();
            ipAddresses.add(resources[0]);
            for (int i = 0; i < interfaces.length; i++) {
                ipAddresses.addAll(Arrays.asList(interfaces[i].getAddresses()));
            }
            return (String[]) ipAddresses.toArray(new String[ipAddresses.size()]);
        } catch (Throwable ignore) {
        }
        return new String[]{resources[1]};
    }

    private void addListeners() {
        cipherBox.addItemListener(new CipherSelectionListener(this));
    }

    /**
     * Looks up the filter for the chosen level name, applies it to every cipher in the list and
     * selects exactly the result. The ciphers left unselected become the excluded ciphers returned
     * by getConfiguration.
     */
    private void applyCipherSelection() {
        String cipherLevel = cipherBox.getSelectedItem().toString();
        String[] enabledCiphers = cipherFilters.get(cipherLevel).apply(cipherList.getElements());
        cipherList.setSelectedElements(enabledCiphers);
    }

    /**
     * Runs at class initialization; the order of the names must match the order of the filters,
     * since cipherFilters.get looks filters up by name.
     */
    static
    {
        cipherNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars(""))};
        cipherFilters = CollectionTools.map(cipherNames,
                new SSLCipherFilter[]{new NullCipherFilter(), ListCipherFilter.medium(), ListCipherFilter.strong()});

    }


    /**
     * Package-level entry point for re-applying the chosen cipher level.
     */
    static void refreshCiphers( WebConfigPanel panel )
    {
        panel.applyCipherSelection();
    }

    @SuppressWarnings("all")
    private static char[] toXorChars(String value)
    {
        char[] cs = value.toCharArray();
        if ( cs.length == 1 )
            cs[ 0 ] ^= 107;
        return cs;
    }

    @SuppressWarnings("all")
    private static String decodeString(char[] cs)
    {
        for ( int i = 0, n = cs.length; i < n; i++ )
        {
            int key;
            switch ( i % 5 )
            {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 107;
                    break;
            }
            cs[i] = (char)( cs[i] ^ key );
        }
        return new String( cs ).intern();
    }

    /**
     * Built once at class initialization, after the static block above, and looked up by index as
     * resource keys and layout constraints throughout the panel.
     */
    private static final String[] resources = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

}
