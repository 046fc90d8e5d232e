package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The size of a terminal as the terminal and window-change requests carry it (RFC 4254, 6.2 and
 * 6.7): columns, rows, width and height in pixels.
 */
public class TerminalSize implements WritableData {
    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public TerminalSize(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    public void writeTo(OutputStream out) throws IOException {
        UnsignedInt.writeInt(columns, out);
        UnsignedInt.writeInt(rows, out);
        UnsignedInt.writeInt(width, out);
        UnsignedInt.writeInt(height, out);
    }
}
