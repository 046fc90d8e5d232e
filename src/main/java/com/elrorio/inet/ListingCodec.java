package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of the {@link StringParamCommand} command: its name and an optional path.
 */
public final class ListingCodec implements Codec2 {
    // The command's name, its separator and help, hidden like those of the other codecs.
    private static final String[] strings = {"", "", ""};

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return StringParamCommand.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream output) throws IOException {
        StringParamCommand command = (StringParamCommand) message;
        MessageIo.writeField(getName(), strings[2], false, false, output);
        MessageIo.writeField(command.getValue(), strings[2], false, true, output);
    }

    public PendingMessage read(Session session, InputStream input) throws IOException {
        if (!MessageIo.readField(input, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }
        String path = MessageIo.readField(input, true, strings[2]);
        return new StringParamCommand(session, path == null ? "" : path);
    }
}
