package com.elrorio;

import com.elrorio.inet.listing.FileEntry2;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * What the FTP and FTPS sessions share: reading the server's replies and
 * listings, and the local checksum.
 */
final class FtpReplies {

    private FtpReplies() {
    }

    static ProcessingException failure(Exception e) {
        return new ProcessingException(String.valueOf(e.getMessage()), e);
    }

    /** @return the last word of a reply, such as the value of a 213 or 250 reply */
    static String lastWord(String reply) throws ProcessingException {
        String text = reply == null ? "" : reply.trim();
        if (text.length() == 0 || (text.charAt(0) != '2')) {
            throw new ProcessingException(text);
        }
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Reads an MDTM reply: YYYYMMDDhhmmss[.sss] in UTC. */
    static Date parseTimestamp(String reply) throws ProcessingException {
        String value = lastWord(reply);
        int dot = value.indexOf('.');
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dot < 0 ? value : value.substring(0, dot));
        } catch (ParseException e) {
            throw new ProcessingException(value, e);
        }
    }

    static Enumeration toInfos(Enumeration entries) {
        Vector infos = new Vector();
        while (entries.hasMoreElements()) {
            FileEntry2 entry = (FileEntry2) entries.nextElement();
            if (entry != null && entry.getFilename() != null) {
                infos.addElement(new RemoteFileInfo(entry.getFilename(), entry.isDirectory()));
            }
        }
        return infos.elements();
    }

    /** @return the CRC-32 of a file, in hex */
    static String crc32(File file) throws ProcessingException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ProcessingException(String.valueOf(e.getMessage()), e);
        }
        return Long.toHexString(crc.getValue()).toUpperCase();
    }
}
