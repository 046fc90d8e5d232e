package com.elrorio.inet.listing;

/**
 * A thread that sends a single command on a client connection.
 */
public class CommandThread2 extends Thread {
    private ClientListener errorHandler;
    private FtpClient      owner;
    private FtpClient      connection;
    private String         command;
    private static final String commandPrefix = xorDecode(toXorChars(""));

    /**
     * Create a new CommandThread2.
     * 
     * @param listener Notified when sending the command fails.
     * @param c The owning client.
     * @param h The connection the command is sent on.
     * @param s The command to issue.
     */
    public CommandThread2(ClientListener listener, FtpClient c, FtpClient h, String s) {
        this.errorHandler = listener;
        this.owner       = c;
        this.connection    = h;
        this.command     = s;
    }

    /**
     * Send the command on the connection, reporting any failure to the listener.
     */
    @Override
    public void run() {
        try {
            connection.sendCommand(commandPrefix + command);
        } catch (Exception e) {
            errorHandler.commandFailed(owner, connection, command, e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 1;
        }
        return a;
    }

    private static String xorDecode(char[] a) {
        int i = 0;
        for (int n = a.length; i < n; i++) {
            a[i] ^= "{qyG\u0001".charAt(i % 5);
        }

        return new String(a).intern();
    }
}
