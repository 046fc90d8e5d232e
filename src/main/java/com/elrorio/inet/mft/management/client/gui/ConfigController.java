/*
 * A Swing panel for editing a WebDAV configuration: a logo image, a set of language property
 * bundles, and several option checkboxes plus a redirection URL field. The constructor loads a
 * default configuration through ConfigurationLoadTask, takes the WebDavConfiguration from the
 * passed array or falls back to that default, builds the components, and finally calls
 * populateFields to copy the configuration into them. buildConfiguration reads the components back
 * into a new WebDavConfiguration, and updateConfiguration makes that the current one.
 * Package-level static methods let other classes in this package reach private steps such as
 * redisplaying the selected language or replacing the logo.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ConfigController extends ContextPanel {

    /**
     * Configuration loaded at construction and asserted non-null; it is the fallback in
     * findConfiguration and is exposed through getDefaultConfiguration.
     */
    private final WebDavConfiguration defaultConfiguration;
    /**
     * Configuration currently shown by the components; populateFields reads it and
     * updateConfiguration replaces it.
     */
    private WebDavConfiguration       configuration;
    /**
     * Logo bytes currently displayed; only setLogoIcon assigns them, and buildConfiguration writes
     * them into the result.
     */
    private byte[]                    logoBytes;

    // Logo GUI components
    private final JLabel              logoLabel;
    private final JLabel              imageLabel;
    private final JButton             loadLogoButton;

    // Language GUI components
    private final JLabel              languageLabel;
    /**
     * The combo's model holds the TaggedProperties language bundles; applyConfiguration replaces
     * the whole model and buildConfiguration reads the entries back in model order.
     */
    private final JComboBox           languageCombo;
    private final JButton             editLanguageButton;
    private final JButton             addLanguageButton;
    /**
     * Table model showing the property entries of whichever language is selected in the combo.
     */
    private final PropertiesTableModel languageTableModel;
    private final JTable              languageTable;

    // Options GUI components
    private final JCheckBox           appletAllowedBox;
    private final JCheckBox           showLoginInfoBox;
    private final JCheckBox           showAccountLinkBox;
    private final JLabel              redirectionLabel;
    private final JTextField          redirectionField;
    private final JCheckBox           documentViewerBox;

    /**
     * Filled once by the static initializer; its indexes serve as resource keys, layout
     * constraints and a client property key throughout the class.
     */
    private static final String[]     strings;

    /**
     * Order matters here: defaultConfiguration must be assigned before findConfiguration runs,
     * because that method falls back to it, and every final component must exist before
     * configureTable, applyLabels, layoutComponents and populateFields dereference them.
     */
    public ConfigController(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // The cast assumes the configuration found for WebDavConfiguration.class really is one.
        defaultConfiguration = (WebDavConfiguration) new ConfigurationLoadTask(this.context).load()
            .findConfiguration(WebDavConfiguration.class);
        Assert.notNull(defaultConfiguration);
        configuration = findConfiguration(configurations);

        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        languageCombo.addItemListener(new TransferQueue(this));
        editLanguageButton = new JButton(new ExportAction(this.context, languageCombo));
        // Stays disabled until applyConfiguration sees at least one language in the combo.
        editLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new ControllerAction2(this.context, this));

        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);

        logoLabel = new JLabel();
        imageLabel = new JLabel();
        loadLogoButton = new JButton(createLoadAction());

        appletAllowedBox = new JCheckBox();
        showLoginInfoBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();
        redirectionLabel = new JLabel();
        redirectionField = new JTextField();
        documentViewerBox = new JCheckBox();

        // configureTable addresses columns 0 and 1, so the table model must expose at least two
        // columns by this point.
        configureTable();
        applyLabels();
        layoutComponents();
        populateFields();
    }

    /**
     * Creates a new configuration on every call and leaves the configuration field untouched; only
     * updateConfiguration stores the result.
     */
    public WebDavConfiguration buildConfiguration() {
        boolean flag = Settings.flag;
        WebDavConfiguration config = new WebDavConfiguration();
        config.setLogo(new ByteArrayShell(logoBytes));
        // The array is sized from the combo model, so a combo with no languages yields an empty
        // language array.
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel()
            .getSize()];
        int counter = 0;
        while (true) {
            if (counter < languages.length) {
                languages[counter] = (TaggedProperties) languageCombo.getModel()
                    .getElementAt(counter);
                counter++;
                if (flag) {
                    break;
                }
                continue;
            }
            break;
        }

        config.setLanguages(languages);
        config.setAppletAllowed(appletAllowedBox.isSelected());
        config.setShowLoginInfo(showLoginInfoBox.isSelected());
        config.setShowAccountLink(showAccountLinkBox.isSelected());
        // The field text is stored as typed, so an empty field gives an empty URL string.
        config.setRedirectionUrl(redirectionField.getText());
        config.setDocumentViewerEnabled(documentViewerBox.isSelected());
        return config;
    }

    public void updateConfiguration() {
        configuration = buildConfiguration();
    }

    /**
     * Overwrites whatever the components currently show with the stored configuration. Because
     * applyConfiguration installs a fresh combo model, any language entries added since the last
     * update are discarded.
     */
    public void populateFields() {
        setLogoIcon(configuration.getLogoBytes());
        applyConfiguration(configuration);
        appletAllowedBox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        showLoginInfoBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkBox.setSelected(configuration.getShowAccountLink());
        documentViewerBox.setSelected(configuration.getDocumentViewerEnabled());
    }

    @Override
    public String toString() {
        // Returns the localized text for strings[0], so anywhere this panel is rendered through
        // toString shows that text.
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Algorithms.find with an Instance predicate picks an element of the array that is a
     * WebDavConfiguration. When none matches, the loaded default is used, so the result is never
     * null given the constructor's assert.
     */
    private WebDavConfiguration findConfiguration(Configuration[] configurations)
        throws Throwable {
        WebDavConfiguration configuration = (WebDavConfiguration) Algorithms.find(configurations,
            new Instance(WebDavConfiguration.class));
        if (configuration == null) {
            configuration = defaultConfiguration;
        }
        return configuration;
    }

    /**
     * Selection mode 0 is ListSelectionModel.SINGLE_SELECTION. Intercell spacing is set to zero
     * and header reordering is switched off, so the two columns keep their positions. Both columns
     * get a minimum width of 5 so neither can collapse, and the preferred widths of 5 and 15 set
     * their starting proportion at about 1 to 3.
     */
    private void configureTable() {
        languageTable.putClientProperty(strings[25], Boolean.TRUE);
        languageTable.getSelectionModel()
            .setSelectionMode(0);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader()
            .setReorderingAllowed(false);
        languageTable.getColumnModel()
            .getColumn(0)
            .setMinWidth(5);
        languageTable.getColumnModel()
            .getColumn(0)
            .setPreferredWidth(5);
        languageTable.getColumnModel()
            .getColumn(1)
            .setMinWidth(5);
        languageTable.getColumnModel()
            .getColumn(1)
            .setPreferredWidth(15);
    }

    /**
     * Builds the logo button's action: a LoadDataAction combining the image file chooser, a
     * Notification built from two string keys, and a LogoLoadListener that holds this panel and
     * receives the loaded data.
     */
    private LoadDataAction createLoadAction() {
        LogoLoadListener listener = new LogoLoadListener(this);
        Notification notification = new Notification(context, strings[23], strings[22], 0);
        return new LoadDataAction(
            context,
            strings[24],
            listener,
            createFileChooser(),
            notification);
    }

    /**
     * The chooser's text comes from the localized resource for strings[26].
     */
    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[26]).toString());
    }

    /**
     * Each label and checkbox text is looked up through StringResource in this panel's context, so
     * the shown text follows the context's resources.
     */
    private void applyLabels() {

        languageLabel.setText(new StringResource(context, strings[4]).toString());
        logoLabel.setText(new StringResource(context, strings[5]).toString());
        appletAllowedBox.setText(new StringResource(context, strings[7]).toString());
        showLoginInfoBox.setText(new StringResource(context, strings[1]).toString());
        showAccountLinkBox.setText(new StringResource(context, strings[2]).toString());
        redirectionLabel.setText(new StringResource(context, strings[6]).toString());
        documentViewerBox.setText(new StringResource(context, strings[3]).toString());
    }

    /**
     * Two titled sub-panels, options and branding, each use MigLayout with constraints from the
     * strings table, and this panel stacks both with its own MigLayout. The order of the add calls
     * decides the cell each component lands in, so reordering them changes the layout.
     */
    private void layoutComponents() {
        JPanel optionPanel = new JPanel(new MigLayout(strings[12], strings[13]));
        optionPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(context,
            strings[11]).toString()));
        optionPanel.add(appletAllowedBox, strings[18]);
        optionPanel.add(documentViewerBox, strings[18]);
        optionPanel.add(redirectionLabel, strings[14]);
        optionPanel.add(redirectionField, strings[16]);
        JPanel brandingPanel = new JPanel(new MigLayout(strings[12], strings[8]));
        brandingPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(
            context,
            strings[19]).toString()));
        brandingPanel.add(logoLabel, strings[21]);
        // The logo sits in a scroll pane so that a large image scrolls instead of stretching the
        // layout.
        brandingPanel.add(new JScrollPane(imageLabel), strings[20]);
        brandingPanel.add(loadLogoButton, strings[21]);
        brandingPanel.add(showLoginInfoBox, strings[18]);
        brandingPanel.add(showAccountLinkBox, strings[18]);
        brandingPanel.add(languageLabel);
        brandingPanel.add(languageCombo, strings[10]);
        brandingPanel.add(editLanguageButton);
        brandingPanel.add(addLanguageButton, strings[15]);
        brandingPanel.add(new JScrollPane(languageTable), strings[17]);
        setLayout(new MigLayout(strings[12], strings[9]));
        add(optionPanel);
        add(brandingPanel);
    }

    /**
     * The languages array is cloned before sorting, so the configuration's own array keeps its
     * order. DefaultComboBoxModel built from a non-empty array selects its first item, so
     * showSelectedLanguage can display it. For example, three languages are sorted by tag, the
     * first is shown in the table and the edit button is enabled; with zero languages nothing is
     * selected, the table keeps its previous content and the edit button is disabled.
     */
    private void applyConfiguration(WebDavConfiguration configuration) {
        TaggedProperties[] properties = (TaggedProperties[]) configuration.getLanguages()
            .clone();
        Arrays.sort(properties, new TaggedProperties.TagComparator());
        DefaultComboBoxModel model = new DefaultComboBoxModel(properties);
        languageCombo.setModel(model);
        showSelectedLanguage();
        editLanguageButton.setEnabled(languageCombo.getModel()
            .getSize() > 0);
    }

    /**
     * getSelectedItem is null when the combo is empty; in that case the table model is left
     * unchanged.
     */
    private void showSelectedLanguage() {
        TaggedProperties properties = (TaggedProperties) languageCombo.getSelectedItem();
        if (properties != null) {
            languageTableModel.setProperties(properties);
        }
    }

    /**
     * Sets the image built from the bytes, clears any label text, and keeps the bytes so that
     * buildConfiguration writes back exactly what is displayed.
     */
    private void setLogoIcon(byte[] bytes) {
        imageLabel.setIcon(new ImageIcon(bytes));
        imageLabel.setText("");
        logoBytes = bytes;
    }

    /**
     * Package-level static accessors let other classes in this package invoke the private steps on
     * a given panel.
     */
    static void showSelectedLanguageAccess(ConfigController controller) {
        controller.showSelectedLanguage();
    }

    static void setLogoIconAccess(ConfigController controller, byte[] bytes) {
        controller.setLogoIcon(bytes);
    }

    /**
     * Gives package classes read access to the configuration loaded at construction.
     */
    static WebDavConfiguration getDefaultConfiguration(ConfigController controller) {
        return controller.defaultConfiguration;
    }

    /**
     * Replaces the combo's languages with those of the given configuration through the private
     * applyConfiguration.
     */
    static void applyConfigurationAccess(ConfigController controller,
                                         WebDavConfiguration config) {
        controller.applyConfiguration(config);
    }

    static {
        // Built once when the class loads; each entry goes through toChars and then decode.
        strings = (String[]) new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")) };
    }

    /**
     * Converts the input to a char array; a single-character input has its one char XORed with a
     * fixed value first, before decode applies its own pass.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }

        return chars;
    }

    /**
     * Works in place: each char is XORed with one of five values chosen by its index mod 5, so the
     * pattern repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses 14. The
     * result is interned.
     */
    private static String decode(char[] stringChars) {
        char[] charArray = stringChars;
        int arrayLength = charArray.length;
        for (int charIndex = 0; arrayLength > charIndex; charIndex++) {
            char currentChar = charArray[charIndex];
            int decodedChar;
            switch (charIndex % 5) {
                case 0:
                    decodedChar = 96;
                    break;
                case 1:
                    decodedChar = 35;
                    break;
                case 2:
                    decodedChar = 14;
                    break;
                case 3:
                    decodedChar = 105;
                    break;
                default:
                    decodedChar = 54;
                    break;
            }

            charArray[charIndex] = (char) (currentChar ^ decodedChar);
        }

        return new String(charArray).intern();
    }
}
