package com.elrorio.inet.mime;

/**
 * A part of a MIME message's header section: a header, a parameter or a whole part.
 */
public interface HeaderElement {

    int mode = 0;
}
