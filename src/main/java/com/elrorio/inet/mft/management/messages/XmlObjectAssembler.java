/*
 * Serializes an object to XML in memory and writes the result as one byte block through BinaryIo.
 * restore reads that block back and parses it with XMLDataReader. store and restore must therefore
 * be paired, and callers writing several objects must read them back in the same order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlObjectAssembler {

   public static int flag;

   /**
    * A private constructor, so the class is used only through its static methods.
    */
   private XmlObjectAssembler() {
   }

   /**
    * Buffers the whole XML form first, so BinaryIo.writeBytes receives the complete byte array in
    * one call.
    */
   public static void store(Object object, OutputStream s) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      (new XMLDataWriter()).write(object, buffer);
      BinaryIo.writeBytes(buffer.toByteArray(), s);
   }

   /**
    * Parses only the bytes of one block, so the next restore starts at the following block.
    */
   public static Object restore(InputStream s) throws IOException {
      byte[] data = BinaryIo.readBytes(s);
      return (new XMLDataReader<>()).read(new ByteArrayInputStream(data));
   }
}
