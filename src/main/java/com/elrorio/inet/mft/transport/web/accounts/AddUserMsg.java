/*
 * Carries the form data for creating a user account as typed values. These are checkbox flags, a
 * group, an expiry date, a root path, and three quotas for uploads, downloads and combined
 * transfers, each with a size, a reset period and an enable flag. Sizes arrive in megabytes and
 * periods in days; getLongParameter parses them, returning -1 on bad input, and they are scaled to
 * bytes and milliseconds. accept hands the message to an EventHandler that must implement the
 * nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {
    public static final String PARAM_PASSWORD_CONFIRM = xorDecode(xorToChars(""));
    public static final String PARAM_ASSIGN_TO_GROUP = xorDecode(xorToChars(""));
    public static final String PARAM_GROUP = xorDecode(xorToChars(""));
    public static final String PARAM_EXPIRES_ON_DATE = xorDecode(xorToChars(""));
    public static final String PARAM_EXPIRATION_DATE = xorDecode(xorToChars(""));
    public static final String PARAM_ENABLED = xorDecode(xorToChars(""));
    public static final String PARAM_SECURED = xorDecode(xorToChars(""));
    public static final String PARAM_ALLOW_PASSWORD_CHANGE = xorDecode(xorToChars(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = xorDecode(xorToChars(""));
    public static final String PARAM_USE_PHONE_AUTH = xorDecode(xorToChars(""));
    public static final String PARAM_PATH = xorDecode(xorToChars(""));
    public static final String PARAM_UPLOADS_QUOTA = xorDecode(xorToChars(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = xorDecode(xorToChars(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = xorDecode(xorToChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA = xorDecode(xorToChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = xorDecode(xorToChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = xorDecode(xorToChars(""));
    public static final String PARAM_TRANSFERS_QUOTA = xorDecode(xorToChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = xorDecode(xorToChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = xorDecode(xorToChars(""));
    /**
     * Equals 1048576, an int; multiplying it by a long in getBytesParameter promotes the product
     * to long, which avoids int overflow.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;
    private static final String messageName = xorDecode(xorToChars(""));

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    public boolean isAssignToGroup() {
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName() {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate() {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    /**
     * Parses with the caller's formatter and throws ParseException when the text does not match
     * that format.
     */
    public Date getExpirationDate(DateFormat formatter) throws ParseException {
        String dateString = requestContext.getParameter(PARAM_EXPIRATION_DATE);
        return formatter.parse(dateString);
    }

    public boolean isEnabled() {
        return getBooleanParameter(PARAM_ENABLED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isAllowedPasswordChange() {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

    public boolean isEnabledEmailFileTransfer() {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public boolean isUsePhoneAuthentication() {
        return getBooleanParameter(PARAM_USE_PHONE_AUTH);
    }

    public String getRootPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isUploadsQuotaEnabled() {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes() {
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod() {
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }

    public boolean isDownloadsQuotaEnabled() {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes() {
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod() {
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    public boolean isTransfersQuotaEnabled() {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes() {
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod() {
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }

    private long getBytesParameter(String name) {
        // For example, 5 MB gives 5 * 1048576 = 5242880 bytes, while an unparseable value becomes
        // -1 * 1048576 = -1048576 rather than -1.
        return getLongParameter(name) * BYTES_PER_MB;
    }

    private long getPeriodParameter(String name) {
        // Converts days to milliseconds at 86400000 per day, evaluated left to right in long
        // arithmetic. For example, 30 days gives 2592000000 without overflow, and -1 becomes
        // -86400000.
        return getLongParameter(name) * 1000 * 60 * 60 * 24;

    }

    private boolean getBooleanParameter(String name) {
        // Checkbox semantics: any present value, even an empty string or "false", counts as true,
        // and only an absent parameter is false.
        return requestContext.getParameter(name) != null;
    }

    private long getLongParameter(String name) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so a missing parameter
            // also yields -1.
            return Long.parseLong(requestContext.getParameter(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Double dispatch: the cast throws ClassCastException if the given handler does not implement
     * AddUserMsg.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // Prepares an encoded string constant for decoding.
    private static char[] xorToChars(final String encrypted) {
        final char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(final char[] encoded) {
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char encodedChar = encoded[i];
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 92;
                    break;

                case 1:
                    xorValue = 61;
                    break;

                case 2:
                    xorValue = 44;
                    break;

                case 3:
                    xorValue = 45;
                    break;

                default:
                    xorValue = 52;
                    break;

            }
            encoded[i] = (char) (encodedChar ^ xorValue);
        }

        return new String(encoded).intern();
    }

    /**
     * Implemented by the handler that processes add-user requests; accept calls its handle method
     * with this message.
     */
    public interface Handler extends EventHandler {
        void handle(AddUserMsg message);
    }
}
