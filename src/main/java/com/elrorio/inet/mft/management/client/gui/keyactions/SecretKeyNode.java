/*
 * Tab panel for one PGP secret key ring, laid out like the public-key node, with a read-only
 * six-row table, a tree label, an icon and an id. Its table data comes from the ring's public key,
 * and the ring stays fixed for the node's life because there is no setter. KeyManagerPanel reads
 * these rings to rebuild a keystore and to offer signing keys.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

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

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyNode extends RuntimeFlags implements TreeItem, Identifiable {

    /**
     * The icon resource is resolved relative to PublicKeyNode; both classes sit in one package, so
     * a relative name resolves to the same place.
     */
    private static Icon icon = new ImageIcon(PublicKeyNode.class.getResource(decode(prepare(""))),
            "");

    private final String keyName;
    /**
     * Final, unlike the public node's ring; signing updates public nodes only.
     */
    private final PGPSecretKeyRing secretKeyRing;
    private final JTable table;
    private final String nodeId;

    /**
     * secretKeyRing is assigned before the table, whose rows read it; each node fetches its own id
     * through the context.
     */
    public SecretKeyNode(EventContext context, String keyName, PGPSecretKeyRing secretKeyRing) {
        super(context);
        Assert.notNull(keyName);
        this.keyName = keyName;
        Assert.notNull(secretKeyRing);
        this.secretKeyRing = secretKeyRing;

        this.table = new JTable(buildTableData(), new Object[]{
                new StringResource(this.context, textKeys[5]).toString(),
                new StringResource(this.context, textKeys[4]).toString()
        });
        this.nodeId = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addTab();
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * Read both when the keystore is rebuilt and when signing rings are gathered.
     */
    public PGPSecretKeyRing getSecretKeyRing() {
        return secretKeyRing;
    }

    @Override
    public String getText() {
        return toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return nodeId;
    }

    @Override
    public String toString() {
        return keyName;
    }

    /**
     * Same read-only setup as the public node: a tooltip renderer on the value column and the
     * table disabled.
     */
    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    /**
     * The tab is titled with the key name from toString.
     */
    private void addTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), textKeys[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), panel);
    }

    /**
     * Row 0 shows the algorithm and row 5 the hex fingerprint of the ring's public key; rows 1 to
     * 4 all show the same text-table value. Labels go through the context's string resources.
     */
    private Object[][] buildTableData() {
        Object[][] rowData = new Object[6][2];
        rowData[0][0] = new StringResource(context, textKeys[11]).toString();
        rowData[0][1] = getKeyAlgorithm();
        rowData[1][0] = new StringResource(context, textKeys[6]).toString();
        rowData[1][1] = textKeys[9];
        rowData[2][0] = new StringResource(context, textKeys[8]).toString();
        rowData[2][1] = textKeys[9];
        rowData[3][0] = new StringResource(context, textKeys[7]).toString();
        rowData[3][1] = textKeys[9];
        rowData[4][0] = new StringResource(context, textKeys[12]).toString();
        rowData[4][1] = textKeys[9];
        rowData[5][0] = new StringResource(context, textKeys[10]).toString();
        rowData[5][1] = HexFormat.formatData(secretKeyRing.getPublicKey().getFingerprint(), " ");
        return rowData;
    }

    /**
     * A failure to build the JCA key is logged and leaves the algorithm cell empty rather than
     * stopping construction.
     */
    private String getKeyAlgorithm() {
        try {
            PGPPublicKey publicKey = secretKeyRing.getPublicKey();
            return publicKey.getKey(textKeys[2]).getAlgorithm();
        } catch (Exception e) {
            Logger.getLogger(textKeys[3]).log(Level.WARNING, textKeys[1], e);
        }
        return "";
    }

    /**
     * Layout, heading, label and logger strings, read by index from the constructor, table and
     * logger code.
     */
    private static final String[] textKeys = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))
    };

    // Applies the first step of the string unmasking to a masked constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character constant gets this extra XOR before decode runs.
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Unmasks a constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo five: index 9 gives 9 % 5 = 4, the default branch.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
