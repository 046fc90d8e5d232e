/*
 * Formats a byte count as a number scaled to the largest binary unit (powers of 1024) that fits,
 * followed by a space and a unit symbol. The Size enum supplies both the divisor for the number
 * and the limits of a ChoiceFormat that picks the symbol, so for the same size the two always land
 * on the same unit. Symbols come from the caller's map or from DEFAULT_SYMBOLS, and setSymbols can
 * replace them later.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.EnumMap;

public class SizeFormat
extends Format {
    private static final EnumMap<SizeFormat.Size, String> DEFAULT_SYMBOLS;
    /**
     * The number part uses the default locale. Its maximum fraction digits are rewritten on every
     * format call, so one instance should not be shared by threads that format at the same time.
     */
    private final DecimalFormat valueFormat = (DecimalFormat)NumberFormat.getInstance();
    /**
     * Maps a size to its unit symbol. ChoiceFormat picks the last limit that is not above the
     * size, and sizes below the first limit (zero or negative) get the first symbol.
     */
    private final ChoiceFormat dimensionFormat;

    public SizeFormat() {
        this(DEFAULT_SYMBOLS);
    }

    public SizeFormat(EnumMap<SizeFormat.Size, String> symbols) {
        // With no grouping, 1536 bytes prints as "1536". A zero minimum fraction drops trailing
        // zeros, so 2048 bytes prints as "2" rather than "2.0".
        this.valueFormat.setGroupingUsed(false);
        this.valueFormat.setMinimumIntegerDigits(1);
        this.valueFormat.setMinimumFractionDigits(0);
        // Created empty so that setSymbols installs the limits and the symbols in one place.
        this.dimensionFormat = new ChoiceFormat(new double[0], new String[0]);
        this.setSymbols(symbols);
    }

    public void setSymbols(EnumMap<SizeFormat.Size, String> symbols) {
        boolean bl = WebMsg.enabled;
        // EnumMap iterates in enum order, so the symbol array lines up with the Byte to Terabyte
        // limits. A map missing any of the five units yields arrays of different lengths, which
        // ChoiceFormat rejects with IllegalArgumentException.
        this.dimensionFormat.setChoices(new double[]{SizeFormat.Size.Byte.getValue(), SizeFormat.Size.Kilobyte.getValue(), SizeFormat.Size.Megabyte.getValue(), SizeFormat.Size.Gigabyte.getValue(), SizeFormat.Size.Terabyte.getValue()}, symbols.values().toArray(new String[symbols.values().size()]));
        if (bl) {
            AbstractEvent.counter++;
        }
    }

    @Override
    public StringBuffer format(Object value, StringBuffer buffer, FieldPosition fieldPosition) {
        // The value goes through its text, so only integer text works: "1.5" throws
        // NumberFormatException.
        return this.format(Long.valueOf(value.toString()).longValue(), buffer, fieldPosition);
    }

    public StringBuffer format(long size, StringBuffer buffer, FieldPosition fieldPosition) {
        boolean bl = WebMsg.enabled;
        SizeFormat.Size denominator = SizeFormat.Size.valueOf(size);
        // The number of fraction digits grows with the unit's ordinal: bytes get none, kilobytes
        // one, megabytes two. For example, 1536 picks Kilobyte, and 1536 / 1024 = 1.5 gives "1.5"
        // followed by the Kilobyte symbol.
        this.valueFormat.setMaximumFractionDigits(denominator.ordinal());
        buffer.append(this.valueFormat.format((double)size / denominator.getValue()));
        buffer.append(' ');
        // The raw size is formatted here, not the scaled value, because the choice limits are byte
        // counts.
        buffer.append(this.dimensionFormat.format(size));
        if (AbstractEvent.counter != 0) {
            WebMsg.enabled = !bl;
        }
        return buffer;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 12);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char i;
        int n = chars.length;
        for (int i2 = 0; (n = n) > i2; ++i2) {
            int n2 = i2;
            i = chars[n2];
            int n3 = i2 % 5;
            int n4 = 12;
            while (true) {
                switch (n3) {
                    case 0: {
                        n4 = 120;
                        break;
                    }
                    case 1: {
                        n4 = 112;
                        break;
                    }
                    case 2: {
                        n4 = 118;
                        break;
                    }
                    case 3: {
                        n4 = 71;
                        break;
                    }
                }
                break;
            }
            chars[n2] = (char)(i ^ n4);
        }
        return new String(chars).intern();
    }

    static {
        DEFAULT_SYMBOLS = new EnumMap<>(SizeFormat.Size.class);
        SizeFormat.DEFAULT_SYMBOLS.put(SizeFormat.Size.Byte, SizeFormat.xorDecode(SizeFormat.toXorChars("")));
        SizeFormat.DEFAULT_SYMBOLS.put(SizeFormat.Size.Kilobyte, SizeFormat.xorDecode(SizeFormat.toXorChars("")));
        SizeFormat.DEFAULT_SYMBOLS.put(SizeFormat.Size.Megabyte, SizeFormat.xorDecode(SizeFormat.toXorChars("")));
        SizeFormat.DEFAULT_SYMBOLS.put(SizeFormat.Size.Gigabyte, SizeFormat.xorDecode(SizeFormat.toXorChars("")));
        SizeFormat.DEFAULT_SYMBOLS.put(SizeFormat.Size.Terabyte, SizeFormat.xorDecode(SizeFormat.toXorChars("")));
    }

    /**
     * The units a size is shown in, each with the number of bytes it stands for.
     */
    public enum Size {
        Byte(1d),
        Kilobyte(1024d),
        Megabyte(1024d * 1024d),
        Gigabyte(1024d * 1024d * 1024d),
        Terabyte(1024d * 1024d * 1024d * 1024d);

        private final double value;

        Size(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        /** The largest unit that is not larger than the given size. */
        public static Size valueOf(long size) {
            // Starting at Byte means sizes below one byte (zero or negative) still map to a unit.
            Size result = Byte;
            for (Size unit : values()) {
                // Units are visited in ascending order, so the last one that fits wins. For
                // 3,000,000, Megabyte (1,048,576) fits and Gigabyte does not, so the result is
                // Megabyte.
                if (unit.value <= size) {
                    result = unit;
                }
            }
            return result;
        }
    }
}
