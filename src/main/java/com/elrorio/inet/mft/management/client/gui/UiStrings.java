package com.elrorio.inet.mft.management.client.gui;

public class UiStrings
{
    public static final String valueA;
    public static final String valueB = decodeChars(toXorChars(""));
    public static final String valueC;
    public static final String valueD;
    public static final String valueE = decodeChars(toXorChars(""));
    public static final String valueF;
    public static final String valueG;
    public static final String valueH;
    public static final String valueI = decodeChars(toXorChars(""));
    public static final String valueJ = decodeChars(toXorChars(""));
    public static final String valueK;
    public static final String valueL;

    private UiStrings()
    {
    }

	private static char[] toXorChars(String string)
	{
		char[] cipherText = string.toCharArray();
		if (cipherText.length == 1)
		{
			cipherText[0] ^= '\u0006';
		}
		return cipherText;
	}

	private static String decodeChars(char[] cipherText)
	{
		char[] recovered = cipherText;
		for (int i = 0, len = recovered.length; i < len; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = '\u0075';
					break;
				case 1:
					key = '\u0035';
					break;
				case 2:
					key = '\u0016';
					break;
				case 3:
					key = '\u0060';
					break;
				default:
					key = '\u0006';
			}
			recovered[i] ^= key;
		}
		return new String(recovered).intern();
	}

	static
	{
		valueH = decodeChars(toXorChars(""));
		valueK = decodeChars(toXorChars(""));
		valueA = decodeChars(toXorChars(""));
		valueD = decodeChars(toXorChars(""));
		valueG = decodeChars(toXorChars(""));
		valueF = decodeChars(toXorChars(""));
		valueL = decodeChars(toXorChars(""));
		valueC = decodeChars(toXorChars(""));
	}
}
