package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends records to a syslog server over UDP in the BSD syslog format (RFC 3164):
 * {@code <PRI>Mmm dd hh:mm:ss HOST TAG: MESSAGE}.
 */
public class Syslog {
    /** The severity of the records sent: informational. */
    public static final int SEVERITY_INFO = 6;

    private final String host;
    private final int port;
    private final Facility facility;
    private final String tag;

    public Syslog(String host, int port, Facility facility, String tag) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
        Assert.notNull(facility);
        this.facility = facility;
        this.tag = tag != null ? tag : "";
    }

    public void send(int severity, String message) throws IOException {
        String timestamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        if (timestamp.charAt(4) == '0') {
            timestamp = timestamp.substring(0, 4) + ' ' + timestamp.substring(5);
        }
        String text = "<" + (facility.code() * 8 + severity) + ">" + timestamp + ' '
                + InetAddress.getLocalHost().getHostName() + ' ' + tag + ": " + message;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } finally {
            socket.close();
        }
    }

    @Override
    public String toString() {
        return "Syslog{" + host + ':' + port + ", " + facility + ", " + tag + '}';
    }

    /**
     * The syslog facilities, by their codes.
     */
    public enum Facility {
        Kern, User, Mail, Daemon, Auth, Syslog_2, LinePrinter, News, UUCP, Cron, AuthPrivate, FTP, NTP,
        LogAudit, LogAlert, Clock, Local0, Local1, Local2, Local3, Local4, Local5, Local6, Local7;

        public int code() {
            return ordinal();
        }

        public static Facility fromCode(int code) {
            return values()[code];
        }
    }
}
