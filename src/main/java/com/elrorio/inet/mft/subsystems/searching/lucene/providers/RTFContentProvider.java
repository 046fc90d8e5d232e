package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Extracts the text of RTF documents with Swing's RTF reader.
 */
public class RTFContentProvider implements ContentProvider {

    public String getContent(InputStream inputStream) throws ProviderException {
        try {
            Document document = new DefaultStyledDocument();
            new RTFEditorKit().read(inputStream, document, 0);
            return document.getText(0, document.getLength());
        } catch (Throwable e) {
            throw new ProviderException(e);
        }
    }
}
