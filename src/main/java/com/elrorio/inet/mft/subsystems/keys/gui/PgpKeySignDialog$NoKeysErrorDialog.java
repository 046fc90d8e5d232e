package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.gui.error.swing.ErrorDialog;

public class PgpKeySignDialog$NoKeysErrorDialog extends ErrorDialog {
	    final PgpKeySignDialog owner;
	    private static final String[] strings = {decodeString(toXorChars("")),
	            decodeString(toXorChars(""))};

	    public PgpKeySignDialog$NoKeysErrorDialog(PgpKeySignDialog parent) {
	        // The owner is set before the superclass constructor may call the overridden methods.
	        owner = parent;
	        super(PgpKeySignDialog.accessDialog(parent));
	    }

	    @Override
	    protected String getMessage() {
	        return PgpKeySignDialog.accessResources(owner).getString(strings[0]);
	    }

	    @Override
	    protected String getTitle() {
	        return PgpKeySignDialog.accessResources(owner).getString(strings[1]);
	    }

	    // Applies the extra XOR used for one-character entries of the string table.
	    private static char[] toXorChars(String str) {
	        char[] chars = str.toCharArray();
	        if (chars.length == 1) {
	            chars[0] ^= 104;
	        }
	        return chars;
	    }

	    // Decodes an entry of the XOR-obfuscated string table.
	    private static String decodeString(char[] chars) {
	        final int length = chars.length;
	        for (int i = 0; i < length; i++) {
	            switch (i % 5) {
	                case 0:
	                    chars[i] ^= 68;
	                    break;
	                case 1:
	                    chars[i] ^= 66;
	                    break;
	                case 2:
	                    chars[i] ^= 10;
	                    break;
	                case 3:
	                    chars[i] ^= 24;
	                    break;
	                default:
	                    chars[i] ^= 104;
	            }
	        }
	        return new String(chars).intern();
	    }
	}
