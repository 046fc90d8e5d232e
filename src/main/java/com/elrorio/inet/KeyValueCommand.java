package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Outgoing message that carries a mode number and a key/value pair as byte arrays for a resource
 * id. The String constructor encodes both with the same argument, strings[5], that getKeyString
 * and getValueString pass when decoding, so a text pair reads back unchanged. accept dispatches
 * the message to a KeyValueVisitor.
 */
public class KeyValueCommand extends PendingMessage {

    /**
     * Named mode values run from 0 to 8, but neither constructor checks mode against them.
     */
    public static final int KIND_ZERO = 0;

    public static final int KIND_ONE = 1;

    public static final int KIND_TWO = 2;

    public static final int KIND_THREE = 3;

    public static final int KIND_FOUR = 4;

    public static final int KIND_FIVE = 5;

    public static final int KIND_SIX = 6;

    public static final int KIND_SEVEN = 7;

    public static final int KIND_EIGHT = 8;

    private final int mode;

    private final byte[] key;

    private final byte[] value;

    private static final String[] strings = {
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")) };

    /**
     * Both arrays must be non-null or Assert throws. They are stored as given, not copied, so
     * later changes by the caller show through getKey and getValue.
     */
    public KeyValueCommand(Session s, long rsrcId, int mode, byte[] k, byte[] v) {
        super(s, rsrcId);
        this.mode = mode;
        Assert.notNull(k);
        key = k;
        Assert.notNull(v);
        value = v;
    }

    public KeyValueCommand(Session session, long rsrcId, int mode, String key, String value) {
        this(session, rsrcId, mode, StringTools.encode(key, strings[5]), StringTools.encode(value, strings[5]));
    }

    public int getMode() {
        return mode;
    }

    public byte[] getKey() {
        return key;
    }

    public String getKeyString() {
        return StringTools.decode(key, strings[5]);
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueString() {
        return StringTools.decode(value, strings[5]);
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // The parts run: strings[3], id, strings[0], mode, strings[1], key text, strings[2], value
        // text. With id 5 and mode 2, the digit 5 follows the first separator and 2 follows the
        // second. The key and value are decoded again on every call.
        return strings[3] + id + strings[0] + mode + strings[1] + getKeyString() + strings[2] + getValueString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeyValueVisitor) handler).visit(this);
    }

	/**
	 * One-character literals get the index-4 constant applied here before decodeString; longer
	 * ones pass through.
	 */
	private static char[] toChars(String s) {
		char[] tc = s.toCharArray();
		if (tc.length == 1)
			tc[0] ^= 0x53;
		return tc;
	}

	// XOR-decodes an obfuscated literal
	private static String decodeString(char[] dc) {
		// XORs each char in place with the constant for its index mod 5 and returns the interned
		// result.
		char[] tc = dc;
		int tl = tc.length;
		for (int i = 0; i < tl; ++i) {
			switch (i % 5) {
			case 0:
				tc[i] ^= 0x4e;
				break;
			case 1:
				tc[i] ^= 0x4f;
				break;
			case 2:
				tc[i] ^= 0x22;
				break;
			case 3:
				tc[i] ^= 0x6a;
				break;
			default:
				tc[i] ^= 0x53;
				break;
			}
		}
		return new String(tc).intern();
	}
}
