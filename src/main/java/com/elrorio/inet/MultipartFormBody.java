package com.elrorio.inet;

import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**<code>MultipartFormBody</code> helps when combining both plain and html text with
  linked files.*/
public class MultipartFormBody extends MailMessage
{
  //==========================================================================
  //  INSTANCE-LEVEL FIELDS
  //==========================================================================
  private Hashtable resources = new Hashtable();
  private String plainText = "";
  private String htmlText = "";
  private boolean needsBuild = true;

  //==========================================================================
  //  CONSTRUCTORS
  //==========================================================================
  public MultipartFormBody() throws HeaderException
  {
    super();
  } // constructor

  //==========================================================================
  //  PUBLIC METHODS
  //==========================================================================
  @Override
  public void addPart(FilePart part) throws HeaderException
  {
    super.addPart(part, false);
  } // addPart


  public void setPlainText(String text)
  {
    plainText = text;
  } // setPlainText


  public void setHtmlText(String text)
  {
    htmlText = text;
  } // setHtmlText


  public void setHtmlFromFile(File file) throws IOException
  {
    byte[] htmlTextBytes = readFileBytes(file);

    htmlText = new String(htmlTextBytes);
  } // setHtmlFromFile


  public void setPlainTextFromFile(File file) throws IOException
  {
    byte[] plainTextBytes = readFileBytes(file);

    plainText = new String(plainTextBytes);
  } // setPlainTextFromFile


  public void addUrl(URL url, String id)
  {
    resources.put(id, url);
  }


  public void addFile(File file, String id)
  {
    resources.put(id, file);
  }


  @Override
  public byte[] serialize() throws HeaderException
  {
    final boolean recursing = MailMessage.recursing;

    if (needsBuild)
    {
      // The container for the text and html parts
      MimePart relatedPart = new MimePart();

      // its content type
      relatedPart.setContentType(strings2[2]);

      // Add the text part first
      try
      {
        MimePart textPart = new MimePart();
        textPart.setContentType(strings2[1]);

        // Headers
        textPart.addHeader(new Header(strings2[4], strings2[6]));

        textPart.setText(plainText);

        relatedPart.addPart(textPart);
      } // try
      catch (Exception e)
      {
        System.out.println(e);
      } // catch

      // Add the html part
      try
      {
        MimePart htmlPart = new MimePart();
        htmlPart.setContentType(strings2[3]);

        // Headers
        htmlPart.addHeader(new Header(strings2[4], strings2[6]));
        htmlPart.setText(htmlText);

        relatedPart.addPart(htmlPart);
      } // try
      catch (Exception e)
      {
        System.out.println(e);
      } // catch

      // Now we iterate over the resources
      try
      {
        Enumeration allResources = resources.keys();

        while (allResources.hasMoreElements())
        {
          String id = (String) allResources.nextElement();

          String contentType = "";

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          InputStream is = null;

          // Is the current resource a URL?
          if (resources.get(id) instanceof URL)
          {
            URLConnection urlConn = ((URL) resources.get(id)).openConnection();

            contentType = urlConn.getContentType();

            is = urlConn.getInputStream();
          } // if
          else // A File is assumed
          {
            File resourceFile = (File) resources.get(id);

            is = new FileInputStream(resourceFile);

            contentType = new MimetypesFileTypeMap().getContentType(resourceFile.getName());
          } // else

          // Read the resource
          int i = 0;

          while ((i = is.read()) != -1)
          {
            baos.write(i);
            if (recursing) break;
          } // while

          // Close the stream
          is.close();

          // Build the part from the current resource
          MimePart resourcePart = new MimePart();

          // Set the content type of this resource
          if (contentType == null) contentType = strings2[0];
          resourcePart.setContentType(contentType);

          // header carrying the id of this resource
          resourcePart.addHeader(strings2[5], "" + id + "");

          // Set the headers
          resourcePart.addHeader(new Header(strings2[4], strings2[6]));

          // the actual resource data
          resourcePart.setBody(baos.toByteArray());

          // Add the part to the message
          super.addPart(resourcePart);
          if (recursing) break;
        } // while
      } // try
      catch (Exception e)
      {
        e.printStackTrace();
      } // catch

      // Add the text and html container to the message
      super.addPart(relatedPart);

      // everything built ready to be serialized
      needsBuild = false;
    } // if

    return super.serialize();
  } // serialize


  /**Reads the file into a byte array.
   *
   *@param file the java.io.File
   *@return the byte array*/
  private byte[] readFileBytes(File file) throws IOException
  {
    final boolean recursing = MailMessage.recursing;

    FileInputStream fis = null;

    int i = 0;

    ByteArrayOutputStream baos = null;

    try
    {
      fis = new FileInputStream(file);

      baos = new ByteArrayOutputStream();

      while ((i = fis.read()) != -1)
      {
        baos.write(i);
        if (recursing) break;
      } // while
    } // try
    finally
    {
      if (fis != null) fis.close();
    } // finally

    return baos.toByteArray();
  } // readFileBytes

  private static char[] decrypt(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] = (char)(chars[0] ^ 8);
    return chars;
  } // decrypt

  private static String decrypt(char chars[])
  {
    int i = chars.length;
    char result[] = chars;
    for (int j = 0; j < (i = i); j++)
      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 45 :j % 5 == 1 ? 45 :
                j % 5 == 2 ? 72 : j % 5 == 3 ? 114 : 8));
    return (new String(result)).intern();
  } // decrypt

  private final static String strings2[] =
  {
    decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
    decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
    decrypt(decrypt(""))
  };
} // class MultipartFormBody
