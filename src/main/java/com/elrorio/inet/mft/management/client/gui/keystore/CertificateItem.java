/*
 * A tree item for one keystore entry. It keeps the entry's alias and key-pair record and shows
 * details of the record's first certificate as a read-only two-column table, added as a tab to the
 * inherited tabbedPane. The table rows and the identifier are computed once in the constructor,
 * and the icon is loaded once in the static block and shared by every instance. The labels, column
 * headers, date pattern, icon path and layout constraint are all static strings assigned in that
 * block.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.LocaleProvider;
import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class CertificateItem
extends RuntimeFlags
implements TreeItem, Identifiable {

    private static final String versionLabel;
    private static final String nameColumnHeader;
    private static final String valueColumnHeader;
    private static final String issuerLabel;
    private static final String signatureLabel;
    private static final String typeLabel;
    private static final String subjectLabel;
    private static final String algorithmLabel;
    private static final String datePattern;
    private static final String iconPath;
    private static final String serialNumberLabel;
    private static final String validFromLabel;
    private static final String validToLabel;
    private static final String tableConstraint;

    private String alias;
    private final KeyPairRecord keyPairRecord;
    private final JTable table;
    private final String identifier;

    /**
     * Static, so the same Icon object is returned by getIcon for every item.
     */
    private static Icon icon;

    public CertificateItem(EventContext context, String alias, KeyPairRecord keyPairRecord) {
        super(context);

        // A null alias is rejected here and in setAlias, so toString and getText never return
        // null.
        Assert.notNull(alias);
        this.alias = alias;

        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;

        // The record must be assigned before this point because buildDetailRows reads it. The
        // inherited context is used for the localized column headers.
        table = new JTable(
            buildDetailRows(),
            new Object[] {
                new StringResource(this.context, nameColumnHeader).toString(),
                new StringResource(this.context, valueColumnHeader).toString()
            }
        );

        // The identifier is requested once through the event context and stored as a String, so
        // getId stays stable for the item's lifetime.
        identifier = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        // The tab is titled with the alias current at construction. A later setAlias changes
        // toString and getText but not this tab title.
        addDetailsTab();
    }
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        Assert.notNull(alias);
        this.alias = alias;
    }

    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }

    public void setCertificates(Certificate[] certificates) {
        // Only the record changes; the detail table keeps the rows built in the constructor.
        keyPairRecord.setCertificates(certificates);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return identifier;
    }

    public String toString() {
        return alias;
    }

    private void configureTable() {
        // Column 1 holds the values, such as the long signature, so it gets the tooltip renderer
        // to show text that is cut off.
        TableColumn column = table.getColumnModel().getColumn(1);
        column.setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only: no editing and no row selection.
        table.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), tableConstraint);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(this.toString(), panel);
    }

    private Object[][] buildDetailRows() {
        // Requires at least one certificate in the record; an empty array throws
        // ArrayIndexOutOfBoundsException. Only the first certificate of the chain is shown.
        Certificate certificate = keyPairRecord.getCertificates()[0];
        // Always nine rows. For a certificate that is not X509, only the algorithm and type rows
        // are filled and rows 2 to 8 keep null cells.
        Object[][] rows = new Object[9][2];

        rows[0][0] = new StringResource(context, algorithmLabel).toString();
        rows[0][1] = certificate.getPublicKey().getAlgorithm();

        rows[1][0] = new StringResource(context, typeLabel).toString();
        rows[1][1] = certificate.getType();

        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;

            rows[2][0] = new StringResource(context, versionLabel).toString();
            rows[2][1] = Integer.toString(x509Certificate.getVersion());

            rows[3][0] = new StringResource(context, serialNumberLabel).toString();
            rows[3][1] = x509Certificate.getSerialNumber().toString();
            
            rows[4][0] = new StringResource(context, issuerLabel).toString();
            rows[4][1] = x509Certificate.getIssuerX500Principal().getName();

            rows[5][0] = new StringResource(context, subjectLabel).toString();
            rows[5][1] = x509Certificate.getSubjectX500Principal().getName();

            
            // Dates use the static pattern with the locale from the client's display settings, so
            // the validity rows follow the user's locale rather than the JVM default.
            DateFormat dateFormat = new SimpleDateFormat(datePattern,
                    new LocaleProvider(context).getClientSettings().getDisplaySettings().getLocale());
            rows[6][0] = new StringResource(context, validFromLabel).toString();
            rows[6][1] = dateFormat.format(x509Certificate.getNotBefore());

            rows[7][0] = new StringResource(context, validToLabel).toString();
            rows[7][1] = dateFormat.format(x509Certificate.getNotAfter());

            rows[8][0] = new StringResource(context, signatureLabel).toString();
            // The raw signature bytes are shown as text through HexFormat.
            rows[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }

        return rows;
    }
    static {
        tableConstraint = decodeXor(toXorChars(""));
        algorithmLabel = decodeXor(toXorChars(""));
        typeLabel = decodeXor(toXorChars(""));
        versionLabel = decodeXor(toXorChars(""));
        serialNumberLabel = decodeXor(toXorChars(""));
        issuerLabel = decodeXor(toXorChars(""));
        subjectLabel = decodeXor(toXorChars(""));
        datePattern = decodeXor(toXorChars(""));
        validFromLabel = decodeXor(toXorChars(""));
        validToLabel = decodeXor(toXorChars(""));
        signatureLabel = decodeXor(toXorChars(""));
        nameColumnHeader = decodeXor(toXorChars(""));
        valueColumnHeader = decodeXor(toXorChars(""));
        iconPath = decodeXor(toXorChars(""));
        // Loaded from the class loader when the class initialises, before any instance is created.
        icon = new ImageIcon(CertificateItem.class.getClassLoader().getResource(iconPath), "");
    }

    private static char[] toXorChars(String string) {
        char[] value = string.toCharArray();
        if (value.length == 1) {
            // A one-character string gets an extra XOR with 112 first; longer strings are left as
            // they are.
            value[0] = (char) (value[0] ^ 112);
        }
        return value;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR mask.
    private static String decodeXor(char[] value) {
        int length;
        char[] chars = value;
        int i = 0;
        for (length = chars.length; i < length; i++) {
            char[] buffer = chars;
            int n = i;
            // Each character is XORed in place with the mask that getMask picks from its position.
            buffer[n] = (char) (buffer[n] ^ getMask(i));
        }
        return new String(chars).intern();
    }

    private static int getMask(int index) {
        // The mask repeats every five positions; index % 5 of 4 falls through to the final return.
        switch(index % 5) {
        case 0:
            return 112;
        case 1:
            return 5;
        case 2:
            return 88;
        case 3:
            return 9;
        }
        return 112;
    }

}
