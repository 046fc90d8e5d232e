package com.elrorio.inet.expect;

public class RequestException extends ExpectException
{
    private transient ExpectSession m_request;
    private static final String[] strings;
    
    public RequestException(ExpectSession request) {
        super(RequestException.strings[1] + request.getTimeout() + RequestException.strings[0]);
        this.m_request = request;
    }
    
    public ExpectSession getRequest() {
        return this.m_request;
    }
    
    static {
        strings = new String[] { decodeString(toChars("")), decodeString(toChars("")) };
    }
    
    private static char[] toChars(final String s) {
        final char[] array = s.toCharArray();
        if (array.length == 1) {
            final int n = 0;
            array[n] ^= '\u0005';
        }
        return array;
    }
    
    // Removes the rotating XOR mask from an embedded string.
    private static String decodeString(final char[] array) {
        for (int n = 0; n < array.length; ++n) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 5;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }
}
