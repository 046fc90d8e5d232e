package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines the ChannelOpenFailureMessage class.
 */
public class ChannelOpenFailureMessage extends ByteRecordBase implements ChannelVisitable
{
    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    /**
     * Packet type marker
     */
    public static final int MSG_CHANNEL_OPEN_FAILURE = 92;

    /**
     * Reason
     */
    public static final int ADMINISTRATIVELY_PROHIBITED = 1;
    /**
     * Reason
     */
    public static final int CONNECT_FAILED = 2;
    /**
     * Reason
     */
    public static final int UNKNOWN_CHANNEL_TYPE = 3;
    /**
     * Reason
     */
    public static final int RESOURCE_SHORTAGE = 4;

    //--------------------------------------------------------------------------
    // Instance Variables
    //--------------------------------------------------------------------------
    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;

    private static final String strings[] = {
        decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
        decrypt(decrypt("")), decrypt(decrypt(""))
    };

    /**
     * Loads a ChannelOpenFailureMessage from an InputStream
     *
     * @param in the InputStream containing the encoded message
     *
     * @return the ChannelOpenFailureMessage instance read from the stream
     *
     * @throws java.io.IOException
     *            if an I/O error occurs, or the message format is invalid
     */
    public static ChannelOpenFailureMessage readFrom(final InputStream in)
            throws IOException
    {
        Assert.notNull(in);
        final long recipientChannel = UnsignedInt.readUnsignedIntValue(in);
        final long reasonCode = UnsignedInt.readUnsignedIntValue(in);
        final String additionalInfo = new String(BinaryIo.readBytes(in), strings[0]);
        final String languageTag = new String(BinaryIo.readBytes(in), strings[0]);
        
        return new ChannelOpenFailureMessage(recipientChannel, reasonCode,
            additionalInfo, languageTag);
    }

    /**
     * Constructs a ChannelOpenFailureMessage
     *
     * @param recipientChannel
     *            the local channel number
     * @param reasonCode
     *            the reason why the channel failed to open
     * @param additionalInfo
     *            additional textual information about the failure
     * @param languageTag
     *            language tag for translating additionalInfo
     */
    public ChannelOpenFailureMessage(final long recipientChannel,
                                     final long reasonCode, final String additionalInfo,
                                     final String languageTag)
    {
        super(MSG_CHANNEL_OPEN_FAILURE);

        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    /**
     * Writes this ChannelOpenFailureMessage instance to an OutputStream
     *
     * @param out
     *            the OutputStream to which this instance is to be written
     *
     * @throws java.io.IOException
     */
    @Override
    public void writeTo(final OutputStream out)
            throws IOException
    {
        super.writeTo(out);
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, out);
        UnsignedInt.writeUnsignedIntChecked(reasonCode, out);
                
        BinaryIo.writeBytes(additionalInfo.getBytes(strings[0]), out);

        BinaryIo.writeBytes(languageTag.getBytes(strings[0]), out);

    }

    /**
     * @return Returns the recipientChannel.
     */
    public long getRecipientChannel()
    {
        return recipientChannel;
    }

    /**
     * @return Returns the reasonCode.
     */
    public long getReasonCode()
    {
        return reasonCode;
    }

    /**
     * @return Returns the additionalInfo.
     */
    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    /**
     * @return Returns the languageTag.
     */
    public String getLanguageTag()
    {
        return languageTag;
    }

    /**
     * Attaches the supplied ChannelPacketVisitor to the supplied context
     * object
     *
     * @param aVisitor
     *            the ChannelPacketVisitor to be accepted
     */
    public void accept(final ChannelPacketVisitor aVisitor)
    {
        Assert.notNull(aVisitor);
        aVisitor.visit(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
    	final int flags = ChannelMessage.flags;
        final StringBuffer buffer = new StringBuffer();
        
        buffer.append(strings[2]);
        buffer.append(strings[3] + recipientChannel);
        buffer.append(strings[4] + reasonCode);
        buffer.append(strings[1] + additionalInfo);
        buffer.append("" + languageTag + "");
        
        String ret = super.toString();
        if (flags != 0) AbstractEvent.counter++;
        return ret;
    }
    private static char[] decrypt(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x30);
        return chars;
    }

    private static String decrypt(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 77 : j % 5 == 1 ? 16 : j % 5 == 2 ? 25 : j % 5 == 3 ? 86 : 48));

        return (new String(result)).intern();
    }
}
