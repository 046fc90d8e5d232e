package com.elrorio.util.browser;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A Browser that runs a command of the system with the URL as its last argument.
 * <p/>
 * It is available where the command's program is found, as a path or on the search path.
 */
public class CommonBrowser implements Browser {

    public static int counter;

    private final String name;
    private final String command;

    /**
     * @param name the browser's name
     * @param command the command line that shows a URL given after it
     */
    public CommonBrowser(String name, String command) {
        this.name = name;
        this.command = command;
    }

    public boolean isAvailable() {
        List<String> words = commandWords();
        if (words.isEmpty()) {
            return false;
        }
        String program = words.get(0);
        if (program.indexOf(File.separatorChar) >= 0) {
            return new File(program).canExecute();
        }
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, program).canExecute()) {
                return true;
            }
        }
        return false;
    }

    public void display(URL url) throws BrowserException {
        List<String> words = commandWords();
        words.add(url.toString());
        try {
            Runtime.getRuntime().exec(words.toArray(new String[0]));
        } catch (Exception e) {
            throw new BrowserException(e);
        }
    }

    private List<String> commandWords() {
        List<String> words = new ArrayList<String>();
        for (StringTokenizer tokens = new StringTokenizer(command); tokens.hasMoreTokens(); ) {
            words.add(tokens.nextToken());
        }
        return words;
    }

    public String toString() {
        return name;
    }
}
