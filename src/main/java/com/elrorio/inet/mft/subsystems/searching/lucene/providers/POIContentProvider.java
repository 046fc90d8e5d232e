package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;

import java.io.InputStream;

import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.OLE2ExtractorFactory;

/**
 * Extracts the text of Microsoft Office documents (Word, Excel, PowerPoint) with Apache POI.
 */
public class POIContentProvider implements ContentProvider {

    public String getContent(InputStream inputStream) throws ProviderException {
        try {
            POITextExtractor extractor = OLE2ExtractorFactory.createExtractor(inputStream);
            try {
                return extractor.getText();
            } finally {
                extractor.close();
            }
        } catch (Throwable e) {
            throw new ProviderException(e);
        }
    }
}
