/*
 * Copies files between two Connection2 endpoints and tells registered TransferListeners about each
 * transfer. transferFile prepares both sides, takes an address from the source's reply and passes
 * it to the target, then starts a CommandThread and a ProtocolThread. It polls until the
 * ProtocolThread ends, fires finished and restores the settings. transferAll walks directories
 * recursively, and transferMatching filters the current listing. Each fire method notifies a copy
 * of the listener list taken under the lock, so listeners can add or remove themselves while being
 * notified.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.ConnectEvent;
import com.elrorio.inet.listing.ErrorEvent2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FinishEvent;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.listing.TransferListener;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TransferController {

    /**
     * Guarded by this object's monitor. addListener allows duplicates, so a listener added twice
     * is notified twice.
     */
    private Vector listeners = new Vector();
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public synchronized void addListener(TransferListener listener) {
        this.listeners.addElement(listener);
    }

    public synchronized void removeListener(TransferListener listener) {
        if (this.listeners.contains(listener)) {
            // removeElement drops only the first occurrence.
            this.listeners.removeElement(listener);
        }

    }

    /**
     * Each side connects only if it is not already connected, source first.
     */
    private void ensureReady(Connection2 source, Connection2 target) throws ProtocolException {
        if (!source.isConnected()) {
            source.connect();
        }

        if (!target.isConnected()) {
            target.connect();
        }

    }

    public void transferAll(Connection2 source, Connection2 target, String directory) throws ProtocolException {
        this.ensureReady(source, target);
        ProtocolException failure = null;
        // Remembered so the finally block can restore both working directories even when a nested
        // transfer fails.
        String sourceDir = source.getCurrentDirectory();
        String targetDir = target.getCurrentDirectory();
        source.changeDirectory(directory);

        try {
            // Errors are ignored, so a directory that already exists does not stop the copy.
            target.createDirectory(directory);
        } catch (Exception ignored) {
        }

        target.changeDirectory(directory);

        try {
            Enumeration entries = source.listFiles();

            while(entries.hasMoreElements()) {
                FileEntry2 entry = (FileEntry2)entries.nextElement();
                if (!entry.isDirectory()) {
                    this.transferFile(source, target, entry.getName());
                } else {
                    // Recurses by the entry's name relative to the current directory. The nested
                    // call restores its own directories before returning.
                    this.transferAll(source, target, entry.getName());
                }
            }
        } catch (ProtocolException e) {
            // The first ProtocolException ends the loop. It is held and rethrown after both
            // directories are restored. Other exceptions pass through after the finally.
            failure = e;
        } finally {
            source.changeDirectory(sourceDir);
            target.changeDirectory(targetDir);
        }

        if (failure != null) {
            throw failure;
        }
    }

    public void transferFile(Connection2 source, Connection2 target, String fileName) throws ProtocolException {
        this.ensureReady(source, target);
        boolean useCommands = true;

        try {
            // If either side rejects this, both fall back to type characters. The source may
            // already have accepted the command.
            source.sendCommand(strings[4]);
            target.sendCommand(strings[4]);
        } catch (ProtocolException e) {
            useCommands = false;
        }

        if (useCommands) {
            // In command mode only the source receives this setting.
            source.sendCommand(strings[1]);
        } else {
            source.sendTypeChar('C');
            target.sendTypeChar('C');
        }

        this.fireTransferStarted(source, target, fileName);
        // The source's reply is split on whitespace. The fifth token holds the address, and
        // substring from index 1 drops its first character.
        String reply = source.sendCommand(strings[0]);
        StringTokenizer tokenizer = new StringTokenizer(reply);

        // Skip the leading tokens of the reply to reach the address part
        for(int i = 0; i < 4; ++i) {
            // A reply with fewer than five tokens makes nextToken throw NoSuchElementException,
            // which is not a ProtocolException.
            tokenizer.nextToken();
        }

        String token = tokenizer.nextToken();
        String address = token.substring(1, token.lastIndexOf(""));
        // Gives the target the source's address so the data passes directly between the two
        // servers.
        target.sendCommand(strings[2] + address);
        (new CommandThread(this, source, target, fileName)).start();
        ProtocolThread protocolThread = new ProtocolThread(this, source, target, fileName);
        protocolThread.start();

        // Polls every 100 ms on the ProtocolThread only. The CommandThread is not joined, and
        // finished is fired even if it reported a failure.
        while(protocolThread.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }

        this.fireTransferFinished(source, target, fileName);
        // Restores the setting on the same path that was chosen at the start, by command or by
        // type character 'P'.
        if (useCommands) {
            source.sendCommand(strings[3]);
        } else {
            source.sendTypeChar('P');
            target.sendTypeChar('P');
        }

    }

    public void transferMatching(Connection2 source, Connection2 target, String pattern) throws ProtocolException {
        // Lists only the source's current directory with no recursion, and does not connect the
        // sides first.
        Enumeration entries = source.listFiles();

        while(entries.hasMoreElements()) {
            FileEntry2 entry = (FileEntry2)entries.nextElement();
            String name = entry.getName();
            if (!entry.isDirectory() && matches(name, pattern)) {
                this.transferFile(source, target, name);
            }
        }

    }

    protected void fireTransferStarted(Connection2 source, Connection2 target, String fileName) {
        Vector snapshot = new Vector();
        ConnectEvent event = new ConnectEvent(source, target, fileName);
        // The copy is taken under the lock so listener calls run without holding it. A listener
        // that throws stops the ones after it.
        synchronized(this) {
            snapshot = (Vector)this.listeners.clone();
        }

        for(int i = 0; i < snapshot.size(); ++i) {
            TransferListener listener = (TransferListener)snapshot.elementAt(i);
            listener.transferStarted(event);
        }

    }

    protected void fireTransferFinished(Connection2 source, Connection2 target, String fileName) {
        Vector snapshot = new Vector();
        FinishEvent event = new FinishEvent(source, target, fileName);
        synchronized(this) {
            snapshot = (Vector)this.listeners.clone();
        }

        for(int i = 0; i < snapshot.size(); ++i) {
            TransferListener listener = (TransferListener)snapshot.elementAt(i);
            listener.transferFinished(event);
        }

    }

    protected void fireTransferFailed(Connection2 source, Connection2 target, String fileName, Exception error) {
        Vector snapshot = new Vector();
        ErrorEvent2 event = new ErrorEvent2(source, target, fileName, error);
        synchronized(this) {
            snapshot = (Vector)this.listeners.clone();
        }

        for(int i = 0; i < snapshot.size(); ++i) {
            TransferListener listener = (TransferListener)snapshot.elementAt(i);
            listener.transferFailed(event);
        }

    }

    private static boolean matches(String name, String pattern) {
        return pattern.equals("") || name.equals(pattern) || pattern.startsWith("") && name.endsWith(pattern.substring(1)) || pattern.endsWith("") && name.startsWith(pattern.substring(0, pattern.lastIndexOf("")));
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Applies the rotating XOR key to the obfuscated characters.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
