/*
 * Serves upload forms over HTTP in two steps. A GetUploadFormMessage renders the form page for the
 * first pending file, and each FormDataMessage stores the posted fields of one file, then either
 * forwards to the next file or finishes. Forms are found by name in a list held as a Session
 * attribute. Pending filenames and collected FormData live in HTTP session attributes, so state
 * carries across requests. handle(BindEvent) must run first to bind this handler to both message
 * types.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.util.LinkedList;
import java.util.List;

public class UploadFormMessageHandler
  implements MessageHandler, FormDataMessage.Handler, GetUploadFormMessage.Handler {

  /**
   * HTTP session key for the LinkedList of filenames still waiting for data.
   */
  public static final String REMAINING_FILES_SESSION_ATTRIBUTE =
      decodeToString (toXorChars (""));

  private static final String[] decodedStrings = {
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars (""))
  };

  /**
   * Stores each message class under a session attribute and binds this handler to that class.
   */
  public void handle(BindEvent event) {
    Session session = event.getSession();

    session.setAttribute (decodedStrings[6], GetUploadFormMessage.class);
    session.bind (GetUploadFormMessage.class, this);

    session.setAttribute (decodedStrings[5], FormDataMessage.class);
    session.bind (FormDataMessage.class, this);
  }

  public void handle(GetUploadFormMessage message) {
    RequestContext requestContext = message.getRequestContext();

    Form form = getForm (message.getForm(), message.getSession());
    // An unknown form name renders the error view and ends handling.
    if (form == null) {
      new JstlView(decodedStrings[2])
          .render (message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }

    // For a non-batch form, filenames are taken from the request only on a direct request; an
    // include or forward keeps the list already in the session, which is how a forward from
    // handle(FormDataMessage) shows the next file.
    if (!form.isBatch() && !isInternalResourceRequest (requestContext)) {
      setRemainigFiles (message.getFilenames(), requestContext);
    }

    LinkedList<String> remainingFiles = getRemainingFiles (requestContext);
    // The page receives the first pending filename, or null when nothing is pending.
    String filename = remainingFiles.isEmpty() ? null : remainingFiles.getFirst();

    View view = new JstlView(decodedStrings[0]);
    view.addObject (form);
    view.addObject (decodedStrings[1], filename);
    view.render (message.getRequest(), message.getResponse());

    message.setHandled();
  }

  public void handle(FormDataMessage message) {
    RequestContext requestContext = message.getRequestContext();

    Form form = getForm (message.getForm(), message.getSession());
    if (form == null) {
      new JstlView(decodedStrings[2])
          .render (message.getRequest(), message.getResponse());
      message.setHandled();
      return;
    }

    // Reuses the FormData already in the HTTP session, whichever form created it, or creates and
    // stores one.
    FormData formData = getFormData (form, requestContext);

    FileUploadData fileData = newFileUploadData (message);
    formData.setFileData (message.getFilename(), fileData);

    List<String> remainingFiles = getRemainingFiles (requestContext);
    // Changes the stored session list in place, because getRemainingFiles returns that list itself
    // when present; only the first match is removed.
    remainingFiles.remove (message.getFilename());

    // Example: for a non-batch form with files a and b pending, posting a leaves [b] and forwards
    // internally to the next page; posting b empties the list and renders the completion view.
    // Batch forms always get the completion view.
    boolean forwardRequest = !form.isBatch() && !remainingFiles.isEmpty();
    View view = forwardRequest ? new InternalResourceView(decodedStrings[3]) :
        new JstlView(decodedStrings[4]);

    view.render (message.getRequest(), message.getResponse());
    message.setHandled();
  }

  /**
   * Every parameter except form and filename becomes a field, with multiple values combined by
   * FileUploadData.setValue.
   */
  private FileUploadData newFileUploadData(FormDataMessage message) {
    FileUploadData data = new FileUploadData(message.getForm());
    for (String name : message.getParameterNames()) {
      data.setValue(name, message.getParameterValues(name));
    }
    return data;
  }

  private FormData getFormData(Form form, RequestContext requestContext) {
    FormData formData = (FormData) requestContext.getHttpSessionAttribute (
        FormData.SESSION_ATTRIBUTE);
    if (formData == null) {
      formData = new FormData(form.getName(), form.isBatch());
      requestContext.setHttpSessionAttribute(FormData.SESSION_ATTRIBUTE,
          formData);
    }
    return formData;
  }

  /**
   * Linear search by exact, case-sensitive name; returns null when nothing matches.
   */
  private Form getForm(String formName, Session session) {
    for (Form form : getUploadForms (session)) {
      if (form.getName().equals (formName)) {
        return form;
      }
    }
    return null;
  }

  /**
   * The stored list is returned live, so edits persist; when absent, a fresh empty list is
   * returned without being stored.
   */
  private LinkedList<String> getRemainingFiles(RequestContext context) {
    LinkedList<String> remainingFiles = (LinkedList<String>) context.getHttpSessionAttribute (
        REMAINING_FILES_SESSION_ATTRIBUTE);

    return remainingFiles != null ? remainingFiles : new LinkedList<String>();
  }

  /**
   * Copies the filenames into a new LinkedList that replaces any earlier pending list, so later
   * removals never touch the caller's list.
   */
  private void setRemainigFiles(List<String> files, RequestContext context) {
    context.setHttpSessionAttribute (
        REMAINING_FILES_SESSION_ATTRIBUTE, new LinkedList<String>(files));
  }

  private List<Form> getUploadForms(Session session) {
    return (List<Form>) session.getAttribute (decodedStrings[7]);
  }

  /**
   * Include and forward dispatches both count as internal requests.
   */
  private boolean isInternalResourceRequest(RequestContext context) {
    return WebTools.isIncludeRequest(context.getRequest()) ||
        WebTools.isForwardRequest(context.getRequest());
  }

  /**
   * Only a one-character text is changed, by XOR with 0x55.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x55;
    return chars;
  }

  /**
   * XORs each character with one of five constants picked by position modulo 5, then interns the
   * result.
   */
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      c ^= (
        (i % 5 == 0) ? 0x20 :
        (i % 5 == 1) ? 0x08 :
        (i % 5 == 2) ? 0x6c :
        (i % 5 == 3) ? 0x4e :
        0x55);
      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
