/*
 * Shows a set of tagged property entries and an image, and lets the user pick an entry, view its
 * properties in a table, load a new image from a file, export, or clear. The constructor builds
 * every component and then calls configureTable, setLabelTexts and layoutPanel. Only after that
 * does it fill the combo box with sorted copies of the given entries and show the image. Picking
 * an entry updates the table through updateSelection, and the export button is enabled only while
 * the combo box holds at least one entry. The static package helpers give other classes in the
 * package access to setImageData, setItems and updateSelection; the panel passes itself to its
 * selection listener, load callback and clear action.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesRenderer;
import com.elrorio.inet.mft.management.client.gui.ExportAction;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class CertificateImportPanel extends ContextPanel {

    /**
     * The array exactly as passed to the constructor; setItems never writes it, so it can differ
     * from the sorted copies held in the combo box.
     */
    private final TaggedProperties[] tagProperties;
    private final JLabel titleLabel;
    private final JComboBox entryBox;
    private final JButton exportButton;
    private final JButton clearButton;
    private final PropertiesTableModel tableModel;
    private final JTable certificateTable;
    /**
     * The bytes last passed to setImageData, returned unchanged by getImageData.
     */
    private byte[] imageData;
    private final JLabel tagLabel;
    private final JLabel imageLabel;
    private final JButton loadButton;

    /**
     * Preferred visible table height in pixels; the width follows the table's own preferred width.
     */
    private static final int viewportHeight = 250;

    public CertificateImportPanel(EventContext context, TaggedProperties[] tagProperties, byte[] imageData) {
        super(context);
        this.tagProperties = tagProperties;
        titleLabel = new JLabel();
        entryBox = new JComboBox();
        entryBox.setRenderer(new TaggedPropertiesRenderer(this.context));
        entryBox.addItemListener(new EntrySelectionListener(this));
        exportButton = new JButton(new ExportAction(this.context, entryBox));
        // Starts disabled; setItems always ends in updateButtons, which sets the real state.
        exportButton.setEnabled(false);
        clearButton = new JButton(new ClearAction(this.context, this));
        tableModel = new PropertiesTableModel(this.context);
        certificateTable = new JTable(tableModel);


        tagLabel = new JLabel();
        imageLabel = new JLabel();
        loadButton = new JButton(createLoadAction());

        // configureTable must run before layoutPanel so the table has its column widths and
        // viewport size before it is wrapped in a scroll pane. setItems runs after layout because
        // it replaces the combo model and fills the table.
        configureTable();
        setLabelTexts();
        layoutPanel();

        setItems(this.tagProperties);
        setImageData(imageData);
    }

    /**
     * Reads the combo model rather than the field, so the result is the sorted copies in display
     * order. The cast holds because a fresh JComboBox and setItems both use DefaultComboBoxModel.
     */
    public TaggedProperties[] getItems() {
        List<TaggedProperties> result = new ArrayList<TaggedProperties>();
        DefaultComboBoxModel model = (DefaultComboBoxModel) entryBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            result.add((TaggedProperties) model.getElementAt(i));
        }
        return (TaggedProperties[]) result.toArray(new TaggedProperties[result.size()]);
    }

    public byte[] getImageData() {
        return imageData;
    }

    public String toString() {
        return new StringResource(context, resources[10]).toString();
    }

    private void configureTable() {
        certificateTable.putClientProperty(resources[12], Boolean.TRUE);
        certificateTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certificateTable.setIntercellSpacing(new Dimension(0, 0));
        certificateTable.getTableHeader().setReorderingAllowed(false);
        // Minimum widths of 5 stop the first two columns from collapsing to nothing when the table
        // is narrow.
        certificateTable.getColumnModel().getColumn(0).setMinWidth(5);
        certificateTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        certificateTable.getColumnModel().getColumn(1).setMinWidth(5);
        certificateTable.getColumnModel().getColumn(1).setPreferredWidth(15);
        // Reads the preferred width after the column widths above are set, so moving this line
        // earlier would size the viewport from the default widths.
        certificateTable.setPreferredScrollableViewportSize(new Dimension(certificateTable.getPreferredSize().width, viewportHeight));
    }

    private LoadDataAction createLoadAction() {

        LoadDataCallback callback = new LoadDataCallback(this);
        // The notification is built here and handed to the load action along with the callback and
        // file chooser.
        Notification notification = new Notification(context, resources[8], resources[7], 0);

        return new LoadDataAction(context, resources[9], callback, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, resources[6]).toString());
    }

    private void setLabelTexts() {
        titleLabel.setText(new StringResource(context, resources[4]).toString());
        tagLabel.setText(new StringResource(context, resources[5]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        // Both children get their BorderLayout positions from the resources table; the same key 11
        // also places the table's scroll pane inside its own panel.
        add(createTopPanel(), resources[13]);
        add(createTablePanel(), resources[11]);
    }

    private JPanel createTopPanel() {
        // MigLayout places the children in the order they are added, using the column and row
        // constraints from the resources table.
        JPanel topPanel = new JPanel(new MigLayout("", resources[1], resources[3]));
        topPanel.add(tagLabel);

        JScrollPane scrollPane = new JScrollPane(imageLabel);
        // A fixed 150x70 scroll pane makes a large image scroll instead of growing the top panel.
        scrollPane.setPreferredSize(new Dimension(150, 70));
        topPanel.add(scrollPane);
        topPanel.add(loadButton, resources[0]);

        topPanel.add(titleLabel);
        topPanel.add(entryBox, resources[2]);
        topPanel.add(exportButton, resources[2]);

        topPanel.add(clearButton, resources[0]);
        return topPanel;
    }

    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 0));
        tablePanel.add(new JScrollPane(certificateTable), resources[11]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    /**
     * Copies each entry with the TaggedProperties copy constructor, sorts the copies with
     * TagComparator and installs them as a new model. For null input the early return still runs
     * the finally block, so the export button gets disabled for an empty combo. An empty array
     * gives an empty model, a null selection and a null passed to the table model.
     */
    private void setItems(TaggedProperties[] tagProperties) {
        try {
            if (tagProperties == null) {
                return;
            }
            TaggedProperties[] properties = new TaggedProperties[tagProperties.length];
            for (int i = 0; i < properties.length; i++) {
                properties[i] = new TaggedProperties(tagProperties[i]);
            }
            Arrays.sort(properties, new TaggedProperties.TagComparator());
            DefaultComboBoxModel model = new DefaultComboBoxModel(properties);
            entryBox.setModel(model);
            // A DefaultComboBoxModel built from a non-empty array selects its first element, so
            // the table shows the first entry in sorted order.
            updateSelection();
            return;
        } finally {
            updateButtons();
        }
    }

    private void updateButtons() {
        exportButton.setEnabled(entryBox.getModel().getSize() > 0);
    }

    private void setImageData(byte[] image) {
        // ImageIcon decodes the bytes; the icon is set before the field is stored.
        imageLabel.setIcon(new ImageIcon(image));
        this.imageData = image;
    }

    private void updateSelection() {
        TaggedProperties selection = (TaggedProperties) entryBox.getSelectedItem();
        tableModel.setProperties(selection);
    }

    static void setImageDataOf( CertificateImportPanel panel, byte[] data )
    {
        panel.setImageData( data );
    }

    static void updateSelectionOf( CertificateImportPanel panel )
    {
        panel.updateSelection();
    }

    static TaggedProperties[] getItemsOf( CertificateImportPanel panel )
    {
        // Returns the constructor's array, not the combo box contents that getItems returns.
        return panel.tagProperties;
    }

    static void setItemsOf( CertificateImportPanel panel, TaggedProperties[] items )
    {
        panel.setItems( items );
    }

    @SuppressWarnings("all")
    private static char[] toXorChars(String value)
    {
        char[] cs = value.toCharArray();
        if ( cs.length == 1 )
            cs[ 0 ] ^= 25;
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
                    key = 22;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 25;
                    break;
            }
            cs[i] = (char)( cs[i] ^ key );
        }
        return new String( cs ).intern();
    }

    /**
     * Built once at class initialization and looked up by index throughout, for resource keys and
     * layout constraints.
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
        decodeString(toXorChars(""))
    };

}
