package com.elrorio.config;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a script into its tree: a {@link ParseNode} of kind
 * {@link TreeConstants#SCRIPT} whose children are the statements in order.
 * <p>
 * A script is a list of statements, each ended by a line end, a ';' or the end
 * of the text. A statement is a command word followed by its arguments; an
 * argument is a word (any run of characters up to white space, ';', a quote or
 * '#') or a text in double or single quotes, in which a backslash escapes the
 * next character. '#' starts a comment that runs to the end of the line.
 * Command words are written in lower case; as arguments they are plain words.
 */
public class ConfigReader {

    static final int EOF = 0;
    static final int NEWLINE = 1;
    static final int SEMICOLON = 2;
    static final int WORD = 3;
    static final int STRING = 4;
    /** The token kind of the first command word; command word i (from 0) is node kind i + 1. */
    static final int FIRST_KEYWORD = 5;

    private static final String[] KEYWORDS = {
            "connect", "disconnect", "cd", "lcd", "upload", "download", "list", "rename", "rmdir", "exec",
            "login", "host", "path", "flag", "charset", "format", "label", "copy", "move", "lrename",
            "delete", "rm", "shell", "print", "set", "define", "prompt", "password", "assign", "option",
            "sleep", "noop", "skip"
    };

    /** Arguments of each command: none, "1" one, "2" two, "1?" one or none, "12?" one and maybe a second. */
    private static final String[] ARGUMENTS = {
            "", "", "1", "1", "12?", "12?", "1?", "2", "1", "1", "1", "1", "1", "1", "1", "1", "1", "2", "2",
            "2", "1", "1", "1", "1", "2", "2", "2", "2", "2", "2", "1", "", ""
    };

    /** How the token kinds are written in messages. */
    public static final String[] tokenImage = {
            "<EOF>", "<NEWLINE>", "\";\"", "<WORD>", "<STRING>",
            "\"connect\"", "\"disconnect\"", "\"cd\"", "\"lcd\"", "\"upload\"", "\"download\"", "\"list\"",
            "\"rename\"", "\"rmdir\"", "\"exec\"", "\"login\"", "\"host\"", "\"path\"", "\"flag\"",
            "\"charset\"", "\"format\"", "\"label\"", "\"copy\"", "\"move\"", "\"lrename\"", "\"delete\"",
            "\"rm\"", "\"shell\"", "\"print\"", "\"set\"", "\"define\"", "\"prompt\"", "\"password\"",
            "\"assign\"", "\"option\"", "\"sleep\"", "\"noop\"", "\"skip\""
    };

    private final CharStream input;
    /** The last token consumed; the tokens read ahead hang on its next field. */
    private SourceLocation token = new SourceLocation();

    public ConfigReader(InputStream stream) {
        input = new CharStream(stream);
    }

    /** @return the script's tree */
    public ParseNode read() throws DiagnosticException {
        ParseNode root = new ParseNode(this, TreeConstants.SCRIPT);
        root.enter();
        int index = 0;
        while (peek().kind != EOF) {
            int kind = peek().kind;
            if (kind == NEWLINE || kind == SEMICOLON) {
                consume();
                continue;
            }
            if (kind < FIRST_KEYWORD) {
                throw error(commandKinds());
            }
            CommandNode node = statement();
            node.setParent(root);
            root.setChild(node, index++);
            kind = peek().kind;
            if (kind != EOF && kind != NEWLINE && kind != SEMICOLON) {
                throw error(new int[] {NEWLINE, SEMICOLON, EOF});
            }
        }
        root.exit();
        return root;
    }

    private CommandNode statement() throws DiagnosticException {
        int kind = consume().kind - FIRST_KEYWORD + 1;
        CommandNode node = createNode(kind);
        node.enter();
        String arguments = ARGUMENTS[kind - 1];
        String first = null;
        String second = null;
        if (arguments.equals("1?")) {
            first = optionalArgument();
        } else if (arguments.length() > 0) {
            first = argument();
        }
        if (arguments.equals("2")) {
            second = argument();
        } else if (arguments.equals("12?")) {
            second = optionalArgument();
        }
        node.setArguments(first, second);
        node.exit();
        return node;
    }

    private String argument() throws DiagnosticException {
        String value = optionalArgument();
        if (value == null) {
            throw error(new int[] {WORD, STRING});
        }
        return value;
    }

    private String optionalArgument() throws DiagnosticException {
        int kind = peek().kind;
        return kind == WORD || kind == STRING || kind >= FIRST_KEYWORD ? consume().text : null;
    }

    private CommandNode createNode(int kind) {
        switch (kind) {
            case 1:
                return new ConnectCommand(this, kind);
            case 2:
                return new DisconnectCommand(this, kind);
            case 3:
                return new ChangeDirCommand(this, kind);
            case 4:
                return new SetLocalDirCommand(this, kind);
            case 5:
                return new UploadCommand(this, kind);
            case 6:
                return new DownloadCommand(this, kind);
            case 7:
                return new ListCommand(this, kind);
            case 8:
                return new RenameRemoteCommand(this, kind);
            case 9:
                return new RemoveDirCommand(this, kind);
            case 10:
                return new RemoteExecCommand(this, kind);
            case 11:
                return new LoginCommand(this, kind);
            case 12:
                return new SetHostCommand(this, kind);
            case 13:
                return new SetPathCommand(this, kind);
            case 14:
                return new SetFlagCommand(this, kind);
            case 15:
                return new SetCharsetCommand(this, kind);
            case 16:
                return new SetFormatCommand(this, kind);
            case 17:
                return new SetLabelCommand(this, kind);
            case 18:
                return new CopyCommand(this, kind);
            case 19:
                return new MoveCommand(this, kind);
            case 20:
                return new RenameCommand(this, kind);
            case 21:
                return new DeleteLocalCommand(this, kind);
            case 22:
                return new RemoveFileCommand(this, kind);
            case 23:
                return new ShellCommand(this, kind);
            case 24:
                return new PrintCommand(this, kind);
            case 25:
                return new SetVariableCommand(this, kind);
            case 26:
                return new DefineVariableCommand(this, kind);
            case 27:
                return new PromptCommand(this, kind);
            case 28:
                return new PasswordPromptCommand(this, kind);
            case 29:
                return new AssignPromptCommand(this, kind);
            case 30:
                return new SetOptionCommand(this, kind);
            case 31:
                return new SleepCommand(this, kind);
            case 32:
                return new NoOpCommand(this, kind);
            case 33:
                return new SkipCommand(this, kind);
            default:
                throw new IllegalArgumentException(String.valueOf(kind));
        }
    }

    private SourceLocation peek() throws DiagnosticException {
        if (token.next == null) {
            token.next = nextToken();
        }
        return token.next;
    }

    private SourceLocation consume() throws DiagnosticException {
        token = peek();
        return token;
    }

    private static int[] commandKinds() {
        int[] kinds = new int[KEYWORDS.length];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = FIRST_KEYWORD + i;
        }
        return kinds;
    }

    private DiagnosticException error(int[] expected) {
        int[][] table = new int[expected.length][];
        for (int i = 0; i < expected.length; i++) {
            table[i] = new int[] {expected[i]};
        }
        return new DiagnosticException(token, table, tokenImage);
    }

    // the tokens

    private SourceLocation nextToken() {
        char c;
        while (true) {
            try {
                c = input.BeginToken();
            } catch (IOException e) {
                return newToken(EOF, "");
            }
            if (c == '#') {
                skipComment();
            } else if (c != ' ' && c != '\t' && c != '\f') {
                break;
            }
        }
        int line = input.getBeginLine();
        int column = input.getBeginColumn();
        int kind;
        if (c == '\n') {
            kind = NEWLINE;
        } else if (c == '\r') {
            int next = readNext();
            if (next != '\n' && next != -1) {
                input.backup(1);
            }
            kind = NEWLINE;
        } else if (c == ';') {
            kind = SEMICOLON;
        } else if (c == '"' || c == '\'') {
            readQuoted(c, line, column);
            kind = STRING;
        } else {
            readWord();
            kind = WORD;
        }
        String text = input.getImage();
        if (kind == WORD) {
            for (int i = 0; i < KEYWORDS.length; i++) {
                if (KEYWORDS[i].equals(text)) {
                    kind = FIRST_KEYWORD + i;
                }
            }
        }
        SourceLocation t = newToken(kind, text);
        t.line = line;
        t.column = column;
        return t;
    }

    /** @return the next character, -1 at the end of the text */
    private int readNext() {
        try {
            return input.readChar();
        } catch (IOException e) {
            return -1;
        }
    }

    private void skipComment() {
        int c;
        do {
            c = readNext();
        } while (c != -1 && c != '\n' && c != '\r');
        if (c != -1) {
            input.backup(1);
        }
    }

    private void readWord() {
        while (true) {
            int c = readNext();
            if (c == -1) {
                return;
            }
            if (Character.isWhitespace((char) c) || c == ';' || c == '"' || c == '\'' || c == '#') {
                input.backup(1);
                return;
            }
        }
    }

    private void readQuoted(char quote, int line, int column) {
        while (true) {
            int c = readNext();
            if (c == -1 || c == '\n' || c == '\r') {
                throw new ParseError(c == -1, 0, line, column, input.getImage(), c == -1 ? ' ' : (char) c,
                        ParseError.KIND_0);
            }
            if (c == quote) {
                return;
            }
            if (c == '\\' && readNext() == -1) {
                throw new ParseError(true, 0, line, column, input.getImage(), ' ', ParseError.KIND_0);
            }
        }
    }

    private static SourceLocation newToken(int kind, String text) {
        SourceLocation t = new SourceLocation();
        t.kind = kind;
        t.text = text;
        return t;
    }
}
