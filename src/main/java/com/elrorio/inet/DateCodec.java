package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateCodec implements Codec2 {

    public DateCodec() {
    }

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return TimestampEvent.class;
    }

    public String getHelp() {
        return strings[4];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        TimestampEvent timestamp = (TimestampEvent) message;
        MessageIo.writeField(getName(), strings[0], false, false, out);
        MessageIo.writeField(timestamp.getFormattedDate(), strings[0], false, true, out);
        MessageIo.writeField(timestamp.getLabel(), strings[0], false, true, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        String tag = MessageIo.readField(in, false, strings[0]);
        if (!tag.equalsIgnoreCase(getName()))
            return null;
        Date date = parseDate(MessageIo.readField(in, false, strings[0]));
        String label = MessageIo.readField(in, true, strings[0]);
        return new TimestampEvent(session, date, label);
    }

    private Date parseDate(String data) throws IOException {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(strings[3]);
            date = format.parse(data);
        } catch (ParseException parseexception) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(strings[2]);
                date = format.parse(data);
            } catch (ParseException parseexception1) { }
        }
        return date;
    }

    private static final String[] strings = new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                                                          xorString(xorChars(""))};

    private static char[] xorChars(String s) {
        char[] enc = s.toCharArray();
        if (enc.length == 1)
            enc[0] ^= 0x1d;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char[] enc) {
        int len = enc.length;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0: // '\0'
                enc[i] ^= 0x6d;
                break;

            case 1: // '\001'
                enc[i] ^= 0x73;
                break;

            case 2: // '\002'
                enc[i] ^= 0x56;
                break;

            case 3: // '\003'
                enc[i] ^= 0x1f;
                break;

            case 4: // '\004'
                enc[i] ^= 0x1d;
                break;
            }

        return new String(enc).intern();
    }

}
