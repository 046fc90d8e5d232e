package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of the {@link ParameterizedCommand} command: its name and an optional path.
 */
public final class ExtendedListingCodec implements Codec2 {
    // The command's name, its separator and help, hidden like those of the other codecs.
    private static final String[] strings = {"", "", ""};

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return ParameterizedCommand.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream output) throws IOException {
        ParameterizedCommand command = (ParameterizedCommand) message;
        MessageIo.writeField(getName(), strings[2], false, false, output);
        MessageIo.writeField(command.getKey(), strings[2], false, true, output);
    }

    public PendingMessage read(Session session, InputStream input) throws IOException {
        if (!MessageIo.readField(input, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }
        String path = MessageIo.readField(input, true, strings[2]);
        return new ParameterizedCommand(session, path == null ? "" : path);
    }
}
