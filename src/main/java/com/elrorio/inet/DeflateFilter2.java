package com.elrorio.inet;

/**
 * <CODE>DeflateFilter</CODE> is a transport filter that deflates or inflates
 * transported data through a <CODE>ZStream</CODE>.
 * <p/>
 */
public class DeflateFilter2 extends AbstractCipher
{
    public static final String NAME = decodeString(stringToChars(""));
    private static final int BUFFER_SIZE = 131072;
    private boolean compressMode = false;
    private final ZStream zStream =
        new ZStream();

    private final byte[] outBuffer = new byte[BUFFER_SIZE];
    private static final String errorMessage =
            decodeString(stringToChars(""));
    /**
     * Construct a new <CODE>DeflateFilter</CODE> object in either deflate or
     * inflate mode.
     * @param compressMode true to deflate, or false to inflate
     */
    public DeflateFilter2(boolean compressMode)
    {
        super(NAME);
    
        this.compressMode = compressMode;
    
        if(this.compressMode)
        {
            this.zStream.deflateInit(-1);
    
            if(ZStream.modeFlag == 0)
            {
                return;
            }
        }

        this.zStream.inflateInit();
    }
    /**
     * Start deflating.
     */
    public void startDeflate()
    {
        zStream.deflateInit(-1);
        compressMode = true;
    }
    /**
     * Stop deflating (start inflating).
     */
    public void stopDeflate()
    {
        zStream.inflateInit();
        compressMode = false;
    }
    /**
     * The name of the filter.
     * @return the name of this filter
     */
    @Override
    public String getName()
    {
        return NAME;
    }
    /**
     * Transform the given bytes.
     * @param source the source data
     * @return the filtered data
     * @throws RuntimeException if an underlying error occurs
     */
    @Override
    public byte[] transform(byte[] source)
    {
        return transformRange(source, 0, source.length);
    }
    /**
     * Transform the given bytes.
     * @param source the source data
     * @param offset the offset into the source data
     * @param length the length of valid source data
     * @return the filtered data
     * @throws RuntimeException if an underlying error occurs
     */
    @Override
    public byte[] transformRange(byte[] source, int offset, int length)
    {
        zStream.nextIn = source;
        zStream.nextInIndex = offset;
        zStream.availIn = length;
        zStream.nextOut = outBuffer;
        zStream.nextOutIndex = 0;
        zStream.availOut = BUFFER_SIZE;
    
        int status = compressMode ?
            zStream.deflate(1) :
            zStream.inflate(1);

        if(status != 0)
        {
            throw new RuntimeException(errorMessage);
        }

        int written = BUFFER_SIZE - zStream.availOut;

        byte[] data = new byte[written];

        System.arraycopy(outBuffer, 0, data, 0, written);

        return data;
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ 'o');
        }
        
        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = '\u0010'; break;
                case 1: key = '`'; break;
                case 2: key = '0'; break;
                case 3: key = '['; break;
                default: key = 'o'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }
        
        return (new String(buf)).intern();
    }

}
