package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The console side of a session: writes the messages to the session's connection, and reads each
 * typed line into the event of the command whose name starts it (an info event for an unknown one).
 */
final class ConsoleTerminal {

    private BufferedReader reader;

    public void handle(MessageEvent event) throws IOException {
        OutputStream out = event.getSession().getConnection().getOutputStream();
        out.write((event.getMessage() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public PendingMessage read(Session session) throws IOException {
        if (reader == null) {
            reader = new BufferedReader(new InputStreamReader(session.getConnection().getInputStream(), StandardCharsets.UTF_8));
        }
        String line = reader.readLine();
        if (line == null) throw new EOFException();
        line = line.trim();
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        Command command = (Command) session.getAttribute(name.toUpperCase());
        if (command == null) return new InfoEvent(session);
        return command.parse(session, space < 0 ? "" : line.substring(space + 1).trim());
    }
}
