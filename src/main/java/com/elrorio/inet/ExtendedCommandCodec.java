package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The codec of the command that stands for {@link UpperNameEvent}.
 */
public final class ExtendedCommandCodec implements Codec2 {

    // The command's keyword, help text and encoding are hidden like those of the other codecs.
    private static final String[] strings = {"", "", ""};

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return UpperNameEvent.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), strings[1]);
        MessageIo.writeField(getName(), strings[2], false, false, out);
        MessageIo.writeField(((UpperNameEvent) message).getUpperName(), strings[2], false, true, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        if (!MessageIo.readField(in, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }
        String argument = MessageIo.readField(in, true, strings[2]);
        return new UpperNameEvent(session, argument == null ? "" : argument);
    }
}
