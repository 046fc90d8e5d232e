/*
 * Picks a transfer strategy for each file from its MIME type and hands the whole transfer to it.
 * Paths whose primary type equals primaryType go through ReplacingTransfer. Every other path,
 * including one whose type fails to parse, goes through PlainTransfer. Both strategies are built
 * on the same connection.
 */
package com.elrorio.inet.ftp3;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.listing.ProtocolException;

class MimeAwareTransfer extends TransferStrategy {
    final Connection2 connection;

    public MimeAwareTransfer(Connection2 aConnection) {
        super(aConnection, 0);
        connection = aConnection;
    }

    @Override
    public long transfer(InputStream inStream, OutputStream outStream, String path, int mode, long totalLength, long startOffset) throws ProtocolException {
        return chooseTransfer(path).transfer(inStream, outStream, path, mode, totalLength, startOffset);
    }

    /**
     * A new strategy is built on each call, so no state carries over between transfers.
     */
    private TransferStrategy chooseTransfer(String aPath) {
        if(hasMatchingPrimaryType(aPath)) {
            return new ReplacingTransfer(connection);
        }
        else {
            return new PlainTransfer(connection);
        }
    }

    private boolean hasMatchingPrimaryType(String path) {
        // A new map is built for every lookup. A name with no matching extension gets the map's
        // default type rather than null, so parsing still succeeds.
        String mimeType = new MimetypesFileTypeMap().getContentType(path);
        try {
            return new MimeType(mimeType).getPrimaryType().equals(primaryType);
        }
        catch(MimeTypeParseException mpe) {
            return false;
        }
    }

    private static final String primaryType = decodeString(decodeChars(""));
	
	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x26;
		}
		return charz;
	}
	
	/**
	 * XORs the char at index i with the key chosen by i % 5, working in place, then interns the
	 * result.
	 */
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= '?'; continue;
				case 1: array[i] ^= '\003'; continue;
				case 2: array[i] ^= 'K'; continue;
				case 3: array[i] ^= 'e'; continue;
				default: array[i] ^= '&';
			}
		}
		return new String(array).intern();
	}
}
