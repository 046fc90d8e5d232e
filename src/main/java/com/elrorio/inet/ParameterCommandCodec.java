package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of the command that stands for {@link UnsupportedCommandEvent}.
 */
public final class ParameterCommandCodec implements Codec2 {

    // The command's keyword, help text and encoding are hidden like those of the other codecs.
    static final String NAME = "";
    private static final String HELP = "";
    private static final String ENCODING = "";

    public String getName() {
        return NAME;
    }

    public Class getMessageClass() {
        return UnsupportedCommandEvent.class;
    }

    public String getHelp() {
        return HELP;
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), HELP);
        MessageIo.writeField(getName(), ENCODING, false, false, out);
        MessageIo.writeField(((UnsupportedCommandEvent) message).getArgument(), ENCODING, false, true, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        if (!MessageIo.readField(in, false, ENCODING).equalsIgnoreCase(getName())) {
            return null;
        }
        String argument = MessageIo.readField(in, true, ENCODING);
        return new UnsupportedCommandEvent(session, argument);
    }
}
