/*
 * Builds and runs a modal Swing dialog that shows the signatures on one PGP public key as
 * formatted text. The constructor creates the components, and init() assembles the layout,
 * window-close routing, key strokes and localized texts. Callers fill it with setKey and
 * setSignatures and then call show(listener), which blocks because the dialog is modal. The submit
 * button and closing the window both end in listener.onSubmit, which is expected to call hide().
 * Every resource key, layout constraint and content type comes from STRINGS, which the static
 * initializer builds once with two XOR helpers.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class SignatureDialog implements SigatureView {

	private static final Dimension SIZE = new Dimension(500, 360);
	/**
	 * Pattern for the SimpleDateFormat in setSignatures, built by the same two helpers as STRINGS
	 * and set before the static block runs.
	 */
	private static final String DATE_FORMAT = decodeString(xorToChars(""));
	/**
	 * Indices into this array are fixed positions referenced throughout the class, so reordering
	 * the entries in the static block changes which key or constraint each call site gets.
	 */
	private static final String[] STRINGS;
	/**
	 * An instance initializer, so it runs only after class initialization has filled STRINGS;
	 * index 28 is the argument to the Resources constructor.
	 */
	private final Resources resources = new Resources(STRINGS[28]);
	private final JDialog dialog;
	private final JLabel panelDescriptionLabel;
	private final JTextPane signaturesPane;
	private final JButton submitButton;
	/**
	 * Stays null until show() stores it; the submit and close handlers dereference it without
	 * checking.
	 */
	private Listener listener;

	static {
		// 32 slots cover indices 0 to 31; the highest index read is 31, in setupStrokes.
		String[] strings = new String[32];
		strings[0] = decodeString(xorToChars(""));
		strings[1] = decodeString(xorToChars(""));
		strings[2] = decodeString(xorToChars(""));
		strings[3] = decodeString(xorToChars(""));
		strings[4] = decodeString(xorToChars(""));
		strings[5] = decodeString(xorToChars(""));
		strings[6] = decodeString(xorToChars(""));
		strings[7] = decodeString(xorToChars(""));
		strings[8] = decodeString(xorToChars(""));
		strings[9] = decodeString(xorToChars(""));
		strings[10] = decodeString(xorToChars(""));
		strings[11] = decodeString(xorToChars(""));
		strings[12] = decodeString(xorToChars(""));
		strings[13] = decodeString(xorToChars(""));
		strings[14] = decodeString(xorToChars(""));
		strings[15] = decodeString(xorToChars(""));
		strings[16] = decodeString(xorToChars(""));
		strings[17] = decodeString(xorToChars(""));
		strings[18] = decodeString(xorToChars(""));
		strings[19] = decodeString(xorToChars(""));
		strings[20] = decodeString(xorToChars(""));
		strings[21] = decodeString(xorToChars(""));
		strings[22] = decodeString(xorToChars(""));
		strings[23] = decodeString(xorToChars(""));
		strings[24] = decodeString(xorToChars(""));
		strings[25] = decodeString(xorToChars(""));
		strings[26] = decodeString(xorToChars(""));
		strings[27] = decodeString(xorToChars(""));
		strings[28] = decodeString(xorToChars(""));
		strings[29] = decodeString(xorToChars(""));
		strings[30] = decodeString(xorToChars(""));
		strings[31] = decodeString(xorToChars(""));
		STRINGS = strings;
	}

	public SignatureDialog(Component parent) {
		dialog = UITools.createDialog(parent);
		panelDescriptionLabel = new JLabel();
		signaturesPane = new JTextPane();
		submitButton = new JButton();
		init();
	}

	public void show(Listener listener) {
		// Rejects null before storing it, because every later event goes through the listener.
		Assert.notNull(listener);
		this.listener = listener;
		// Because the dialog is modal, this call blocks the caller until hide() disposes the
		// dialog.
		dialog.setVisible(true);
	}

	public void hide() {
		// This is the only path that closes the dialog, because init turns off the default close
		// action.
		dialog.dispose();
	}

	public void setKey(PGPPublicKey key) {
		// Shows only the first user ID; a key whose user-ID iterator is empty makes next() throw.
		String user = key.getUserIDs().next().toString();
		panelDescriptionLabel.setText(resources.getString(STRINGS[21], resources.prepareHTML(user)));
	}

	public void setSignatures(
		Collection<PGPSecretKeyRing> keys, Collection<PGPSignature> signatures
	) {
		// Header template, then one row per signature, then footer template; with no signatures
		// only the header and footer remain.
		StringBuilder builder = new StringBuilder(resources.getString(STRINGS[1]));
		// Rows are numbered from 1, so two signatures get the indices 1 and 2 in the row template.
		int i = 1;
		// A new formatter on each call, because SimpleDateFormat keeps mutable state.
		DateFormat format = new SimpleDateFormat(DATE_FORMAT);
		for (PGPSignature signature : signatures) {
			// The row template receives five arguments in order: the index, the signer's name or
			// hex ID, the creation time, the localized type and the signature version.
			builder.append(
				resources.getString(STRINGS[0],
					i++,
					resources.prepareHTML(findSigningKey(signature, keys)),
					format.format(signature.getCreationTime()),
					getSignatureType(signature),
					signature.getVersion()
				)
			);
		}
		builder.append(resources.getString(STRINGS[2]));
		signaturesPane.setText(builder.toString());
	}

	public void submitButtonActionPerformed() {
		listener.onSubmit(this);
	}

	public void windowClosing() {
		submitButtonActionPerformed();
	}

	private void init() {
		dialog.setContentPane(createContentPane());
		// Stops Swing from closing the window by itself; the WindowAdapter below sends the close
		// to the listener, which decides whether to call hide().
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SignatureDialog.this.windowClosing();
			}
		});
		dialog.setModal(true);
		dialog.setSize(SIZE);
		dialog.setLocationRelativeTo(null);
		// Must follow setContentPane, because setupStrokes casts the content pane to JComponent,
		// and the panel from createContentPane satisfies that cast.
		setupStrokes();
		initI18n();
	}

	private JComponent createContentPane() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(createDescriptionPanel(), STRINGS[26]);
		panel.add(createDataPanel(), STRINGS[27]);
		panel.add(createButtonBar(), STRINGS[25]);
		return panel;
	}

	private JPanel createDescriptionPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
		panel.setBackground(Color.WHITE);
		panel.add(panelDescriptionLabel);
		panel.setBorder(new ButtomEtchedBorder());
		return panel;
	}

	private JPanel createDataPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		signaturesPane.setEditable(false);
		// The content type must be set before setSignatures calls setText, because it decides how
		// that text is parsed; running this in the constructor ensures that order.
		signaturesPane.setContentType(STRINGS[29]);
		panel.add(new JScrollPane(signaturesPane), STRINGS[27]);
		panel.setBorder(UITools.createDataBorder());
		return panel;
	}

	private JPanel createButtonBar() {
		// Layout, column and row constraints for MigLayout; the row constraint is left empty.
		JPanel panel = new JPanel(new MigLayout(STRINGS[20], STRINGS[19], ""));
		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submitButtonActionPerformed();
			}
		});
		panel.add(submitButton, STRINGS[18]);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	private void setupStrokes() {
		UITools.setupStroke(
			(JComponent) dialog.getContentPane(),
			KeyEvent.VK_ENTER,
			STRINGS[30],
			submitButton.getAction()
		);

		UITools.setupStroke(
			(JComponent) dialog.getContentPane(),
			KeyEvent.VK_ESCAPE,
			STRINGS[31],
			submitButton.getAction()
		);
	}

	private void initI18n() {
		dialog.setTitle(resources.getString(STRINGS[24]));
		submitButton.setText(resources.getString(STRINGS[22]));
		submitButton.setMnemonic(resources.getChar(STRINGS[23]));
	}

	private String findSigningKey(
		PGPSignature signature, Collection<PGPSecretKeyRing> rings
	) {
		long keyId = signature.getKeyID();
		// Algorithms.find is given the KeyId predicate, so the ring it returns holds a secret key
		// with this ID; a null result means none of the rings matched.
		PGPSecretKeyRing ring = Algorithms.find(rings, new KeyId(keyId));
		// Example: key ID 0x1122334455667788 is cast to the int 0x55667788, written big-endian as
		// the bytes 55 66 77 88, and formatted with a space between bytes. Only the low 32 bits
		// are shown.
		return ring != null
			? ring.getSecretKey(keyId).getUserIDs().next().toString()
			: HexFormat.formatData(new BigEndianBits().putInt((int) keyId, new byte[4], 0), " ");
	}

	private String getSignatureType(PGPSignature signature) {
		// Maps each OpenPGP signature type constant to its localized name; any type not listed
		// falls through to the default entry.
		switch (signature.getSignatureType()) {
			case PGPSignature.BINARY_DOCUMENT:
				return resources.getString(STRINGS[15]);
			case PGPSignature.CANONICAL_TEXT_DOCUMENT:
				return resources.getString(STRINGS[14]);
			case PGPSignature.STAND_ALONE:
				return resources.getString(STRINGS[9]);
			case PGPSignature.DEFAULT_CERTIFICATION:
				return resources.getString(STRINGS[3]);
			case PGPSignature.NO_CERTIFICATION:
				return resources.getString(STRINGS[8]);
			case PGPSignature.CASUAL_CERTIFICATION:
				return resources.getString(STRINGS[17]);
			case PGPSignature.POSITIVE_CERTIFICATION:
				return resources.getString(STRINGS[12]);
			case PGPSignature.SUBKEY_BINDING:
				return resources.getString(STRINGS[11]);
			case PGPSignature.PRIMARYKEY_BINDING:
				return resources.getString(STRINGS[7]);
			case PGPSignature.DIRECT_KEY:
				return resources.getString(STRINGS[6]);
			case PGPSignature.KEY_REVOCATION:
				return resources.getString(STRINGS[5]);
			case PGPSignature.SUBKEY_REVOCATION:
				return resources.getString(STRINGS[10]);
			case PGPSignature.CERTIFICATION_REVOCATION:
				return resources.getString(STRINGS[13]);
			case PGPSignature.TIMESTAMP:
				return resources.getString(STRINGS[4]);
			default:
				return resources.getString(STRINGS[16]);
		}
	}

	// First stage of the string decoding: a one-char string gets an extra XOR.
	private static char[] xorToChars(String var) {
		// toCharArray returns a new array, so decodeString can XOR it in place without changing
		// the argument.
		char[] chars = var.toCharArray();
		// A one-char input is XORed here and again with 0x37 at index 0 in decodeString, so its
		// net key is 0x0f ^ 0x37 = 0x38.
		if (chars.length == 1) chars[0] ^= 0xf;
		return chars;
	}

	// Second stage: XOR each char with a five-value rolling key.
	private static String decodeString(char[] var) {
		char[] result = var;
		// The key cycles by position as 0x37, 0x58, 0x14, 0x17, 0x0f, so index 5 uses 0x37 again;
		// applying the same key twice gives back the input.
		for (int i = 0, n = result.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					result[i] ^= 0x37;
					break;
				case 1:
					result[i] ^= 0x58;
					break;
				case 2:
					result[i] ^= 0x14;
					break;
				case 3:
					result[i] ^= 0x17;
					break;
				default:
					result[i] ^= 0xf;
					break;
			}
		}
		// interning makes equal results share one String instance.
		return new String(result).intern();
	}


	/** Selects the secret key ring that holds the key of an id. */
	static class KeyId extends UnaryPredicate<PGPSecretKeyRing> {

		private final long keyId;

		KeyId(long keyId) {
			this.keyId = keyId;
		}

		public boolean evaluate(PGPSecretKeyRing ring) {
			// True when the ring contains a secret key with the stored ID; Algorithms.find uses it
			// to pick the ring that holds the signer's key.
			return ring.getSecretKey(keyId) != null;
		}
	}
}
