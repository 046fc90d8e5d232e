/*
 * Reports an upload's progress as JavaScript function calls, based on the progress token kept in
 * the request context. prepareWriter picks a single state handler from the token's state: pending,
 * uploading, copying, or complete, which also writes a final copy progress call. Handlers build
 * localized messages from the token's byte counts, speed and times, formatted by a shared
 * SizeFormat and a time MessageFormat. A missing token yields an error call, and the complete
 * state removes the token once its calls are written.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.SizeFormat;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadProgressView extends JavaScriptView {

    /**
     * Speed is multiplied by this before formatting; for example, 1000 becomes 1024.0.
     */
    private static final double SPEED_FACTOR = 1.024d;

    private final SizeFormat sizeFormat = new SizeFormat();
    /**
     * Static strings are initialized when the class loads, before any instance exists, so index 2
     * can serve as the hours, minutes and seconds pattern here.
     */
    private final MessageFormat timeFormat = new MessageFormat(strings[2]);

    /**
     * Indices 0 through 12 are used below as function names passed to writeFunction, as message
     * keys, or as the time pattern.
     */
    private static final String[] strings = {decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), decodeToString(encodeToChars("")), };

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext requestContext = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);

        if (token == null) {
            onError(writer, requestContext);

        } else {
            // The order of these checks matters: pending counts only when it is also
            // indeterminate, and otherwise the token falls through to the uploading, copying and
            // complete tests.
            if (token.isPending() && token.isIndeterminate()) {
                onUploadPending(writer);
            } else if (token.isUploading()) {
                onUploadProgress(writer, requestContext, token);
            } else if (token.isCopying()) {
                onCopyProgress(writer, requestContext, token);
            } else if (token.isComplete()) {
                onCopyProgress(writer, requestContext, token);
                onComplete(writer, requestContext);

            } else {
                // A token that matches none of the states is treated as a programming error rather
                // than reported to the client.
                throw new IllegalStateException();
            }
        }
    }

    private void onUploadPending(JavaScriptWriter writer) {
        writer.writeFunction(strings[11]);
    }

    private void onComplete(JavaScriptWriter writer, RequestContext requestContext) {
        writer.writeFunction(strings[5]);

        // Removal comes after the write, so the completion call is still produced for this
        // request.
        UploadProgressToken.removeToken(requestContext);
    }

    private void onError(JavaScriptWriter writer, RequestContext requestContext) {
        writer.writeFunction(strings[8], requestContext.getMessage(strings[9]));
    }

    private void onUploadProgress(JavaScriptWriter writer, RequestContext requestContext, UploadProgressToken token) {
        writer.writeFunction(strings[0], token.getProgressPercent(), getUploadProgressMessage(token, requestContext), getTimeMessage(token, requestContext));
    }

    private void onCopyProgress(JavaScriptWriter writer, RequestContext requestContext, UploadProgressToken token) {
        writer.writeFunction(strings[1], token.getProgressPercent(), getCopyProgressMessage(token, requestContext), getTimeMessage(token, requestContext));
    }

    private String getUploadProgressMessage(UploadProgressToken token, RequestContext requestContext) {
        long bytesRead = token.getBytesRead();
        long bytesTotal = token.getBytesTotal();

        // A total of -1 means the size is unknown, so a different message is used, with no total
        // and no percentage.
        if (bytesTotal == -1) {
            return requestContext.getMessage(strings[4], formatSize(bytesRead), getSpeedMessage(token, requestContext));
        }

        return requestContext.getMessage(strings[3], formatSize(bytesRead), formatSize(bytesTotal), token.getProgress(), getSpeedMessage(token, requestContext));
    }

    private String getCopyProgressMessage(UploadProgressToken token, RequestContext requestContext) {
        return requestContext.getMessage(strings[10], token.getFilename(), formatSize(token.getBytesRead()), formatSize(token.getBytesTotal()), token.getProgress(), getSpeedMessage(token, requestContext));
    }

    private String getSpeedMessage(UploadProgressToken token, RequestContext requestContext) {
        return requestContext.getMessage(strings[12], token.getSpeed() * SPEED_FACTOR);
    }

    private String getTimeMessage(UploadProgressToken token, RequestContext requestContext) {
        long elapsedTime = token.getElapsedTime();
        long remainingTime = token.getRemainingTime();

        // A remaining time of -1 switches to the message that shows only the elapsed time.
        if (remainingTime == -1) {
            return requestContext.getMessage(strings[6], formatTime(elapsedTime));
        }

        return requestContext.getMessage(strings[7], formatTime(elapsedTime), formatTime(remainingTime));
    }

    private String formatSize(long size) {
        // SizeFormat is given a boxed Long.
        return sizeFormat.format(new Long(size));
    }

    private String formatTime(long time) {
        // Converts milliseconds into hours, minutes and seconds; for example, 3,725,000 ms gives
        // 1, 2 and 5. Hours wrap at 24, so 25 hours shows as 1.
        int hours = (int) ((time / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((time / (1000 * 60)) % 60);
        int seconds = (int) ((time / 1000) % 60);

        return timeFormat.format(new Object[] {new Integer(hours), new Integer(minutes), new Integer(seconds)});
    }

    /**
     * XOR helpers that produce the constant string table at class load.
     */
    private static String decodeToString(char[] buf) {int sz = buf.length;for (int i=0;sz>i;i++) {buf[i] ^= ((((i)%5))==(3)?(16):((((i)%5))==(1)?(2):((((i)%5))==(2)?(49):((((i)%5))==(4)?(18):(37)))));}return new String(buf).intern();}private static char[] encodeToChars(String s){char[] data=s.toCharArray();if (data.length==1)data[0]^=18;return data;}
}
