/*
 * Serves three session-bound messages: upload, cancel and progress. An upload walks every
 * multipart file, checks permission and security, and streams the file into the virtual file
 * system through a Responder watched by an UploadListener. It fires the started and written events
 * and turns each kind of failure into an error key on the ResponseResult, then renders one of two
 * JSP views. The UploadProgressToken found through the RequestContext is the shared state. Upload
 * creates it. The file loop polls it for cancellation, the cancel message sets it, and at the end
 * it is either completed or used to delete a cancelled file.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.TextLineTransferFilter;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadProgressMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.ActionDeniedException;
import com.elrorio.inet.vfs.UploadStartedEvent;
import com.elrorio.inet.vfs.FileOffsetEvent;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler
	extends AbstractMessageHandler
	implements UploadMsg.Handler, UploadCancelMsg.Handler,
		UploadProgressMsg.Handler {

	/**
	 * MODE_PARAM names the request parameter that isAsciiMode compares, without regard to case,
	 * against ASCII_MODE_VALUE.
	 */
	private static final String MODE_PARAM = unmask(toChars(""));
	private static final String ASCII_MODE_VALUE = unmask(toChars(""));
	
	// Encoded string table, decoded when the class is loaded
	private static final String[] STRINGS = new String[] {
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
	};

    /**
     * A single-character input is XORed with 54 here. With unmask's key 108 at index 0, the total
     * XOR is 54 ^ 108 = 90.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 54;
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String unmask(char[] value) {
        // Works in place. Keys cycle 108, 114, 23, 12, 54, so index 6 uses 6 % 5 = 1, which gives
        // key 114.
        char[] chars = value;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char value1 = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (value1 ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Each message class is recorded under its own table key and bound to this instance, so all
     * three handle overloads below are reachable.
     */
    public void handle(BindEvent bindEvent) {
		Session session = bindEvent.getSession();
		session.setAttribute(STRINGS[5], UploadMsg.class);
		session.bind(UploadMsg.class, this);
		session.setAttribute(STRINGS[7], UploadCancelMsg.class);
		session.bind(UploadCancelMsg.class, this);
		session.setAttribute(STRINGS[6], UploadProgressMsg.class);
		session.bind(UploadProgressMsg.class, this);
	}

	public void handle(UploadMsg message) {
		Session session = message.getSession();
		HttpServletRequest request = message.getRequest();
		ResponseResult result = message.getResult();
		RequestContext request2 = message.getRequestContext();
		ResponseContext response = message.getResponseContext();
		
		// A request that is not multipart skips straight to clearing form data and rendering, and
		// the result keeps whatever state it already had.
		if (request instanceof MultipartHttpServletRequest) {
			Map files = ((MultipartHttpServletRequest)request).getFileMap();
			if (files.isEmpty()) {
				result.setErrorKey(STRINGS[8]);
			}
			else {
				for (Iterator iterator = files.values().iterator(); iterator.hasNext(); ) {
					// Each map value is taken to be an array of MultipartFile; any other type
					// fails the cast.
					MultipartFile[] fileArray = (MultipartFile[]) iterator.next();
					// Cancellation is checked before each file, so a cancel stops the files not
					// yet started, and every later inner loop exits at once.
					for (int i = 0; i < fileArray.length && !isUploadCancelled(request2); ++i) {
						upload(session, fileArray[i], request2, response);
					}
				}
			}
		}
		// Form data is removed whether or not any file failed.
		clearFormData(request2);

		// Any error key set by upload selects the error JSP.
		String jsp = result.isError() ? STRINGS[10] : STRINGS[9];
		View view = new JstlView(jsp);
		view.addObject(result);
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	/**
	 * Marking the token cancelled makes a running upload delete its partial file in
	 * setUploadComplete.
	 */
	public void handle(UploadCancelMsg message) {
		setUploadCanceled(message.getRequestContext());
		clearFormData(message.getRequestContext());
		View view = createListView(message);
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	public void handle(UploadProgressMsg message) {
		// Without an authentication token, the client gets the error view instead of progress.
		boolean authToken = (message.getRequestContext()
			.getAuthentication() != null);
		View view = (!authToken) ? new UploadErrorView() :
			new UploadProgressView();
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	private void upload(
		Session session,
		MultipartFile multipartFile,
		RequestContext requestContext,
		ResponseContext responseContext) {
		ResponseResult result = responseContext.getResult();
		// These early returns happen before the token is looked up, so setUploadComplete is not
		// run for them.
		if (!isValid(multipartFile)) {
			result.setErrorKey(STRINGS[2]);
			return;
		}

		// A token that is still copying means another upload is active for this context, so this
		// file is rejected.
		if (isUploadInProgress(requestContext)) {
			result.setErrorKey(STRINGS[0]);
			return;
		}

        long size = multipartFile.getSize();

        VirtualFile file = null;
        InputStream is = null;
        OutputStream os = null;

		try {

			file = getVFS(session).getFile(multipartFile.getName());
			// Permission and security are checked before any stream is opened. A failure jumps to
			// the catch blocks with file already set.
			checkOperationPermission(session, file);
			checkSecurity(file, requestContext.getRequest());

			Responder responder = (isAsciiMode(requestContext)) ?
				new TextLineTransferFilter() : new StreamTransfer();

			is = multipartFile.getInputStream();
			os = file.getOutputStream(0);

			// This is the only path that creates a token. Giving it the source stream and the
			// declared size lets the progress view follow the copy.
			UploadProgressToken progressToken =
				getUploadProgressToken(requestContext, true);
			progressToken.setFile(file.getPath(), multipartFile.getSize());
			progressToken.setSource(is);
			UploadListener listener = new UploadListener(session,
				getAccount(session), file, progressToken);

			new UploadStartedEvent(session, getAccount(session), file).fire();
			// An error reported to transferCompleted is kept in the listener and thrown below,
			// after the written event has been fired.
			responder.transferInverse(is, os, listener);

			FileUploadData uploadData = getFileUploadData(multipartFile.getName(), requestContext);
			// The event carries the declared multipart size, not the transferred count, together
			// with the listener's success flag.
			fireFileWrittenEvent(session, file, size, listener.isSuccess(), uploadData);
			if (!listener.isSuccess()) {
				throw listener.getError();
			}
		}
		catch (SecurityException e) {
			// SecurityException and PermissionException share one error key. ActionDeniedException
			// gets its own key, and everything else falls to the generic key.
			result.setErrorKey(STRINGS[3]);
		}  catch(ActionDeniedException e) {
            result.setErrorKey(STRINGS[1]);
        } catch (PermissionException e) {
			result.setErrorKey(STRINGS[3]);
		}
		catch(Throwable ex) {
			result.setErrorKey(STRINGS[4]);
		}
		finally {
			// Streams are closed and the token is finished on every path, including failures after
			// the file lookup.
			IOTools.close(is);
			IOTools.close(os);
			setUploadComplete(requestContext, file);
		}
	}

	private FileUploadData getFileUploadData(String virtualFileName, RequestContext requestContext) {
		FormData formData = (FormData) requestContext
                .getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
		// Returns null when no form data is stored in the HTTP session.
		return (formData != null) ? formData.getFileData(virtualFileName) : null;
	}

	private void clearFormData(RequestContext requestContext) {
		requestContext.removeHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
	}

	private void fireFileWrittenEvent(
		Session session,
		VirtualFile file,
		long bytes,
		boolean success,
		FileUploadData uploadData) {
		FileOffsetEvent offsetEvent = new FileOffsetEvent(
			session,
			getAccount(session),
			file,
			bytes,
			success);

		// The form name goes under one fixed key. Each field's key is formatted from the form name
		// and the field name, and holds that field's value.
		if (uploadData != null) {
			offsetEvent.setProperty(STRINGS[12], uploadData.getForm());
			for (String name : uploadData.getNames()) {
				String key = String.format(STRINGS[11],
					uploadData.getForm(), name);
				offsetEvent.setProperty(key, uploadData.getValue(name));
			}
		}

		offsetEvent.execute();
	}

	private void checkOperationPermission(Session session, VirtualFile file)
		throws PermissionException, ActionDeniedException {
		try {
			// The check counts the files this session has already uploaded. UploadEvent is posted
			// only if the check passes.
			WebSessionParameters.getTransferLimits(session).checkUpload(file,
				WebSessionParameters.getUploadedFiles(session));
			session.post(new UploadEvent(getAccount(session),
				file));
		}

         catch(ActionDeniedException ex) {
             // Rethrown unchanged so that upload can map it to its own error key. Any other
             // exception is wrapped in PermissionException.
             throw ex;
		}
		catch(Exception ex) {
			throw new PermissionException(ex);
		}
	}

	private boolean isValid(MultipartFile file) {
		return (file != null) ? StringTools.isValidString(file.getName()) : false;
	}

	private boolean isAsciiMode(RequestContext requestContext) {
		// equalsIgnoreCase returns false for a null argument, so a missing parameter selects
		// stream transfer.
		return ASCII_MODE_VALUE.equalsIgnoreCase(
			requestContext.getParameter(MODE_PARAM));
	}

	private UploadProgressToken getUploadProgressToken(
		RequestContext context, boolean create) {
		UploadProgressToken token = UploadProgressToken.getToken(context);
		// With create false this returns null when no token exists, which the callers below treat
		// as not copying, not cancelled, or nothing to do.
		return (token != null) ? token : (create) ?
			UploadProgressToken.newInstance(context) : token;
	}

	private boolean isUploadInProgress(RequestContext context) {
		UploadProgressToken token = getUploadProgressToken(context, false);
		return (token != null) ? token.isCopying() : false;
	}

	private boolean isUploadCancelled(RequestContext context) {
		UploadProgressToken token = getUploadProgressToken(context, false);
		return (token != null) ? token.isCancelled() : false;
	}

	private void setUploadCanceled(RequestContext context) {
		UploadProgressToken token = getUploadProgressToken(context, false);
		if (token != null) {
			token.setCanceled();
		}
	}

	private void setUploadComplete(RequestContext context, VirtualFile file) {
		UploadProgressToken token = getUploadProgressToken(context, false);
		if (token == null) {
			return;
		}

		// A cancelled upload's file is deleted, and a failed delete is only logged. Otherwise the
		// token is marked complete.
		if (token.isCancelled()) {
			try {
				file.delete(true);
			}
			catch(Exception ex) {
				Logger.getAnonymousLogger().warning(STRINGS[13] + ex.getMessage());
			}
		}

		else {
			token.setComplete();
		}
	}

}
