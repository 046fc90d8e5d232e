package com.elrorio.util;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/** Prompts for a password on the console. */
public class PasswordField {

    /**
     * Prints the prompt and reads a line: without echo where the program runs on a console
     * and reads from it, else from the given stream.
     *
     * @return the characters typed, without the line end
     */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        if (console != null && in == System.in) {
            char[] password = console.readPassword("%s", prompt);
            return password != null ? password : new char[0];
        }
        System.out.print(prompt);
        System.out.flush();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        char[] password = new char[line.length()];
        line.getChars(0, line.length(), password, 0);
        return password;
    }
}
