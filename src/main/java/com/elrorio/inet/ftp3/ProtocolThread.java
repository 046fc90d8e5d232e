/*
 * Runs one command on a connection in its own thread. It sends commandPrefix followed by the given
 * command and reads one reply. Any exception is reported to the TransferController together with
 * the session, the connection and the command without its prefix.
 */
package com.elrorio.inet.ftp3;

public class ProtocolThread extends Thread  {

    private TransferController errorHandler;
    private Connection2 session;
    private Connection2 connection;
    private String command;
    private static final String commandPrefix = decodeString(decodeChars(""));


    public ProtocolThread(TransferController aErrorHandler, Connection2 aSession, Connection2 aConnection, String aCommand) {
        errorHandler = aErrorHandler;
        session = aSession;
        connection = aConnection;
        command = aCommand;
    }

    @Override
    public void run() {
        try {
            connection.sendCommand(commandPrefix+command);
            connection.readReply();
        }
        catch(Exception ex) {
            errorHandler.fireTransferFailed(session, connection, command, ex);
        }
    }

	private static char[] decodeChars(String str) {
		char[] charz = str.toCharArray();
		if (charz.length == 1) {
			charz[0] ^= 0x4c;
		}
		return charz;
	}
	
	private static String decodeString(char[] array) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			switch (i%5) {
				case 0: array[i] ^= 122; continue;
				case 1: array[i] ^= 14; continue;
				case 2: array[i] ^= 1; continue;
				case 3: array[i] ^= 51; continue;
				default: array[i] ^= 76;
			}
		}
		return new String(array).intern();
	}
}
