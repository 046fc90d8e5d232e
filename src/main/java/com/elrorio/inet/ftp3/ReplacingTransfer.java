/*
 * Copies a stream while swapping one byte sequence for another and converting all other bytes
 * between the connection's encodings. Direction 0 replaces the system property's value with
 * replacements[pod] and converts local to remote. Any other direction swaps the two sequences and
 * converts remote to local. Output is gathered in a buffer and written out once the byte count
 * reaches the progress interval, with progress events fired then and once more at the end.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ProgressEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

import com.elrorio.inet.listing.ProtocolException;

class ReplacingTransfer extends TransferStrategy {
    final Connection2 connection;

    public ReplacingTransfer(Connection2 aConnection) {
        super(aConnection, 1);
        connection = aConnection;
    }

    @Override
    public long transfer(InputStream inStream, OutputStream outStream, String fileName, int direction, long totalLength, long startOffset) throws ProtocolException {
        try {
            // The property name is replacements[fud]. Its value, encoded with the platform default
            // charset, forms one side of the swap.
            String propertyValue = System.getProperties().getProperty(replacements[fud]);

            // count tracks bytes written to the output, so a replacement adds a2.length rather
            // than a1.length. count is also the return value.
            long count = 0;
            long interval = count + Connection2.getProgressInterval(connection);
            byte[] a1;
            byte[] a2;
            int b;
            int b2;
            if(direction == 0) {
                a1 = propertyValue.getBytes();
                a2 = replacements[pod].getBytes();
            }
            else {
                a1 = replacements[pod].getBytes();
                a2 = propertyValue.getBytes();
            }

            b = -1;
            b2 = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // b2 is the number of leading bytes of a1 matched so far. Example with a1 = {x, y} and
            // input x, x, y: the first x sets b2 = 1. The second x breaks the match, so one x is
            // written and b2 restarts at 1. The y then completes the match and a2 is written,
            // giving x followed by a2.
            while((b=inStream.read()) != -1 && !Connection2.isAborted(connection)) {
                if(b == a1[b2]) {
                    if(++b2 == a1.length) {
                        baos.write(a2);
                        count += a2.length;
                        b2 = 0;
                    }
                }
                else {
                    // A broken partial match is written as raw bytes, without encoding conversion.
                    if(b2 > 0) {
                        baos.write(a1, 0, b2);
                        count += b2;
                        b2 = 0;
                    }
                    if(b == a1[0]) {
                        b2 = 1; // the byte that broke the match begins the next separator
                        continue;
                    }
                    else {
                        if(direction == 0) {
                            b = Connection2.convert(b, connection.getLocalEncoding(), connection.getRemoteEncoding());
                        }
                        else {
                            b = Connection2.convert(b, connection.getRemoteEncoding(), connection.getLocalEncoding());
                        } // end else (3)
                    } // end else (2)

                    baos.write(b);
                    ++count;
                } // end else (1)

                // Progress reports count plus startOffset, so a resumed transfer is reported from
                // its absolute position.
                if(count >= interval) {
                    outStream.write(baos.toByteArray());
                    outStream.flush();
                    baos.reset();
                    if(connection.hasListeners()) {
                        connection.fireProgress(new ProgressEntry(this, fileName, fileName, direction, count+startOffset, totalLength));
                        interval = count + Connection2.getProgressInterval(connection);
                    }
                }
            } // end while - buffering and writing

            baos.write(a1, 0, b2); // a separator begun at the end is data
            count += b2;

            byte remainder[] = baos.toByteArray();

            if(remainder != null && remainder.length > 0) {
                outStream.write(remainder);
                baos.reset();
            }

            outStream.flush();
            connection.fireProgress(new ProgressEntry(this, fileName, fileName, direction, count+startOffset, totalLength));
            return count;
        }
        catch (IOException ie) {
            // A handshake failure ends the transfer quietly with 0 bytes. Other I/O errors are
            // wrapped with their message and cause.
            if (ie instanceof SSLHandshakeException) {
                return 0;
            }
            else {
                throw new ProtocolException(ie.getMessage(), ie);
            }
        }
    }

    private static final String[] replacements = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    private static final int pod = 0;
    private static final int fud = 1;

	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x5a;
		}
		return charz;
	}
	
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= '7'; continue;
				case 1: array[i] ^= ':'; continue;
				case 2: array[i] ^= 'n'; continue;
				case 3: array[i] ^= '+'; continue;
				default: array[i] ^= 'Z';
			}
		}
		return new String(array).intern();
	}
}
