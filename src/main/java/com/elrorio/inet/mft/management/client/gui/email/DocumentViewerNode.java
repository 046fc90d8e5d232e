/*
 * Builds a settings tree node with three tabs in the tabbed pane inherited from RuntimeFlags: web
 * server settings, a tagged-properties list with image bytes, and a document viewer panel driven
 * by its presenter. The constructor creates the panels, adds the tabs, then loads the web
 * configuration into its panel. The getters read each panel's current state back, and isCorrect
 * reports whether the web panel and the viewer listener both accept their input. The icon path and
 * label keys are computed once at class load by passing each literal through toChars and then
 * decode.
 */
package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.client.gui.RuntimeFlags;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPanel;
import com.elrorio.inet.mft.subsystems.docviewer.gui.DocumentViewerPresenter;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class DocumentViewerNode extends RuntimeFlags implements Verifiable, TreeItem {
    private static final Icon icon = new ImageIcon(DocumentViewerNode.class.getResource(decode(toChars(""))), "");
    /**
     * labels[0] gives the tree text through toString, and labels[1] gives the page title through
     * getTitle.
     */
    private static final String[] labels = {
            decode(toChars("")), decode(toChars(""))
    };

    private final WebConfigPanel webPanel;
    private final CertificateImportPanel taggedPropertiesPanel;
    private final DocumentViewerPanel documentViewerPanel;

    /**
     * ciphers and cipherFilters go only to the web panel, and items and imageData go only to the
     * tagged-properties panel.
     */
    public DocumentViewerNode(EventContext context, String[] ciphers, String[] cipherFilters,
                      WebConfiguration webConfiguration, DocumentViewerConfiguration documentViewerConfiguration,
                      TaggedProperties[] items, byte[] imageData) {
        super(context);

        webPanel = new WebConfigPanel(context, ciphers, cipherFilters);
        taggedPropertiesPanel = new CertificateImportPanel(this.context, items, imageData);
        documentViewerPanel = new DocumentViewerPanel(new DocumentViewerPresenter(documentViewerConfiguration));

        addTabs();

        // The web configuration is set after addTabs, so its fields are filled when the panel
        // already sits in its tab.
        webPanel.setConfiguration(webConfiguration);
    }

    public WebConfiguration getWebConfiguration() {
        return webPanel.getConfiguration();
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedPropertiesPanel.getItems();
    }

    public byte [] getBytes() {
        return taggedPropertiesPanel.getImageData();
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        // applyChanges runs before every read, so changes held by the listener reach its
        // configuration before that object is returned.
        documentViewerPanel.getListener().applyChanges();
        return documentViewerPanel.getListener().getConfiguration();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, labels[1]).toString();
    }

    @Override
    public String toString() {
        return new StringResource(context, labels[0]).toString();
    }

    public boolean isCorrect() {
        // Uses &&, so the viewer listener is asked only when the web panel passes, and the
        // tagged-properties tab plays no part in the result.
        return webPanel.isCorrect() && documentViewerPanel.getListener().isCorrect();
    }

    private void addTabs() {
        tabbedPane.addTab(webPanel.toString(), webPanel);
        tabbedPane.addTab(taggedPropertiesPanel.toString(), taggedPropertiesPanel);
        tabbedPane.addTab(documentViewerPanel.toString(), documentViewerPanel);
    }

    /**
     * Works on a fresh array from toCharArray, so the literal is left as it is; only a
     * one-character string changes here, its char XORed with 0x1f, so after decode that char has
     * been XORed with 0x1f and then 108.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Restores an obfuscated string literal.
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by its index mod 5, so for index 7, 7 %
        // 5 = 2 selects 49; XOR with the same key undoes itself, and intern makes equal results
        // share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
