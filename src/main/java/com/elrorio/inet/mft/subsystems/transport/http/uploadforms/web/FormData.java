/*
 * Holds the per-file upload data of one form, stored in the HTTP session under SESSION_ATTRIBUTE.
 * In batch mode one FileUploadData serves every file; otherwise entries are kept per filename.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Map;

public class FormData {

  /**
   * The session key is the fully qualified class name.
   */
  public static final String SESSION_ATTRIBUTE =
      FormData.class.getName();

  private final String form;
  private final boolean batch;
  private final Map<String, FileUploadData> fileData;

  private FileUploadData batchData;

  public FormData(String form, boolean batch) {
    Assert.isValidString (form);
    this.form = form;
    this.batch = batch;
    this.fileData = CollectionTools.newMap();
  }

  public String getForm() {
    return form;
  }

  public FileUploadData getFileData(String filename) {
    if (batch) {
      return batchData;
    }

    // An unknown filename yields a new NullData rather than null; in batch mode the result is null
    // until setFileData has run.
    return fileData.containsKey (filename) ? fileData.get (filename) : new NullData (this, form);
  }

  public void setFileData(String filename, FileUploadData data) {
    // In batch mode the filename is ignored and each call overwrites the single shared entry.
    if (batch) {
      batchData = data;
      return;
    }
    fileData.put (filename, data);
  }

}
