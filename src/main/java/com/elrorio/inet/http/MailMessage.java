package com.elrorio.inet.http;

import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimePart;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class MailMessage extends MimePart implements Serializable {

	/**
	 * Message priority.
	 */
	private int priority;
	/**
	 * Message <tt>Subject</tt> header.
	 */
	private String subject;

	/**
	 * Date format and names of the headers read from the message.
	 */
	private final static String[] headerNames = { decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
			decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")) };

	/**
	 * Constructs instance of the <tt>MailMessage</tt> from the raw
	 * message data.
	 * 
	 * @param messageData
	 *            raw message data.
	 */
	public MailMessage(byte[] messageData) throws HeaderException {
		super(messageData);
	}

	/**
	 * Returns message priority.
	 * 
	 * @return priority.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets message priority.
	 * 
	 * @param priority
	 *            message priority.
	 */
	protected void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Returns message <tt>Subject</tt> header.
	 * 
	 * @return message <tt>Subject</tt> header.
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets message <tt>Subject</tt> header.
	 * 
	 * @param subject
	 *            message <tt>Subject</tt> header.
	 */
	protected void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns size of message in bytes.
	 * 
	 * @return size of message in bytes.
	 */
	public int getSize() {
		int nSize = -1;
		Header header = getHeader(headerNames[6]);
		if (header != null)
			nSize = Integer.parseInt(header.getQuotedValue());
		return nSize;
	}

	/**
	 * Returns message content type string.
	 * 
	 * @return message content type string.
	 */
	@Override
	public String getContentType() {
		String strContentType = null;
		Header header = getHeader(headerNames[4]);
		if (header != null)
			strContentType = header.getQuotedValue();
		return strContentType;
	}

	/**
	 * Returns message sent date.
	 * 
	 * @return sent date object.
	 */
	public Date getSentDate() {
		Header header = getHeader(headerNames[1]);
		if (header == null)
			return null;
		else
			return new Date(parseDate(header.getQuotedValue()));
	}

	/**
	 * Returns message modification date.
	 * 
	 * @return modification date object.
	 */
	public Date getModifiedDate() {
		Header header = getHeader(headerNames[5]);
		if (header == null)
			return null;
		else
			return new Date(parseDate(header.getQuotedValue()));
	}

	/**
	 * Returns message creation date.
	 * 
	 * @return creation date object.
	 */
	public Date getCreatedDate() {
		Header header = getHeader(headerNames[2]);
		if (header == null)
			return null;
		else
			return new Date(parseDate(header.getQuotedValue()));
	}

	/**
	 * Parses specified date string and returns its time in milliseconds.
	 * 
	 * @param dateString
	 *            date string.
	 * @return time in milliseconds, or -1 if the string cannot be parsed.
	 */
	private long parseDate(String dateString) {
		try {
			return new SimpleDateFormat(headerNames[0]).parse(dateString)
					.getTime();
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * Returns the header lines of the message, one a line.
	 * 
	 * @return the headers as text.
	 */
	public String getHeaderText() {
		StringBuffer text = new StringBuffer();
		for (Enumeration e = getAllHeaders(); e.hasMoreElements();) {
			text.append(e.nextElement()).append("\r\n");
		}
		return text.toString();
	}

	/**
	 * Returns enumeration of message attachments.
	 * 
	 * @return enumeration of message attachments.
	 * @throws HeaderException
	 */
	public Enumeration getAttachments() throws HeaderException {
		Vector vAttachments = new Vector();
		for (int i = 0; i < headers.size(); i++) {
			Header header = (Header) headers.elementAt(i);
			header.setFolding(false);
			if (header.getName().equalsIgnoreCase(headerNames[3])) {
				ServerResponse attachment = new ServerResponse();
				attachment.parse(header.toString().getBytes());
				vAttachments.addElement(attachment);
			}
		}
		return vAttachments.elements();
	}

	/**
	 * First step of decoding an obfuscated constant: single characters are
	 * masked with a fixed key.
	 */
	private static char[] decrypt(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'a');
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
			switch (index % 5) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 111;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 97;
			}

			chars[index] = (char) (chars[index] ^ key);
		}

		return (new String(chars)).intern();
	}

}
