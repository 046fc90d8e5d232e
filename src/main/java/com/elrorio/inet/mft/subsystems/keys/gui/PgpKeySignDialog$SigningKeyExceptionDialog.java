package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.gui.error.swing.ExceptionDialog;

public class PgpKeySignDialog$SigningKeyExceptionDialog extends ExceptionDialog {
	    final PgpKeySignDialog owner;
	    private static final String[] strings = {decodeString(toXorChars("")),
	            decodeString(toXorChars("")),
	            decodeString(toXorChars("")),
	            decodeString(toXorChars("")),
	            decodeString(toXorChars("")),
	            decodeString(toXorChars(""))};

	    public PgpKeySignDialog$SigningKeyExceptionDialog(PgpKeySignDialog parent) {
	        // The owner is set before the superclass constructor may call the overridden methods.
	        owner = parent;
	        super(PgpKeySignDialog.accessDialog(parent));
	    }

	    @Override
	    protected void initI18n() {
	        dialog.setTitle(PgpKeySignDialog.accessResources(owner).getString(strings[4]));
	        messageLabel.setText(PgpKeySignDialog.accessResources(owner).getString(strings[2]));
	        closeButton.setText(PgpKeySignDialog.accessResources(owner).getString(strings[3]));
	        closeButton.setMnemonic(PgpKeySignDialog.accessResources(owner).getChar(strings[5]));
	    }

	    @Override
	    protected String getHideDetailsText() {
	        return PgpKeySignDialog.accessResources(owner).getString(strings[0]);
	    }

	    @Override
	    protected String getShowDetailsText() {
	        return PgpKeySignDialog.accessResources(owner).getString(strings[1]);
	    }

	    // Applies the extra XOR used for one-character entries of the string table.
	    private static char[] toXorChars(String str) {
	        char[] chars = str.toCharArray();
	        if (chars.length == 1) {
	            chars[0] ^= 125;
	        }
	        return chars;
	    }

	    // Decodes an entry of the XOR-obfuscated string table.
	    private static String decodeString(char[] chars) {
	        final int length = chars.length;
	        for (int i = 0; i < length; i++) {
	            switch (i % 5) {
	                case 0:
	                    chars[i] ^= 93;
	                    break;
	                case 1:
	                    chars[i] ^= 63;
	                    break;
	                case 2:
	                    chars[i] ^= 117;
	                    break;
	                case 3:
	                    chars[i] ^= 35;
	                    break;
	                default:
	                    chars[i] ^= 125;
	            }
	        }
	        return new String(chars).intern();
	    }
	}
