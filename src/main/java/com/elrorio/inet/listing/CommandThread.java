/*
 * Sends one command on a client from its own thread, putting a fixed prefix in front of it. An
 * exception from the send is not rethrown; it is passed to the listener together with the client,
 * the peer and the command without its prefix.
 */
package com.elrorio.inet.listing;

public class CommandThread extends Thread {
    private FtpClient client;
    private FtpClient peer;
    private String command;
    private ClientListener listener;

    /**
     * Built once when the class loads and placed in front of every command this thread sends.
     */
    private static final String prefix = xorDecode(toXorChars(""));

    public CommandThread(ClientListener l, FtpClient c, FtpClient peer, String com) {
        listener = l;
        client = c;
        this.peer = peer;
        command = com;
    }

    @Override
    public void run() {
        try {
            client.sendCommand(prefix + command);
        } catch (Exception e) {
            // run cannot throw checked exceptions, so every failure goes to the listener instead.
            listener.commandFailed(client, peer, command, e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x12;
        return chars;
    }

    private static String xorDecode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 0x5e : i % 5 == 1 ? 0x28 : i % 5 == 2 ? 0x7a : i % 5 == 3 ? 0x3f : 0x12;
        }
        return new String(str).intern();
    }

}
