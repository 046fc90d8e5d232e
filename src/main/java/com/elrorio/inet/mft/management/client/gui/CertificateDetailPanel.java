/*
 * Shows one key-store certificate record as a tab holding a read-only two-column table of
 * name/value rows, and presents it as a tree item with a shared icon, its alias as text and an id
 * fetched from the event context. The constructor builds the rows from the record, configures the
 * table and then adds it to the inherited tabbed pane under the alias, so name and record must be
 * assigned before those steps. The type and kind rows are filled for any certificate, the other
 * seven only for X.509 certificates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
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

class CertificateDetailPanel extends RuntimeFlags implements KeyStoreEntry, TreeItem, Identifiable {

    private static final String certificateTypeLabel;
    private static final String certificateKindLabel;
    private static final String versionLabel;
    private static final String serialNumberLabel;
    private static final String issuerLabel;
    private static final String subjectLabel;
    private static final String validFromLabel;
    private static final String validToLabel;
    private static final String signatureLabel;
    private static final String dateFormatPattern;
    private static final String nameColumnTitle;
    private static final String valueColumnTitle;

    /**
     * Loaded once from a class-path resource in the static block and shared by every instance.
     */
    private static Icon certificateIcon;
    /**
     * Used as the BorderLayout constraint when the scroll pane is added.
     */
    private static final String centerPosition = fromXorChars(toXorChars(""));

    static {
        certificateTypeLabel = fromXorChars(toXorChars(""));
        certificateKindLabel = fromXorChars(toXorChars(""));
        versionLabel = fromXorChars(toXorChars(""));
        serialNumberLabel = fromXorChars(toXorChars(""));
        issuerLabel = fromXorChars(toXorChars(""));
        subjectLabel = fromXorChars(toXorChars(""));
        validFromLabel = fromXorChars(toXorChars(""));
        validToLabel = fromXorChars(toXorChars(""));
        signatureLabel = fromXorChars(toXorChars(""));
        dateFormatPattern = fromXorChars(toXorChars(""));
        nameColumnTitle = fromXorChars(toXorChars(""));
        valueColumnTitle = fromXorChars(toXorChars(""));

        certificateIcon = new ImageIcon(CertificateDetailPanel.class.getResource(fromXorChars(toXorChars(""))), "");
    }

    private final String name;
    private final CertificateRecord record;
    private final JTable detailTable;
    /**
     * Obtained once by firing a GetIdRequest on the context; getId returns this cached value.
     */
    private final String id;

    public CertificateDetailPanel(EventContext context, String name, CertificateRecord record) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(record);
        this.record = record;
        // Column titles are resolved at construction time through the context field that the
        // superclass constructor has already set.
        this.detailTable = new JTable(buildDetailRows(), new Object[] {
                new StringResource(this.context, nameColumnTitle).toString(), new StringResource(this.context, valueColumnTitle).toString() });
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addToTabs();
    }

    public String getAlias() {
        return name;
    }

    public PublicKey getPublicKey() {
        return record.getPublicKey();
    }

    public CertificateRecord getRecord() {
        return record;
    }

    /**
     * Text, toString and the tab title all give the alias.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return certificateIcon;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    private void configureTable() {
        // Only the value column uses TooltipTableCellRenderer; the name column keeps the default
        // renderer.
        detailTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        detailTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        detailTable.getTableHeader().setReorderingAllowed(false);
        detailTable.setCellSelectionEnabled(false);
        // Disabled, with single selection, no cell selection and fixed column order, the table
        // serves for display only.
        detailTable.setEnabled(false);
    }

    private void addToTabs() {
        JPanel detailPanel = new JPanel(new BorderLayout());
        detailPanel.add(new JScrollPane(detailTable), centerPosition);
        detailPanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), detailPanel);
    }

    private Object[][] buildDetailRows() {
        // Always nine rows; for a non-X.509 certificate rows 2 to 8 keep null in both columns.
        Object[][] rows = new Object[9][2];
        Certificate cert = record.getCertificate();

        rows[0][0] = new StringResource(context, certificateTypeLabel).toString();
        // Row 0 shows the public key's algorithm, such as RSA, while row 1 shows the certificate's
        // own type, such as X.509.
        rows[0][1] = record.getPublicKey().getAlgorithm();

        rows[1][0] = new StringResource(context, certificateKindLabel).toString();
        rows[1][1] = cert.getType();

        if (cert instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) cert;
            rows[2][0] = new StringResource(context, versionLabel).toString();
            // getVersion gives the version number, for example 3 for a v3 certificate.
            rows[2][1] = Integer.toString(x509Certificate.getVersion());

            rows[3][0] = new StringResource(context, serialNumberLabel).toString();
            rows[3][1] = x509Certificate.getSerialNumber().toString();

            rows[4][0] = new StringResource(context, issuerLabel).toString();
            // Issuer and subject use X500Principal.getName, which returns the RFC 2253 form.
            rows[4][1] = x509Certificate.getIssuerX500Principal().getName();

            rows[5][0] = new StringResource(context, subjectLabel).toString();
            rows[5][1] = x509Certificate.getSubjectX500Principal().getName();

            // One formatter per call, built from the pattern and the display locale of the client
            // settings, serves both validity dates.
            DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern,
                    new LocaleProvider(context).getClientSettings().getDisplaySettings().getLocale());

            rows[6][0] = new StringResource(context, validFromLabel).toString();
            rows[6][1] = dateFormat.format(x509Certificate.getNotBefore());

            rows[7][0] = new StringResource(context, validToLabel).toString();
            rows[7][1] = dateFormat.format(x509Certificate.getNotAfter());

            rows[8][0] = new StringResource(context, signatureLabel).toString();
            // The raw signature bytes are rendered as text through HexFormat.formatData.
            rows[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }

        return rows;
    }

    /**
     * Changes only a single-character input, flipping it with a fixed constant; other input is
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants picked by its index modulo 5, then interns the
     * result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (i % 5) == 0 ? 0x69 : (i % 5) == 1 ? 0x54 : (i % 5) == 2 ? 0x77 : (i % 5) == 3 ? 0x1c : 0x55;
        }
        return new String(chars).intern();
    }

}
