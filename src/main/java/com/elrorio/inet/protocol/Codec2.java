package com.elrorio.inet.protocol;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes one command of a text protocol.
 */
public interface Codec2 {

    /**
     * @return the command's keyword
     */
    String getName();

    /**
     * @return the class of the message the command stands for
     */
    Class getMessageClass();

    /**
     * @return the command's help text
     */
    String getHelp();

    /**
     * @return whether the command is listed among the features
     */
    boolean isEnabled();

    /**
     * Writes the message as a command line without its line ending.
     */
    void write(PendingMessage message, OutputStream out) throws IOException;

    /**
     * Reads a command line without its line ending.
     *
     * @return the message, or null when the line holds another command
     */
    PendingMessage read(Session session, InputStream in) throws IOException;
}
