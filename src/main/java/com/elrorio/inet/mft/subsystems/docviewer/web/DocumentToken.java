package com.elrorio.inet.mft.subsystems.docviewer.web;

/**
 * The document a request of the document viewer is for: where it lies and the name it is
 * shown under.
 */
class DocumentToken {
    private final String location;
    private final String logicalName;

    DocumentToken(String location, String logicalName) {
        this.location = location;
        this.logicalName = logicalName;
    }

    public String getLocation() {
        return location;
    }

    public String getLogicalName() {
        return logicalName;
    }
}
