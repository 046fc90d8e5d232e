/*
 * Wraps a request that posts field values for one file of an upload form. It reads the form and
 * filename parameters and exposes every other request parameter as a form field. accept dispatches
 * it by casting the generic handler to FormDataMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormDataMessage extends WebMsg {

  /**
   * Parameter names are built once at class load by the static helpers below.
   */
  private static final String FORM_PARAM = decodeToString (toXorChars (""));
  private static final String FILENAME_PARAM = decodeToString (toXorChars (""));

  /**
   * Index 0 is the message name and index 1 the prefix used by getParametersString.
   */
  private static final String[] decodedStrings = {
      decodeToString (toXorChars ("")),
      decodeToString (toXorChars (""))
  };

  public FormDataMessage(RequestContext requestContext,
      ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getName() {
    return decodedStrings[0];
  }

  @Override
  public String getParametersString() {
    // The prefix is followed by the form parameter; string concatenation writes a null form as the
    // text "null".
    return decodedStrings[1] + getForm();
  }

  public String getForm() {
    return requestContext.getParameter (FORM_PARAM);
  }

  public String getFilename() {
    return requestContext.getParameter (FILENAME_PARAM);
  }

  /**
   * A fresh set of every request parameter name minus the form and filename parameters, so those
   * two never become stored field values.
   */
  public Set<String> getParameterNames() {
    Set<String> names = new HashSet<>();
    names.addAll(
        Collections.list(requestContext.getRequest().getParameterNames()));
    names.remove(FORM_PARAM);
    names.remove(FILENAME_PARAM);
    return names;
  }

  public String[] getParameterValues(String name) {
    return requestContext.getRequest().getParameterValues(name);
  }

  /**
   * A handler that is not a FormDataMessage.Handler raises ClassCastException here.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((Handler)handler).handle (this);
  }

  /**
   * A one-character text has its character XORed with 0x5F; texts of any other length pass through
   * unchanged.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x5F;
    return chars;
  }

  /**
   * Each character is XORed with one of five constants chosen by its position modulo 5, and the
   * result is interned so equal names share one instance.
   */
  private static String decodeToString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      c ^= (
        (i % 5 == 0) ? 0x39 :
        (i % 5 == 1) ? 0x11 :
        (i % 5 == 2) ? 0x01 :
        (i % 5 == 3) ? 0x67 :
        0x5F);
      chars[i] = c;
    }
    return new String(chars).intern();
  }

    public interface Handler extends EventHandler {
        void handle(FormDataMessage message);
    }
}
