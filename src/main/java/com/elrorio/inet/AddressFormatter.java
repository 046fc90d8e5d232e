package com.elrorio.inet;

import com.elrorio.util.net.TransportAddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Writes an address as the FTP PORT command gives it: the four bytes of the IPv4 address and the
 * two of the port, separated by commas.
 */
public class AddressFormatter {
    public String format(TransportAddress transportAddress) throws FormatException {
        InetAddress address;
        try {
            address = transportAddress.asInetAddress();
        } catch (UnknownHostException e) {
            throw new FormatException(e.getMessage());
        }
        if (!(address instanceof Inet4Address)) {
            throw new FormatException(String.valueOf(address));
        }
        StringBuilder b = new StringBuilder();
        for (byte part : address.getAddress()) {
            b.append(part & 0xFF).append(',');
        }
        int port = transportAddress.getPort();
        return b.append(port >> 8 & 0xFF).append(',').append(port & 0xFF).toString();
    }
}
