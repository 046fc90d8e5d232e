/*
 * Runs on its own thread to send one command, a fixed prefix followed by the path, over the source
 * connection and then finish the transfer on that same connection. Any exception is not thrown out
 * of run but reported to the owning TransferController as a failure for the source, target and
 * path. TransferController.transferFile starts it next to a ProtocolThread.
 */
package com.elrorio.inet.ftp3;

public class CommandThread extends Thread {

    private TransferController owner;
    private Connection2 source;
    private Connection2 target;
    private String path;
    /**
     * Built once when the class loads. run puts it in front of the path to form the command.
     */
    private static final String COMMAND_PREFIX = decode(toChars(""));

    public CommandThread(TransferController owner, Connection2 source, Connection2 target, String path) {
        this.owner = owner;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            // The command must go out before finishTransfer. The target connection is only used
            // when a failure is reported.
            this.source.sendCommand(COMMAND_PREFIX + this.path);
            this.source.finishTransfer();
        } catch (Exception e) {
            // run cannot throw checked exceptions, so failures are handed to the owner's listeners
            // instead.
            this.owner.fireTransferFailed(this.source, this.target, this.path, e);
        }

    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Applies the rotating XOR key to the obfuscated characters.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
