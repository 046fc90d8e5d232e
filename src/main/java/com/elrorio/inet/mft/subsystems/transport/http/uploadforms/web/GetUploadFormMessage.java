/*
 * Wraps a request for an upload form page, carrying a form name and any number of filename
 * parameters. accept dispatches it to a GetUploadFormMessage.Handler. The parameter names are
 * built by the same kind of static helpers as in FormDataMessage, with different constants.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUploadFormMessage extends WebMsg {

  /**
   * Unlike the FormDataMessage fields, these parameter names are public.
   */
  public static final String FORM_PARAM = decodeToString (toXorChars (""));
  public static final String FILENAME_PARAM = decodeToString (toXorChars (""));

  private static final String[] decodedStrings = {
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars (""))
  };

  public GetUploadFormMessage(RequestContext requestContext,
      ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getName() {
    // Index 0 of decodedStrings is the message name; index 1 prefixes the form name in
    // getParametersString.
    return decodedStrings[0];
  }

  @Override
  public String getParametersString() {
    return decodedStrings[1] + getForm();
  }

  public String getForm() {
    return requestContext.getParameter (FORM_PARAM);
  }

  /**
   * Returns every filename value in request order, or an empty list when none is sent;
   * Arrays.asList gives a fixed-size list, which the handler copies before storing.
   */
  public List<String> getFilenames() {
    String[] filenames = requestContext.getParameters (FILENAME_PARAM);
    return (filenames != null) ? Arrays.asList(filenames) : Collections.<String>emptyList();
  }

  /**
   * A handler of any other type raises ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((Handler)handler).handle (this);
  }

  /**
   * Only a one-character text is changed, by XOR with 0x16.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x16;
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
        (i % 5 == 0) ? 0x4a :
        (i % 5 == 1) ? 0x1f :
        (i % 5 == 2) ? 0x60 :
        (i % 5 == 3) ? 0x32 :
        0x16);
      chars[i] = c;
    }
    return new String(chars).intern();
  }

    public interface Handler extends EventHandler {
        void handle(GetUploadFormMessage message);
    }
}
