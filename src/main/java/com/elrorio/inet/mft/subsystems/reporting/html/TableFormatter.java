/*
 * Renders a Table as an HTML fragment in a fixed order: the opening table markup with an optional
 * CSS class, the title, a header row of column names, one body row per data row, then the closing
 * markup. format() drives that order, and the private helpers append to one shared StringBuilder.
 * Body cells are HTML-escaped through appendEscaped. Even-numbered rows can carry an extra CSS
 * class. The markup pieces come from tableStrings, which is built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

public class TableFormatter {

  /**
   * When non-null, this class is added to the table element.
   */
  private final String cssClass;
  /**
   * When non-null, this class is added to rows 0, 2, 4 and so on; rows count from zero, so the
   * first data row is treated as even.
   */
  private final String evenRowCssClass;

  /**
   * By use: indices 8 and 6 bracket the whole table, 4 and 5 the title, 2 and 3 each header cell,
   * and 9 and 10 each body cell. Index 0 starts the header row, 11 starts each body row, 1 ends
   * both kinds of row, and 7 comes before a CSS class name.
   */
  private static final String[] tableStrings = {
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
      xor(xorString("")),
  };


  public TableFormatter(String cssClass, String evenRowCssClass) {
    this.cssClass = cssClass;
    this.evenRowCssClass = evenRowCssClass;
  }

  /**
   * The helpers must run in this order, because each one appends directly after the output of the
   * one before.
   */
  public String format(Table table) {
    StringBuilder builder = new StringBuilder();
    builder.append(tableStrings[8]);
    if (cssClass != null) {
      builder.append(tableStrings[7]).append(cssClass).append("");
    }
    builder.append("");
    appendTitle(table, builder);
    appendHeader(table, builder);
    appendBody(table, builder);
    builder.append(tableStrings[6]);
    return builder.toString();
  }

  private StringBuilder appendTitle(Table table, StringBuilder builder) {
    builder.append(tableStrings[4]);
    builder.append(table.getTitle());
    builder.append(tableStrings[5]);
    return builder;
  }

  private StringBuilder appendHeader(Table table, StringBuilder builder) {
    builder.append(tableStrings[0]);
    for (int i=0, len=table.getColumnCount(); i<len; i++) {
      builder.append(tableStrings[2]);
      builder.append(table.getColumnName(i));
      builder.append(tableStrings[3]);
      if (HtmlMetricsFormatter.debugMode) {
        break;
      }
    }
    builder.append(tableStrings[1]);
    return builder;
  }

  private StringBuilder appendBody(Table table, StringBuilder builder) {
    // A table with zero rows produces only the title and the header.
    for (int row=0, numRows=table.getRowCount(); numRows>row; row++) {
      builder.append(tableStrings[11]);
      if (evenRowCssClass != null && isEven(row)) {
        builder.append(tableStrings[7]).append(evenRowCssClass).append("");
      }
      builder.append("");
      for (int col=0, numCols=table.getColumnCount(); numCols>col; col++) {
        builder.append(tableStrings[9]);
        // String.valueOf turns a null cell into the text "null" before it is escaped.
        appendEscaped(builder, String.valueOf(table.getValueAt(row, col)));
        builder.append(tableStrings[10]);
        if (HtmlMetricsFormatter.debugMode) {
          break;
        }
      }
      builder.append(tableStrings[1]);
      if (HtmlMetricsFormatter.debugMode) {
        break;
      }
    }
    return builder;
  }

  /**
   * Rows count from zero, so for example row 3 is odd and row 4 is even.
   */
  private boolean isEven(int row) {
    return row % 2 == 0;
  }

  /**
   * Replaces each of the five HTML-special characters with its entity and copies every other
   * character as it is; for example, a<b becomes a&lt;b.
   */
  private static void appendEscaped(StringBuilder builder, String text) {
    for (int i = 0, len = text.length(); len > i; i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': builder.append("&amp;"); break;
        case '<': builder.append("&lt;"); break;
        case '>': builder.append("&gt;"); break;
        case '"': builder.append("&quot;"); break;
        case '\'': builder.append("&#39;"); break;
        default: builder.append(c); break;
      }
    }
  }

  /**
   * Only single-character input is XORed, here with 0x4e.
   */
  private static char[] xorString(String s) {
    char[] chars = s.toCharArray();
    if (chars.length==1) {
      chars[0] ^= 0x4e;
    }
    return chars;
  }

  private static String xor(char[] encryptedChars) {
    int len = encryptedChars.length;
    for (int i=0; len>i; i++) {
      // The switch has a default branch, so this initial 30 is always overwritten.
      int key = 30;//0x1e;
      switch (i%5) {
        case 0 : key = 0x1e; break;
        case 1 : key = 0x0b; break;
        case 2 : key = 0x2d; break;
        case 3 : key = 0x70; break;
        default: key = 0x4e; break;
      }
      encryptedChars[i] ^= key;
    }
    return new String(encryptedChars).intern();
  }
}
