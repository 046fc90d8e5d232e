/*
 * Holds a credential: service name, auth scheme, a required name and an optional parameter, all as
 * bytes. The base class receives the service name, the scheme and the fixed encodingBytes. The
 * String constructor encodes each argument with StringTools.encode using strings[0], and the text
 * getters decode with the same entry. encodingBytes is derived from encodingName in the static
 * initializer, after strings exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class CredentialsCommand
    extends AbstractTripleEvent {
    public static final String encodingName;
    public static final byte[] encodingBytes;
    private final byte[] name;
    private final byte[] parameter;

    private static final String[] strings;

    public CredentialsCommand(Session session, byte[] serviceName,
                              byte[] authScheme, byte[] name,
                              byte[] parameter) {
        // The third value handed to the base class is always encodingBytes, never a
        // caller-supplied value.
        super(session, serviceName, authScheme, encodingBytes);
        // name must be non-null; parameter may be null, and the getters keep that null rather than
        // replacing it.
        Assert.notNull(name);
        this.name = name;
        this.parameter = parameter;
    }

    public CredentialsCommand(Session session, String serviceName,
                              String authScheme, String name,
                              String parameter) {
        // A null parameter stays null instead of being passed to StringTools.encode; the other
        // three arguments are always encoded.
        this(session, StringTools.encode(serviceName, strings[0]),
            StringTools.encode(authScheme, strings[0]),
            StringTools.encode(name, strings[0]),
            parameter != null ? StringTools.encode(parameter, strings[0])
                : null);
    }

    public byte[] getNameBytes() {
        return name;
    }

    public String getNameText() {
        return StringTools.decode(name, strings[0]);
    }

    public byte[] getParameterBytes() {
        return parameter;
    }

    public String getParameterText() {
        return parameter != null ? StringTools.decode(parameter, strings[0])
            : null;
    }

    @Override
    public String getParametersString() {
        // Adds strings[2] and, only when a parameter is set, strings[1]; neither the name bytes
        // nor the parameter bytes are appended here.
        return super.getParametersString() + strings[2]
            + (parameter != null ? strings[1] : "");
    }

    /**
     * Only a one-character input is changed, XORed with 0x25.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length != 1) { return chars; }
        chars[0] = (char) (chars[0] ^ 0x25);
        return chars;
    }

    /**
     * Each char is XORed in place with a mask chosen by index mod 5, then the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x25;
                    break;
                case 1:
                    mask = 0x0A;
                    break;
                case 2:
                    mask = 0x24;
                    break;
                case 3:
                    mask = 0x5C;
                    break;
                default:
                    mask = 0x25;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    static {
        encodingName = xorDecode(xorChars(""));
        strings = new String[] {
            /* 0 */ xorDecode(xorChars("")),
            /* 1 */ xorDecode(xorChars("")),
            /* 2 */ xorDecode(xorChars("")),
        };
        // This must run after strings is assigned, because it reads strings[0]; moved above, it
        // would index a null array.
        encodingBytes = StringTools.encode(encodingName, strings[0]);
    }
}
