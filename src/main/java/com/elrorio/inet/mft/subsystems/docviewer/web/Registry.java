/*
 * Holds one HTTP session's converted Documents keyed by logical name, and owns their files on
 * disk. When set replaces an entry, the local file of the document it drops is deleted, and clear
 * deletes every tracked file before emptying the map. The synchronized map makes single operations
 * atomic, and clear also locks the map while iterating, as Collections.synchronizedMap requires.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Registry {

    /**
     * Index 0 names the logger and index 1 is the format of the message logged when a delete
     * fails.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * Keyed by Document.getLogicalName. The HashMap inside allows a null key.
     */
    private final Map<String, Document> documents = Collections.synchronizedMap(new HashMap<String, Document>());

    private final Logger logger = Logger.getLogger(strings[0]);

    /**
     * Despite the parameter name, the key is the logical name; the result is null when nothing is
     * stored under it.
     */
    public Document get(String filename) {
        return documents.get(filename);
    }

    public void set(Document document) {
        Assert.notNull(document);
        // put returns the replaced Document, if any, so only the newest file for a logical name
        // stays on disk.
        Document oldDocument = documents.put(document.getLogicalName(), document);
        if (oldDocument != null) {
            remove(oldDocument);
        }
    }

    public void remove(Document document) {
        // Only the file is deleted; the map entry stays. A failed delete is logged at INFO and not
        // thrown.
        File file = new File(document.getLocalPath());
        if (!file.delete()) {
            logger.log(Level.INFO, String.format(strings[1], file.getAbsolutePath()));
        }
    }

    public void clear() {
        // The map is locked for the whole loop, because iterating the values of a synchronized map
        // without that lock can fail under concurrent changes. With branchFlag nonzero, the loop
        // stops after the first file, but the map is still emptied.
        int flag = GetDocumentViewerMessage.branchFlag;
        synchronized (documents) {
            for (Document entry : documents.values()) {
                remove(entry);
                if (flag != 0) {
                    break;
                }
            }
            documents.clear();
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // Only a one-character input is changed before decode runs.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0xb;
        }
        return charArray;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] charArray) {
        // The key cycles through five values by position; the result is interned.
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 11;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }
}
