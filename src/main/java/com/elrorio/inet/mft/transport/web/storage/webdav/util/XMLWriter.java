package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the XML of a WebDAV response into a buffer and sends it to a writer at the end.
 */
public class XMLWriter {
    /** Element types of {@link #writeElement}. */
    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        buffer.append(value);
        writeElement(namespace, name, CLOSING);
    }

    public void writeElement(String namespace, String name, int type) {
        String qualified = namespace != null && namespace.length() > 0 ? namespace + ':' + name : name;
        switch (type) {
            case OPENING:
                buffer.append('<').append(qualified).append('>');
                break;
            case CLOSING:
                buffer.append("</").append(qualified).append(">\n");
                break;
            default:
                buffer.append('<').append(qualified).append("/>");
                break;
        }
    }

    public void writeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                default:
                    buffer.append(c);
            }
        }
    }

    /** Writes the text as character data, unescaped. */
    public void writeData(String data) {
        buffer.append("<![CDATA[").append(data).append("]]>");
    }

    public void sendData() throws IOException {
        if (writer != null) {
            writer.write(buffer.toString());
            writer.flush();
            buffer.setLength(0);
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
