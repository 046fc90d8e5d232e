package com.elrorio.inet.mft.subsystems.docviewer;

/**
 * Thrown when a document can't be converted for the document viewer.
 */
public class ConvertionException extends Exception {
    public ConvertionException(String message) {
        super(message);
    }
}
