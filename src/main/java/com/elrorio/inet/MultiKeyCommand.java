package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class MultiKeyCommand extends PendingMessage {

    private final byte[] primaryKey;
    private final byte[] secondaryKey;
    private final byte[] thirdKey;
    private final byte[] fourthKey;
    private final byte[] fifthKey;
    private final byte[] sixthKey;
    private final byte[] seventhKey;
    private final byte[] eighthKey;
    private final byte[] ninthKey;
    private final byte[] tenthKey;
    private final byte[] eleventhKey;
    private final boolean enabled;
    private final long timestamp;

    private static final String[] strings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    public static final int KEY_LENGTH = 16;

    public MultiKeyCommand(Session aConnection, byte[] aPrimaryKey, byte[] aSecondaryKey,
                           byte[] aThirdKey, byte[] aFourthKey, byte[] aFifthKey, byte[] aSixthKey,
                           byte[] aSeventhKey, byte[] anEighthKey, byte[] aNinthKey, byte[] aTenthKey,
                           byte[] anEleventhKey, boolean anEnabled, long aTimestamp) {
        super(aConnection);
        Assert.notNull(aPrimaryKey);
        primaryKey = aPrimaryKey;
        Assert.notNull(aSecondaryKey);
        secondaryKey = aSecondaryKey;
        Assert.notNull(aThirdKey);
        thirdKey = aThirdKey;
        Assert.notNull(aFourthKey);
        fourthKey = aFourthKey;
        Assert.notNull(aFifthKey);
        fifthKey = aFifthKey;
        Assert.notNull(aSixthKey);
        sixthKey = aSixthKey;
        Assert.notNull(aSeventhKey);
        seventhKey = aSeventhKey;
        Assert.notNull(anEighthKey);
        eighthKey = anEighthKey;
        Assert.notNull(aNinthKey);
        ninthKey = aNinthKey;
        Assert.notNull(aTenthKey);
        tenthKey = aTenthKey;
        Assert.notNull(anEleventhKey);
        eleventhKey = anEleventhKey;
        enabled = anEnabled;
        timestamp = aTimestamp;
    }

    private static byte[] randomBytes() {
        byte[] keyBytes = new byte[KEY_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyBytes);
        return keyBytes;
    }

    public MultiKeyCommand(Session aConnection, String[] aSecondaryKey,
                           String[] aThirdKey, String[] aFourthKey, String[] aFifthKey,
                           String[] aSixthKey, String[] aSeventhKey, String[] anEighthKey,
                           String[] aNinthKey, String[] aTenthKey, String[] anEleventhKey,
                           boolean anEnabled, long aTimestamp) {
        this(aConnection, randomBytes(), NameList.encode(aSecondaryKey), NameList.encode(aThirdKey),
                NameList.encode(aFourthKey), NameList.encode(aFifthKey), NameList.encode(aSixthKey),
                NameList.encode(aSeventhKey), NameList.encode(anEighthKey), NameList.encode(aNinthKey),
                NameList.encode(aTenthKey), NameList.encode(anEleventhKey), anEnabled, aTimestamp);
    }

    public byte[] getPrimaryKey() {
        return primaryKey;
    }

    public byte[] getSecondaryKey() {
        return secondaryKey;
    }

    public String[] getSecondaryKeyStrings() {
        return NameList.decode(secondaryKey);
    }

    public byte[] getThirdKey() {
        return thirdKey;
    }

    public String[] getThirdKeyStrings() {
        return NameList.decode(thirdKey);
    }

    public byte[] getFourthKey() {
        return fourthKey;
    }

    public String[] getFourthKeyStrings() {
        return NameList.decode(fourthKey);
    }

    public byte[] getFifthKey() {
        return fifthKey;
    }

    public String[] getFifthKeyStrings() {
        return NameList.decode(fifthKey);
    }

    public byte[] getSixthKey() {
        return sixthKey;
    }

    public String[] getSixthKeyStrings() {
        return NameList.decode(sixthKey);
    }

    public byte[] getSeventhKey() {
        return seventhKey;
    }

    public String[] getSeventhKeyStrings() {
        return NameList.decode(seventhKey);
    }

    public byte[] getEighthKey() {
        return eighthKey;
    }

    public String[] getEighthKeyStrings() {
        return NameList.decode(eighthKey);
    }

    public byte[] getNinthKey() {
        return ninthKey;
    }

    public String[] getNinthKeyStrings() {
        return NameList.decode(ninthKey);
    }

    public byte[] getTenthKey() {
        return tenthKey;
    }

    public String[] getTenthKeyStrings() {
        return NameList.decode(tenthKey);
    }

    public byte[] getEleventhKey() {
        return eleventhKey;
    }

    public String[] getEleventhKeyStrings() {
        return NameList.decode(eleventhKey);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getName() {
        return strings[13];
    }

    @Override
    public String getParametersString() {
        return strings[2] + id + strings[0] + NameList.format(secondaryKey) +
                strings[11] + NameList.format(thirdKey) + strings[6] + NameList.format(fourthKey) + strings[8] +
                NameList.format(fifthKey) + strings[5] + NameList.format(sixthKey) + strings[4] +
                NameList.format(seventhKey) + strings[12] + NameList.format(eighthKey) + strings[9] +
                NameList.format(ninthKey) + strings[1] + NameList.format(tenthKey) + strings[10] +
                NameList.format(eleventhKey) + strings[3] + enabled + strings[7] + timestamp;
    }

    @Override
    protected void accept(EventHandler aHandler) {
        ((Visitor)aHandler).visit(this);
    }

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x7;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x6e; break;
                case 1 : key = 0x73; break;
                case 2 : key = 0x4f; break;
                case 3 : key = 0x1a; break;
                default: key = 0x7;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
