/*
 * Listens for HTTP session events and, when a session ends, takes the document Registry stored in
 * it, detaches it and clears it, so each converted file it tracked is deleted. Session creation
 * needs no work. The attribute key is built at class load like the other docviewer constants.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DocumentRegistryCleaner implements HttpSessionListener {

    /**
     * The registry is found only if it was stored under this same name;
     * DocumentViewerMessageHandler stores it under REGISTRY_SESSION_ATTRIBUTE.
     */
    private static final String sessionKey = decode(prepare(""));

    public void sessionCreated(HttpSessionEvent httpSessionEvent) {

    }

    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        HttpSession session = httpSessionEvent.getSession();
        // Null when this session never converted a document, because the handler creates the
        // registry only on first use.
        Registry registry = (Registry) session.getAttribute(sessionKey);
        if (registry != null) {
            // The attribute is removed first; Registry.clear then deletes each document's local
            // file and empties the map.
            session.removeAttribute(sessionKey);
            registry.clear();
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // Only a one-character input is changed before decode runs over every character.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x60;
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
                    key = 94;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 96;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }
}
