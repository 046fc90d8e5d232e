/*
 * Builds a multipart HTTP request by wrapping each form field, file or byte array in its own
 * MimePart and queuing it in the inherited parts list. Every part gets a header named
 * headerNames[7] with value headerNames[5], plus name and file-name parameters. File and byte
 * parts also get a content type and a headerNames[10] header chosen from that type. The first part
 * queued also adds a request header carrying a time-based boundary parameter.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.mime.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MailSender extends HttpRequest {

	/**
	 * HTTP headers for sending multipart messages.
	 */
	private static final String[] headerNames = { decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
			decrypt(decrypt("")) };

	/**
	 * Constructs MailSender with specified URL.
	 * 
	 * @param strUrl
	 *            URL string.
	 * @throws HttpException
	 */
	public MailSender(String strUrl) throws HttpException {
		// The superclass receives the URL together with headerNames[1]; what HttpRequest does with
		// it is decided there.
		super(strUrl, headerNames[1]);
		try {
			// A HeaderException is rewrapped so the constructor only has to declare HttpException.
			setContentType(headerNames[0]);
		} catch (HeaderException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * Adds specified simple name/value parameter to this request.
	 * 
	 * @param strName
	 *            parameter name.
	 * @param strValue
	 *            parameter value.
	 */
	@Override
	public void addParameter(String strName, String strValue) {
		// A HeaderException leaves the field unqueued with no report, and an HttpException is only
		// printed, because addParameter declares no checked exceptions.
		try {
			MimePart message = new MimePart();
			Header header = new Header(headerNames[7], headerNames[5]);
			header.setFolding(false);
			// An empty name adds no name parameter; a null strName throws NullPointerException,
			// which these catch blocks do not handle.
			if (strName.length() > 0)
				header
						.addParameter(new Parameter(headerNames[6], "" + strName
								+ ""));
			message.setHeader(header);
			message.setText(strValue);
			enqueueMessage(message);
		} catch (HeaderException e) {
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds specified <tt>HttpParameter</tt> object to this request.
	 * 
	 * @param param
	 *            <tt>HttpParameter</tt> object.
	 * @see HttpParameter
	 */
	@Override
	public void addParameter(HttpParameter param) {
		// Delegating means both overloads build identical parts.
		addParameter(param.getName(), param.getValue());
	}

	/**
	 * Adds file to this request.
	 * 
	 * @param strFieldName
	 *            field name.
	 * @param strFileName
	 *            file name.
	 * @param fileInst
	 *            <tt>File</tt> instance.
	 * @throws HttpException
	 */
	public void sendFile(String strFieldName, String strFileName,
			File fileInst) throws HttpException {
		MimePart message = null;
		byte[] aryData = null;
		FileInputStream fStream = null;
		try {
			fStream = new FileInputStream(fileInst);
			// The whole file is buffered in memory in 2048-byte chunks; a 5000-byte file is read
			// as 2048, 2048 and 904 bytes, then -1 ends the loop.
			byte[] aryBuffer = new byte[2048];
			ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
			int nBytesRead;
			while ((nBytesRead = fStream.read(aryBuffer)) != -1)
				outBuffer.write(aryBuffer, 0, nBytesRead);
			aryData = outBuffer.toByteArray();
			message = new MimePart();
			Header header = new Header(headerNames[7], headerNames[5]);
			header.setFolding(false);
			if (strFieldName.length() > 0)
				header.addParameter(new Parameter(headerNames[6], ""
						+ strFieldName + ""));
			// An explicit strFileName wins; if it is empty, the File's own name is used, so ("",
			// a.txt) yields a.txt.
			header.addParameter(new Parameter(headerNames[13],
					(strFileName.length() == 0) ? "" + fileInst.getName()
							+ "" : "" + strFileName + ""));
			message.setHeader(header);
			MimetypesFileTypeMap mimeMap = new MimetypesFileTypeMap();
			// The type is looked up from the file name's extension only, never from the bytes;
			// headerNames[11] is the fallback.
			String strContentType = mimeMap.getContentType(fileInst.getName());
			if (strContentType == null)
				strContentType = headerNames[11];
			message.setHeader(new Header(headerNames[2], strContentType));
			MimeType mimeType = new MimeType(strContentType);
			String strPrimaryType = mimeType.getPrimaryType();
			// A primary type equal to headerNames[12] selects headerNames[8] for the
			// headerNames[10] header; any other primary type gets headerNames[9].
			if ((strPrimaryType != null)
					&& strPrimaryType.equals(headerNames[12]))
				message.setHeader(new Header(headerNames[10], headerNames[8]));
			else
				message.setHeader(new Header(headerNames[10], headerNames[9]));
		} catch (MimeTypeParseException e) {
			// This catch is reached only after message was created, so it is non-null; an
			// unparsable type falls back to headerNames[8].
			try {
				message.setHeader(new Header(headerNames[10], headerNames[8]));
			} catch (HeaderException e1) {
				throw new HttpException(e1.getMessage(), e1);
			}
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			try {
				// A close failure is ignored because the data was already fully read.
				if (fStream != null)
					fStream.close();
			} catch (IOException e) {
			}
		}
		// Placed after the try block so the body is also set on the MimeTypeParseException path.
		message.setBody(aryData);
		enqueueMessage(message);
	}

	/**
	 * Adds bytes to this request.
	 * 
	 * @param strFieldName
	 *            field name.
	 * @param strFileName
	 *            file name.
	 * @param aryBytes
	 *            bytes array.
	 * @throws HttpException
	 */
	public void sendBytes(String strFieldName, String strFileName,
			byte[] aryBytes) throws HttpException {
		MimePart message = null;
		try {
			message = new MimePart();
			Header header = new Header(headerNames[7], headerNames[5]);
			header.setFolding(false);
			if (strFieldName.length() > 0)
				header.addParameter(new Parameter(headerNames[6], ""
						+ strFieldName + ""));
			header.addParameter(new Parameter(headerNames[13], ""
					+ strFileName + ""));
			message.setHeader(header);
			MimetypesFileTypeMap mimeMap = new MimetypesFileTypeMap();
			// The content type comes from strFileName alone; a name without a known extension gets
			// headerNames[11].
			String strContentType = mimeMap.getContentType(strFileName);
			if (strContentType == null)
				strContentType = headerNames[11];
			message.setHeader(new Header(headerNames[2], strContentType));
			MimeType mimeType = new MimeType(strContentType);
			String strPrimaryType = mimeType.getPrimaryType();
			if ((strPrimaryType != null)
					&& strPrimaryType.equals(headerNames[12]))
				message.setHeader(new Header(headerNames[10], headerNames[8]));
			else
				message.setHeader(new Header(headerNames[10], headerNames[9]));
		} catch (MimeTypeParseException e) {
			try {
				message.setHeader(new Header(headerNames[10], headerNames[8]));
			} catch (HeaderException e1) {
				throw new HttpException(e1.getMessage(), e1);
			}
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		}
		message.setBody(aryBytes);
		enqueueMessage(message);
	}

	/**
	 * Adds <tt>MimePart</tt> object into internally maintained queue.
	 * 
	 * @param message
	 *            <tt>MimePart</tt> instance.
	 * @see com.elrorio.inet.mime.MimePart
	 * @throws HttpException
	 */
	private void enqueueMessage(MimePart message) throws HttpException {
		// Locking on this makes adding the part and the one-time boundary setup a single step, so
		// concurrent callers cannot add two boundary headers.
		synchronized (this) {
			try {
				parts.addElement(message);
				// Only the first queued part finds no content type and adds the boundary header;
				// later parts skip this block.
				if (getContentType2() == null) {
					// The boundary is headerNames[3] followed by the current time in milliseconds,
					// so a clock reading of 12345 appends "12345".
					String strBoundaryId = new String(headerNames[3])
							+ Long.toString(System.currentTimeMillis());
					Header header = new Header(headerNames[2],
							headerNames[0]);
					header.addParameter(new Parameter(headerNames[4],
							strBoundaryId));
					addHeader(header);
					// The inherited contentType field is set as well, alongside the header added
					// above.
					contentType = new String(headerNames[0]);
				}
			} catch (HeaderException e) {
				throw new HttpException(e.getMessage(), e);
			}
		}
	}

	/**
	 * First step of decoding an obfuscated constant: single characters are
	 * masked with a fixed key.
	 */
	private static char[] decrypt(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only single-character input gets this extra XOR; longer or empty input passes
			// through unchanged.
			chars[0] = (char) (chars[0] ^ '-');
		}
		return chars;
	}

	/**
	 * Second step of decoding an obfuscated constant: each character is
	 * masked with a key chosen by its position.
	 */
	private static String decrypt(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles through five values by index mod 5; index 7 gives 7 % 5 = 2, so key
			// 93.
			switch (index % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 115;
				break;
			default:
				key = 45;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		// Interning returns the shared canonical String, so equal results are the same object.
		return (new String(chars)).intern();
	}

}
