/*
 * Reads characters from a Reader into a circular buffer and records the line and column of each
 * buffered character in the parallel arrays bufline and bufcolumn. readChar hands out the next
 * character. When the buffer runs dry it calls fillBuff, which reuses, wraps or grows the buffer
 * so that the current token stays in one piece. BeginToken marks where a token starts, and
 * getImage, getSuffix and the getBegin/getEnd accessors read text and positions between that mark
 * and bufpos. backup pushes characters back through inBuf so that later readChar calls replay them
 * without recounting lines.
 */
package com.elrorio.config;

import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CharStream {
    public static final boolean TRACE_ENABLED = false;

    int bufferSize; // length of the internal buffer
    int available;  // limit up to which the buffer is filled on the next read

    /**
     * Index in the buffer of the current token's first character. BeginToken sets it to -1 while
     * it reads that character, which tells fillBuff that no token text needs to be kept.
     */
    int tokenBegin;

    public int bufpos = -1; // position of the last character read from the buffer

    /**
     * Each slot holds the line and column of the character in the same slot of buffer, so
     * positions survive backup and replay.
     */
    protected int[] bufline;
    protected int[] bufcolumn;

    /**
     * Position of the last character counted. The constructor starts column one below the
     * requested start column because updateLineColumn increments column before it stores it.
     */
    protected int column = 0;
    protected int line = 1;

    /**
     * A line break is deferred: the terminator keeps the old line, and line is advanced only when
     * the next character is counted.
     */
    protected boolean prevCharIsCR = false;
    protected boolean prevCharIsLF = false;

    protected Reader inputReader;

    protected char[] buffer;

    protected int maxNextCharInd = 0; // end of the characters read into the buffer so far
    protected int inBuf = 0; // how many characters have been put back, but not yet read again

    // increment the buffer size. The new buffer consists of two parts: [tokenBegin...bufferSize-1] and [0...(bufpos-1 or bufferSize-1)]
    protected void expandBuff(boolean wrapAround) {
        boolean debug = ParseNode.debug;
        char[] newbuffer = new char[bufferSize + 2048];
        int newbufline[] = new int[bufferSize + 2048];
        int newbufcolumn[] = new int[bufferSize + 2048];

        copy:
        try {
            if (wrapAround) {
                // copy [tokenBegin..bufferSize-1] and [0..bufpos-1]
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenBegin, bufpos);
                buffer = newbuffer;

                System.arraycopy(bufline, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
                System.arraycopy(bufline, 0, newbufline, bufferSize - tokenBegin, bufpos);
                bufline = newbufline;

                System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
                System.arraycopy(bufcolumn, 0, newbufcolumn, bufferSize - tokenBegin, bufpos);
                bufcolumn = newbufcolumn;

                maxNextCharInd = (bufpos += (bufferSize - tokenBegin));
                if (!debug) break copy;
                AbstractEvent.counter++;
            }
            System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
            buffer = newbuffer;

            System.arraycopy(bufline, tokenBegin, newbufline, 0, bufferSize - tokenBegin);
            bufline = newbufline;

            System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufferSize - tokenBegin);
            bufcolumn = newbufcolumn;

            // Without wrap-around the token runs from tokenBegin up to the end, so shifting it to
            // 0 moves bufpos back by tokenBegin.
            maxNextCharInd = (bufpos -= tokenBegin);
        }        
        catch (Throwable t) {
            // Any failure during copying, such as a bad index, surfaces as an Error that carries
            // only the message.
            throw new Error(t.getMessage());
        }


        bufferSize += 2048;
        available = bufferSize;
        tokenBegin = 0;
    }

    /**
     * Called by readChar when bufpos reaches maxNextCharInd, and only reads when there is room
     * (with ParseNode.debug off). If the buffer is full to its end and tokenBegin is past 2048,
     * reading restarts at 0 up to tokenBegin. Example: tokenBegin 3000 gives the window [0, 3000).
     * If there is no token, the whole buffer is reused. Otherwise the buffer grows. After a wrap,
     * the window grows to the end or to tokenBegin, or the buffer expands when fewer than 2048
     * free slots remain.
     */
    protected void fillBuff() throws IOException {
        int i;
        boolean debug = ParseNode.debug;

        resize:
        if (maxNextCharInd == available) {
            if (available == bufferSize) {
                if (tokenBegin > 2048) {
                    bufpos = maxNextCharInd = 0;
                    available = tokenBegin;
                    if (!debug) break resize;
                }
                if (tokenBegin < 0) {
                    bufpos = maxNextCharInd = 0;
                    if (!debug) break resize;
                }

                expandBuff(false);
                if (!debug) break resize;
            }

            if (available > tokenBegin) {
                available = bufferSize;
                if (!debug) break resize;
            }

            if (tokenBegin - available < 2048) {
                expandBuff(true);
                if (debug) available = tokenBegin;
            }
            else {
                available = tokenBegin;
            }
        }

        try {
            // Reads at most available - maxNextCharInd characters. End of input closes the reader
            // and is reported as an IOException.
            if ((i = inputReader.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1) {
                inputReader.close();
                throw new IOException();
            }
            else
                maxNextCharInd += i;
            return;
        }
        catch (IOException e) {
            // Undoes the increment made by readChar, and backup(0) wraps -1 to bufferSize - 1, so
            // a failed read leaves bufpos where it was. If BeginToken was in progress, tokenBegin
            // is pinned there so the token accessors still index a valid slot.
            --bufpos;
            backup(0);
            if (tokenBegin == -1) tokenBegin = bufpos;
            throw e;
        }
    }

    /**
     * tokenBegin is set to -1 before the read so fillBuff may reuse the whole buffer, then set to
     * the slot of the character just read.
     */
    public char BeginToken() throws IOException {
        tokenBegin = -1;
        char c = readChar();
        tokenBegin = bufpos;

        return c;
    }

    /**
     * With ParseNode.debug off, a CR followed by LF counts as one break: the LF sees prevCharIsCR,
     * only sets prevCharIsLF, and the line advances at the character after it. A tab's column is
     * rounded up to a multiple of 8. Example: column 3 becomes 2, plus 8 - (2 & 7) = 6, giving 8;
     * column 9 gives 16.
     */
    protected void updateLineColumn(char c) {
        boolean debug = ParseNode.debug;
        column++;

        lineBreak:
        {
            if (prevCharIsLF) {
                prevCharIsLF = false;
                column = 1;
                line = line + 1;
                if (!debug) break lineBreak;
            }

            if (prevCharIsCR) {
                prevCharIsCR = false;
                if (c == '\n') {
                    prevCharIsLF = true;
                    if (debug) {
                        column = 1;
                        line = line + 1;
                    }
                }
                else {
                    column = 1;
                    line = line + 1;
                }
            }
        }

        switch (c) {
            case '\r':
                prevCharIsCR = true;
                if (!debug) {
                    bufline[bufpos] = line;
                    bufcolumn[bufpos] = column;
                    return;
                }
                // falls through
            case '\n':
                prevCharIsLF = true;
                if (!debug) {
                    bufline[bufpos] = line;
                    bufcolumn[bufpos] = column;
                    return;
                }
                // falls through
            case '\t':
                column--;
                column += (8 - (column & 07));
                bufline[bufpos] = line;
                bufcolumn[bufpos] = column;
                return;
            default:
                bufline[bufpos] = line;
                bufcolumn[bufpos] = column;
        }
    }

    /**
     * Backed-up characters are replayed first, wrapping at bufferSize, and are not passed to
     * updateLineColumn because their positions are already stored.
     */
    public char readChar() throws IOException {
        if (inBuf > 0) {
            --inBuf;

            if (++bufpos == bufferSize) {
                bufpos = 0;
            }
            return this.buffer[bufpos];
        }

        if (++bufpos >= maxNextCharInd) fillBuff();

        char c = buffer[bufpos];

        updateLineColumn(c);
        return c;
    }

    /**
     * Positions of the character at bufpos, the last one read.
     */
    public int getEndColumn() {
        return bufcolumn[bufpos];
    }

    public int getEndLine() {
        return bufline[bufpos];
    }

    public int getColumn() {
        return bufcolumn[bufpos];
    }

    public int getLine() {
        return bufline[bufpos];
    }

    /**
     * Positions of the current token's first character, which are valid once BeginToken has run.
     */
    public int getBeginColumn() {
        return bufcolumn[tokenBegin];
    }

    public int getBeginLine() {
        return bufline[tokenBegin];
    }

    /**
     * Moves bufpos back by amount characters and wraps below 0 to the buffer end. inBuf counts the
     * characters readChar will replay.
     */
    public void backup(int amount) {
        inBuf += amount;
        if ((bufpos -= amount) < 0) {
            bufpos += bufferSize;
        }
    }

    /**
     * Uses the given size for all three arrays; it is also the starting read window.
     */
    public CharStream(Reader dstream, int startline,
                      int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        column = startcolumn - 1;
        bufferSize = buffersize;
        available = buffersize;
        buffer = new char[buffersize];
        bufline = new int[buffersize];
        bufcolumn = new int[buffersize];
    }

    public CharStream(Reader dstream, int startline,
                      int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(Reader dstream) {
        this(dstream, 1, 1, 4096);
    }

    /**
     * Keeps the existing arrays when the size matches, and reallocates them after done() because
     * buffer is then null. It resets all position and line-break state.
     */
    public void reInit(Reader dstream, int startline,
                       int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        column = startcolumn - 1;

        if (buffer == null || buffersize != buffer.length) {
            bufferSize = buffersize;
            available = buffersize;
            buffer = new char[buffersize];
            bufline = new int[buffersize];
            bufcolumn = new int[buffersize];
        }
        prevCharIsLF = prevCharIsCR = false;
        tokenBegin = inBuf = maxNextCharInd = 0;
        bufpos = -1;
    }

    public void reInit(Reader dstream, int startline,
                       int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    public void reInit(Reader dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public CharStream(InputStream dstream, int startline,
                      int startcolumn, int buffersize) {
        this((Reader) new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public CharStream(InputStream dstream, int startline,
                      int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(InputStream dstream) {
        this(dstream, 1, 1, 4096);
    }

    public void reInit(InputStream dstream, int startline,
                       int startcolumn, int buffersize) {
        reInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public void reInit(InputStream dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public void reInit(InputStream dstream, int startline,
                       int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    /**
     * When the token wraps, the tail and head are joined. Example with bufferSize 4096, tokenBegin
     * 4090 and bufpos 3: 6 characters plus 4 gives a 10-character image.
     */
    public String getImage() {
        if (bufpos >= tokenBegin) {
            return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
        }
        else {
            return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
                    new String(buffer, 0, bufpos + 1);
        }
    }

    /**
     * Returns the last len characters, ending at bufpos. Example: bufpos 2 and len 5 take 2
     * characters from the buffer end and then 3 from index 0.
     */
    public char[] getSuffix(final int len) {
        char[] ret = new char[len];
        boolean debug = ParseNode.debug;

        if ((bufpos + 1) >= len) {
            System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
            if (!debug) return ret;
        }
        System.arraycopy(buffer, bufferSize - (len - bufpos - 1), ret, 0,
                len - bufpos - 1);
        System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);

        return ret;
    }

    /**
     * Drops the arrays, so reads fail until reInit allocates new ones.
     */
    public void done() {
        buffer = null;
        bufline = null;
        bufcolumn = null;
    }

    /**
     * Renumbers the stored positions of the current token, including backed-up characters counted
     * in inBuf, so that the token begins at newLine and newCol.
     */
    public void adjustBeginLineColumn(int newLine, int newCol) {
        boolean debug = ParseNode.debug;
        int start = tokenBegin;
        int len = (bufpos >= tokenBegin && !debug) ? (bufpos - tokenBegin) + inBuf + 1 : (bufferSize - tokenBegin) + bufpos + 1 + inBuf;
        int j = 0;
        int i = 0;
        int columnDiff = 0;

        // While neighbouring characters share an original line, each one gets newLine and newCol
        // plus the column gap from the token start. Example: original columns 5, 6 and 7 with
        // newCol 1 become 1, 2 and 3.
        while (i < len && bufline[j = start % bufferSize] == bufline[++start % bufferSize]) {
            bufline[j] = newLine;
            int nextColDiff = columnDiff + bufcolumn[start % bufferSize] - bufcolumn[j];
            bufcolumn[j] = (newCol + columnDiff);
            columnDiff = nextColDiff;

            i++;

            if (debug) break;
        }

        // At each change of original line the character gets the current newLine, and newLine is
        // then advanced for the characters that follow.
        if (i < len) {
            bufline[j] = newLine++;
            bufcolumn[j] = (newCol + columnDiff);

            while (i++ < len) {
                if (bufline[j = start % bufferSize] != bufline[++start % bufferSize]) {
                    bufline[j] = newLine++;
                    if (!debug) continue;
                }
                bufline[j] = newLine;
                if (debug) break;
            }
        }

        // Continues counting from the last renumbered character, so later reads follow the new
        // numbering.
        line = bufline[j];
        column = (bufcolumn[j]);

    }
}
