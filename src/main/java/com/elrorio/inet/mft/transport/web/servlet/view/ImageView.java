/*
 * Writes an in-memory byte array as the response body, optionally with a last-modified date header
 * and a tag header. All three values are fixed at construction. render resets the buffer, sets the
 * headers, writes every byte, and turns an I/O failure into a logged 500.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageView extends AbstractView {
	private final byte[] data;
	/**
	 * -1 means no timestamp, so render skips the date header.
	 */
	private final long lastModified;
	/**
	 * null means no tag, so render skips that header.
	 */
	private final String eTag;

	public ImageView(byte[] data) {
		this(data, -1, null);
	}

	public ImageView(byte[] data, long lastModified, String eTag) {

		Assert.notNull(data);
		this.data = data;
		this.lastModified = lastModified;
		this.eTag = eTag;
		setContentType(imageViewStrings[0]);
	}

	public void render(HttpServletRequest request, HttpServletResponse response) {

		response.resetBuffer();
		response.setContentType(getContentType());

		if (lastModified != -1) {
			response.setDateHeader(imageViewStrings[1], lastModified);
		}


		if (eTag != null) {
			// Concatenating with empty strings leaves the tag text unchanged.
			response.setHeader(imageViewStrings[3], "" + eTag + "");
		}

		OutputStream os = null;
		try {
			os = response.getOutputStream();
			os.write(data);
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentLength(data.length);
		} catch (IOException e) {
			logger.log(Level.WARNING, imageViewStrings[2], e);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Closes the output stream whether or not the write succeeded.
			IOTools.close(os);
		}
	}

	private static char[] encodeToChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 89);
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys cycled by index mod 5, then interns the
	 * result.
	 */
	private static String decodeToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; ++i) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 57 : (i % 5 == 1 ? 125 : (i % 5 == 2 ? 119 : (i % 5 == 3 ? 69 : 89)))));
		}
		return new String(chars).intern();
	}

	private static final String[] imageViewStrings;

	static {
		imageViewStrings = new String[]{
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars("")),
				decodeToString(encodeToChars(""))
		};
	}
}
