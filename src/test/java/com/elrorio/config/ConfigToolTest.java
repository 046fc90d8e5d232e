package com.elrorio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * A transfer script parsed into its tree and run by ScriptRunner, statement by
 * statement as ConfigTool walks it.
 */
class ConfigToolTest {

    private static final String SCRIPT = "# nightly upload\n"
            + "set target reports\n"
            + "connect\n"
            + "cd /incoming ; upload \"report 1.txt\"\n"
            + "download local.txt remote.txt\n"
            + "list\n"
            + "disconnect\n";

    @Test
    void scriptIsParsedIntoItsTree() throws Exception {
        ParseNode root = read(SCRIPT);

        assertEquals(7, root.getChildCount());
        assertEquals("Script", root.toString());
        assertEquals(SetVariableCommand.class, root.getChild(0).getClass());
        assertEquals("target", ((CommandNode) root.getChild(0)).getArgument());
        assertEquals("reports", ((CommandNode) root.getChild(0)).getSecondArgument());
        assertEquals(ConnectCommand.class, root.getChild(1).getClass());
        assertEquals("/incoming", ((ChangeDirCommand) root.getChild(2)).getArgument());
        UploadCommand upload = (UploadCommand) root.getChild(3);
        assertEquals("\"report 1.txt\"", upload.getArgument());
        assertNull(upload.getSecondArgument());
        assertEquals("remote.txt", ((DownloadCommand) root.getChild(4)).getSecondArgument());
        assertNull(((ListCommand) root.getChild(5)).getArgument());
        assertEquals(root, root.getChild(6).getParent());
    }

    /** Syntax errors are reported by exceptions whose texts are hidden strings; one reads a system property by one. */
    @Test
    void syntaxErrorsStopAtHiddenStrings() {
        assertThrows(IllegalArgumentException.class, () -> read("connect\nupload\n"));
        assertThrows(ParseError.class, () -> read("print \"unterminated\n"));
    }

    /**
     * ConfigTool walks the tree with its ScriptRunner. Its protocol is chosen by hidden names, so
     * connect always makes the SFTP client, whose licence check (in force) refuses it; a command
     * with an argument stops sooner, in the variable expansion, whose marker is a hidden string.
     * Statements before the stop run (set, sleep).
     */
    @Test
    void scriptRunsThroughScriptRunnerUpToItsStops() {
        ConfigTool tool = new ConfigTool();
        tool.printTo(new PrintStream(new ByteArrayOutputStream(), true));

        ConfigException refused = assertThrows(ConfigException.class,
                () -> tool.parse(bytes("set target reports\nsleep 0\nconnect\nlist\n")));
        ConfigException expansion = assertThrows(ConfigException.class, () -> tool.parse(bytes("cd /incoming\n")));

        assertEquals(RuntimeException.class, refused.getCause().getClass());
        assertEquals("com.elrorio.inet.client.RemoteFileClient", refused.getCause().getStackTrace()[0].getClassName());
        assertEquals(StringIndexOutOfBoundsException.class, expansion.getCause().getClass());
    }

    static byte[] bytes(String script) {
        return script.getBytes(StandardCharsets.UTF_8);
    }

    static ParseNode read(String script) throws Exception {
        return new ConfigReader(new ByteArrayInputStream(bytes(script))).read();
    }
}
