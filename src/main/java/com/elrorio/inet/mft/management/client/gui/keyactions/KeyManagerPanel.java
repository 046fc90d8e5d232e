/*
 * Shows PGP public and secret key rings as child nodes under one root in a navigation tree, with a
 * button bar whose enabled state follows the tree selection. The constructor loads a PgpKeystore
 * into two lists of PublicKeyNode and SecretKeyNode and into the tree, then lays out and wires the
 * buttons. The lists, not the tree, are what buildKeystore, hasKeyNamed and getSecretKeyRings
 * read, and the add and remove calls keep lists and tree in step. Viewing signatures and signing
 * pass the selected public key and all secret rings to the presenter or signer, and a finished
 * signing writes the signed ring back into the selected node.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySigner;
import com.elrorio.inet.mft.subsystems.keys.gui.SignaturePresenter;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class KeyManagerPanel extends ContextPanel
        implements SignaturePresenter.Listener, PgpKeySigner.Listener, TreeSelectionListener {
    // flags the obfuscator left, read in dead-branch checks
    public static boolean flowFlag;
    public static boolean singleIteration;


    private final SignaturePresenter signaturePresenter;
    private final PgpKeySigner keySigner;

    private final TreeNavigationPane navigationPane;
    /**
     * Every PublicKeyNode added to the tree, in insertion order; the list is raw-typed, so each
     * read casts its element.
     */
    private final List publicKeyNodes;
    /**
     * Every SecretKeyNode added to the tree, in insertion order; also the source of the secret
     * rings passed to signing and signature display.
     */
    private final List secretKeyNodes;

    private final Action signaturesAction;
    private final JButton signaturesButton;
    private final Action signAction;
    private final JButton signButton;
    private final Action removeAction;
    private final JButton removeButton;
    private final Action exportAction;
    private final JButton exportButton;
    private final JButton viewSignaturesButton;
    private final JButton signKeyButton;

    /**
     * Fields must exist before loadKeystore runs, because addPublicKey and addSecretKey use the
     * tree and both lists; layout comes last so the button panel finds its buttons already built.
     * Each Action receives this panel as its second argument.
     */
    public KeyManagerPanel(EventContext context, SignaturePresenter signaturePresenter,
                           PgpKeySigner keySigner, PgpKeystore keystore) {
        super(context);
        this.signaturePresenter = signaturePresenter;
        this.keySigner = keySigner;

        this.navigationPane = new TreeNavigationPane(new KeyRingsRootNode(this.context, textKeys[9], ""));
        this.publicKeyNodes = new ArrayList();
        this.secretKeyNodes = new ArrayList();
        // signaturesButton runs ImportKeyAction, signButton ExportKeyAction, removeButton
        // GenerateKeyAction and exportButton RemoveKeyAction; these pairings decide which action
        // each enable rule in valueChanged affects.
        this.signaturesAction = new ImportKeyAction(this.context, this);
        this.signaturesButton = new JButton(signaturesAction);
        this.signAction = new ExportKeyAction(this.context, this);
        this.signButton = new JButton(signAction);
        this.removeAction = new GenerateKeyAction(this.context, this);
        this.removeButton = new JButton(removeAction);
        this.exportAction = new RemoveKeyAction(this.context, this);
        this.exportButton = new JButton(exportAction);
        // These two buttons carry no Action; createButtonPanel attaches listeners to them and
        // configureButtons sets their text and mnemonics.
        this.viewSignaturesButton = new JButton();
        this.signKeyButton = new JButton();

        loadKeystore(keystore);
        layoutComponents();
    }

    /**
     * Matches against toString, which for both node types returns the key name; the test is exact
     * and case-sensitive, checks public names before secret ones, and gives false when both lists
     * are empty.
     */
    public boolean hasKeyNamed(String keyName) {
        for (int i = 0, size = publicKeyNodes.size(); i < size; i++) {
            PublicKeyNode publicKeyNode = (PublicKeyNode) publicKeyNodes.get(i);
            if (publicKeyNode.toString().equals(keyName)) {
                return true;
            }

        }
        for (int i = 0, size = secretKeyNodes.size(); i < size; i++) {
            SecretKeyNode secretKeyNode = (SecretKeyNode) secretKeyNodes.get(i);
            if (secretKeyNode.toString().equals(keyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new keystore from the current nodes, public rings first and then secret rings, so
     * rings replaced after signing are the ones saved; the keystore given to the constructor is
     * not reused.
     */
    public PgpKeystore buildKeystore() {
        PgpKeystore keystore = new PgpKeystore();
        for (int i = 0, size = publicKeyNodes.size(); i < size; i++) {
            PublicKeyNode publicKeyNode = (PublicKeyNode) publicKeyNodes.get(i);
            keystore.add(publicKeyNode.getKeyName(), publicKeyNode.getKeyRing());
        }
        for (int i = 0, size = secretKeyNodes.size(); i < size; i++) {
            SecretKeyNode secretKeyNode = (SecretKeyNode) secretKeyNodes.get(i);
            keystore.add(secretKeyNode.getKeyName(), secretKeyNode.getSecretKeyRing());
        }
        return keystore;
    }

    /**
     * Casts the tree selection to JPanel; a null selection passes the cast, and the callers'
     * instanceof tests then give false.
     */
    public JPanel getSelectedPanel() {
        return (JPanel) navigationPane.getSelectedNode();
    }

    /**
     * The node is appended under the root and also recorded in the list; both steps are needed,
     * since the tree drives display while the list drives buildKeystore and the lookups.
     */
    public void addPublicKey(String keyName, PGPPublicKeyRing keyRing) {
        PublicKeyNode publicKeyNode = new PublicKeyNode(context, keyName, keyRing);
        navigationPane.addNode(navigationPane.getRoot(), publicKeyNode);
        publicKeyNodes.add(publicKeyNode);
    }

    public void addSecretKey(String keyName, PGPSecretKeyRing keyRing) {
        SecretKeyNode secretKeyNode = new SecretKeyNode(context, keyName, keyRing);
        navigationPane.addNode(navigationPane.getRoot(), secretKeyNode);
        secretKeyNodes.add(secretKeyNode);
    }

    /**
     * Removes the panel from both lists, so the caller need not say which kind it is; List.remove
     * leaves a list unchanged when the panel is not in it.
     */
    public void removePanel(JPanel panel) {
        publicKeyNodes.remove(panel);
        secretKeyNodes.remove(panel);
        navigationPane.removeNode(panel);
    }

    @Override
    public void onCompleted(SignaturePresenter presenter) {
    }

    /**
     * Writes the signed ring into the selected node so buildKeystore picks it up; the cast
     * requires the selection to still be a PublicKeyNode when signing completes.
     */
    @Override
    public void onCompleted(PgpKeySigner signer, PGPPublicKeyRing signedKeyRing) {
        ((PublicKeyNode) getSelectedPanel()).setKeyRing(signedKeyRing);
    }

    @Override
    public void onCancelled(PgpKeySigner signer) {
    }

    /**
     * On a public key all four selection-bound buttons are enabled, on a secret key all but
     * signKeyButton, and on any other selection none. signaturesButton and removeButton are not
     * touched here.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        JPanel selectedPanel = getSelectedPanel();
        boolean enabled = (selectedPanel instanceof PublicKeyNode) || (selectedPanel instanceof SecretKeyNode);
        viewSignaturesButton.setEnabled(enabled);
        signKeyButton.setEnabled(selectedPanel instanceof PublicKeyNode);
        signButton.setEnabled(enabled);
        exportButton.setEnabled(enabled);
    }

    /**
     * Secret-key nodes qualify too, and then their ring's public key is shown; any other selection
     * returns without calling the presenter.
     */
    public void showSignatures() {
        PGPPublicKey publicKey = getSelectedPublicKey(true);
        if (publicKey == null) {
            return;
        }
        signaturePresenter.showSignatures(this, publicKey, getSecretKeyRings());
    }

    /**
     * Only a public-key node can be signed, which matches signKeyButton's enable rule; every
     * secret ring is offered to the signer, which reports back through onCompleted or onCancelled.
     */
    public void signSelectedKey() {
        PGPPublicKey publicKey = getSelectedPublicKey(false);
        if (publicKey == null) {
            return;
        }
        keySigner.sign(this, publicKey, getSecretKeyRings(), textKeys[3].toCharArray());
    }

    /**
     * The panel's title is a localized resource looked up through the event context.
     */
    @Override
    public String toString() {
        return new StringResource(context, textKeys[2]).toString();
    }

    /**
     * Loads public entries before secret ones; each entry is cast to a String name and its ring
     * type, so a keystore holding other types would fail here.
     */
    private void loadKeystore(PgpKeystore keystore) {
        Iterator i = keystore.getPublicKeys();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            addPublicKey((String) entry.getKey(), (PGPPublicKeyRing) entry.getValue());
        }
        Iterator j = keystore.getSecretKeys();
        while (j.hasNext()) {
            Map.Entry entry = (Map.Entry) j.next();
            addSecretKey((String) entry.getKey(), (PGPSecretKeyRing) entry.getValue());
        }
    }

    /**
     * This panel registers as the tree's selection listener so valueChanged keeps the buttons in
     * step; configureButtons runs after the button panel exists, so equal widths apply to buttons
     * already placed.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        navigationPane.getTree().addTreeSelectionListener(this);
        add(navigationPane, textKeys[1]);
        add(createButtonPanel(), textKeys[0]);
        setBorder(UITools.createRecommendedBorder());
        configureButtons();
    }

    /**
     * Buttons that need a key selection start disabled because nothing is selected yet; the two
     * Action-less buttons get listener objects built with this panel.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(textKeys[8], textKeys[7], ""));
        panel.add(signaturesButton);
        viewSignaturesButton.setEnabled(false);
        viewSignaturesButton.addActionListener(new ViewSignaturesListener(this));
        panel.add(viewSignaturesButton);
        signButton.setEnabled(false);
        panel.add(signButton, textKeys[6]);
        panel.add(removeButton);
        signKeyButton.setEnabled(false);
        signKeyButton.addActionListener(new SignKeyListener(this));
        panel.add(signKeyButton);
        exportButton.setEnabled(false);
        panel.add(exportButton);
        return panel;
    }

    private void configureButtons() {
        viewSignaturesButton.setText(textKeys[4]);
        viewSignaturesButton.setMnemonic('V');
        signKeyButton.setText(textKeys[5]);
        signKeyButton.setMnemonic('S');
        // All six buttons are sized to one common width.
        UITools.makeSameWidth(signaturesButton, removeButton, viewSignaturesButton,
                signKeyButton, signButton, exportButton);
    }

    /**
     * Returns the primary public key of the selected ring, or null when the selection is not an
     * accepted kind; includeSecretKeys decides whether a secret-key node counts.
     */
    private PGPPublicKey getSelectedPublicKey(boolean includeSecretKeys) {
        JPanel selectedPanel = getSelectedPanel();
        if (selectedPanel instanceof PublicKeyNode) {
            return ((PublicKeyNode) selectedPanel).getKeyRing().getPublicKey();
        }
        if (includeSecretKeys && selectedPanel instanceof SecretKeyNode) {
            return ((SecretKeyNode) selectedPanel).getSecretKeyRing().getPublicKey();
        }
        return null;
    }

    /**
     * Returns a fresh list of every secret ring in the order the nodes were added, so callers
     * cannot change the panel's own lists through it.
     */
    @SuppressWarnings({"unchecked"})
    private Collection<PGPSecretKeyRing> getSecretKeyRings() {
        Collection<PGPSecretKeyRing> keyRings = CollectionTools.newLinkedList();
        for (int i = 0, size = secretKeyNodes.size(); i < size; i++) {
            SecretKeyNode secretKeyNode = (SecretKeyNode) secretKeyNodes.get(i);
            keyRings.add(secretKeyNode.getSecretKeyRing());
        }
        return keyRings;

    }

    /**
     * Layout strings and resource keys, unmasked once at class load through prepare and decode;
     * code reads them by index, so their order matters.
     */
    private static final String[] textKeys = {
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))
    };

    // Applies the first step of the string unmasking to a masked constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character constant gets this extra XOR; longer ones are returned unchanged
        // for decode to process.
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Unmasks a constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2 and so the third key. The
        // array from prepare is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
