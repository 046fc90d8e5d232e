/*
 * Holds the submitted field values for one file under a form name, keeping one combined string per
 * field name.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.Map;
import java.util.Set;

public class FileUploadData {

  private final String form;
  private final Map<String, String> data;

  private static final String VALUES_DELIM = ",";

  /**
   * Starts with an empty map; the form name must pass Assert.isValidString.
   */
  public FileUploadData(String form) {
    Assert.isValidString (form);
    this.form = form;
    this.data = CollectionTools.newMap();
  }

  public String getForm() {
    return form;
  }

  public Set<String> getNames() {
    return data.keySet();
  }

  public String getValue(String name) {
    return data.get (name);
  }

  /**
   * All values for a name are combined with VALUES_DELIM into one string, and setting the same
   * name again replaces the earlier entry.
   */
  public void setValue(String name, String... values) {
    data.put (name, StringTools.combine (VALUES_DELIM, values));
  }
}
